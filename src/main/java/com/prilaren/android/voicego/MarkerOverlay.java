/*
 * Keeps the map's markers in one linked list guarded by this object's lock and serves them to the
 * Google Maps ItemizedOverlay, which reads them through createItem during populate. Item types
 * steer placement: type -2 is the item indexOfCurrent finds and updateCurrentLocation rewrites,
 * only type -1 items count in findItemsNear, and a last item of type -3 or -4 stays last under the
 * insert methods and trimming. addMarker and insertMarkerAndTrim trim and populate at once, while
 * insertMarker only marks the list dirty until refreshIfDirty does both. The overlay sees list
 * changes only after populate.
 */
package com.prilaren.android.voicego;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;

import com.prilaren.android.voicego.misc.Defaults;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.LinkedList;

public final class MarkerOverlay extends ItemizedOverlay {

	private MapView mapView;

	/**
	 * Every method reads and edits this under the object's lock; createItem reaches it through the
	 * synchronized getMarkerAt.
	 */
	private LinkedList items = new LinkedList();
	/**
	 * Set by insertMarker and cleared by refreshIfDirty after it has trimmed and populated.
	 */
	private boolean dirty = false;

	/**
	 * Decoded once here; createRotatedIcon rotates copies of it for the current-location marker.
	 */
	private Bitmap indicatorBitmap;

	public MarkerOverlay(MapView mapView, Drawable defaultMarker) {
		// Anchors the default marker so its bottom center sits on each item's point.
		super(ItemizedOverlay.boundCenterBottom(defaultMarker));
		this.mapView = mapView;
		indicatorBitmap = BitmapFactory.decodeResource(mapView.getResources(),
				R.drawable.ic_maps_indicator_current_position_anim);
	}

	/**
	 * Synchronized so that createItem, which is not, still reads the list under the lock.
	 */
	private synchronized MapOverlayItem getMarkerAt(int inIndex) {
		return (MapOverlayItem) items.get(inIndex);
	}

	/**
	 * Caps ordinary markers at 100, not counting a special last item. For example, 103 items with
	 * a special last one give size 102 and extraSize 2. Only items outside the radius from the map
	 * center to the visible corner are removed, never the current location, and nothing is removed
	 * when no item lies inside that radius.
	 */
	private synchronized void trimItems() {

		int size = items.size();

		if (isLastMarkerSpecial()) {
			--size;
		}

		int extraSize = size - 100;
		if (extraSize <= 0) {
			return;
		}

		// The radius runs from the center to a corner half a span away in both directions, e.g.
		// spans of 2000000 and 4000000 microdegrees put that corner 1000000 north and 2000000 east
		// of the center.
		GeoPoint mapCenter = mapView.getMapCenter();
		int latitudeSpan = mapView.getLatitudeSpan();
		int longitudeSpan = mapView.getLongitudeSpan();
		int halfLatitudeSpan = latitudeSpan / 2;
		int halfLongitudeSpan = longitudeSpan / 2;

		float fullSpanDistanceMeters = (float) MapOverlayItem
				.distanceMeters(
						mapCenter,
						new GeoPoint(mapCenter.getLatitudeE6()
								+ halfLatitudeSpan, mapCenter
								.getLongitudeE6()
								+ halfLongitudeSpan));

		ArrayList currentItems = findItemsNear(mapView.getMapCenter(),
				fullSpanDistanceMeters);
		if (currentItems == null) {
			return;
		}

		int removedCount = 0;
		// The bound leaves out a special last item, so that item is never removed here.
		for (int i = 0; i < size; ++i) {
			OverlayItem item = (OverlayItem) items.get(i);
			// the current location is no marker of the area: it stays for the location updates
			if (currentItems.contains(item) || ((MapOverlayItem) item).getType() == -2) {
				continue;
			}
			// the next item moves into this index, so it is looked at next
			items.remove(i--);
			--size;
			++removedCount;
			if (removedCount >= extraSize) {
				break;
			}
		}

		// A redraw is asked for only when something was removed; callers still run populate
		// themselves.
		if (removedCount > 0) {
			mapView.postInvalidate();
		}

	}

	/**
	 * Angle 0 reuses the decoded bitmap, any other angle gets a rotated copy. Bounds are centered
	 * on the point and scaled by screen density, e.g. intrinsic width 20 at density 1.5 gives
	 * horizontal bounds -15 to 15.
	 */
	final Drawable createRotatedIcon(final int inRotateDegree) {
		final Matrix theMatrix = new Matrix();
		theMatrix.setRotate(inRotateDegree);
		final Bitmap bitmap = (inRotateDegree == 0 ? indicatorBitmap : Bitmap
				.createBitmap(indicatorBitmap, 0, 0,
						indicatorBitmap.getWidth(),
						indicatorBitmap.getHeight(), theMatrix, true));
		final Drawable drawable = new BitmapDrawable(bitmap);
		final int halfWidth = (int) (drawable.getIntrinsicWidth()
				* mapView.getResources().getDisplayMetrics().density / 2);
		final int halfHeight = (int) (drawable.getIntrinsicHeight()
				* mapView.getResources().getDisplayMetrics().density / 2);
		drawable.setBounds(-halfWidth, -halfHeight, halfWidth, halfHeight);
		return drawable;
	}

	/**
	 * Returns the type -1 items strictly closer than inRange meters to location, or null rather
	 * than an empty list when none qualify; trimItems relies on that null.
	 */
	public final synchronized ArrayList findItemsNear(final GeoPoint location,
			final float inRange) {

		final int size = this.items.size();
		ArrayList theArrayList = null;

		for (int i = 0; i < size; ++i) {
			final MapOverlayItem item = (MapOverlayItem) this.items.get(i);

			if (item.getType() != -1) {
				continue;
			}

			final GeoPoint itemPoint = item.getPoint();

			final double dist = MapOverlayItem
					.distanceMeters(itemPoint, location);

			if (dist < inRange) {

				if (theArrayList == null) {
					theArrayList = new ArrayList();
				}

				theArrayList.add(item);
			}
		}
		return theArrayList;
	}

	/**
	 * Does nothing for a null location or when no type -2 item exists. The location is turned into
	 * microdegrees truncated toward zero; if the item already sits there only its icon is swapped
	 * for one rotated by inRotateDegree, otherwise the item is replaced by a new type -2 item at
	 * the new point. Either way the overlay is repopulated and a redraw is requested.
	 */
	public final synchronized void updateCurrentLocation(
			final Location inLocation, final int inRotateDegree) {

		if (inLocation == null) {
			return;
		}

		int currentItemIndex = indexOfCurrent();

		if (currentItemIndex < 0 || currentItemIndex >= items.size()) {
			return;
		}

		final GeoPoint currentGeoPoint = new GeoPoint(
				(int) (inLocation.getLatitude() * 1000000),
				(int) (inLocation.getLongitude() * 1000000));
		MapOverlayItem currentItem = (MapOverlayItem) items
				.get(currentItemIndex);

		if (currentItem.getPoint().equals(currentGeoPoint)) {

			((MapOverlayItem) items.get(currentItemIndex))
					.setMarker(createRotatedIcon(inRotateDegree));

		} else {

			items.set(
					currentItemIndex,
					new MapOverlayItem(currentGeoPoint, Defaults.CURRENT_LOCATION_TITLE, null,
							createRotatedIcon(inRotateDegree), null,
							-2, null, null,
							null, null));
		}

		populate();

		mapView.postInvalidate();
	}
	
	/**
	 * Inserts before the last ordinary item, not after it: with A, B and a special S, size counts
	 * 2 and the new item lands at index 1, giving A, new, B, S; an empty list takes it at index 0.
	 * Nothing shows until refreshIfDirty runs.
	 */
	public final synchronized void insertMarker(final MapOverlayItem inItem) {
		int size = items.size();
		if (isLastMarkerSpecial()) {
			--size;
		}
		int pos = (size > 0) ? size - 1 : 0;
		items.add(pos, inItem);
		
		dirty = true;
	}

	/**
	 * True only for a non-empty list whose last item has type -3 or -4; the insert and trim code
	 * use this to keep that item last.
	 */
	final synchronized boolean isLastMarkerSpecial() {
		if (this.size() == 0) {
			return false;
		}

		MapOverlayItem lastItem = getLastItem();
		int type = lastItem.getType();
		return (type == -3
				|| type == -4);
	}

	/**
	 * Compares url with each item's extra; any exception during the scan also makes it report the
	 * url as new.
	 */
	public final synchronized boolean isNewUrl(String url) {
		try {
			for (int i = 0, max = items.size(); i < max; ++i) {
				MapOverlayItem item = (MapOverlayItem) items.get(i);
				if (item.getExtra().compareTo(url) == 0) {
					return false;
				}
			}
			return true;
		} catch (Exception e) {
		}
		return true;

	}

	/**
	 * @return -1 if not found, non-negative index otherwise
	 */
	public final synchronized int indexOfCurrent() {
		if (!items.isEmpty()) {
			// Scans from the end, so the last type -2 item wins if there are several.
			for (int i = items.size() - 1; i >= 0; i--) {
				if ((items.get(i) instanceof MapOverlayItem)
						&& ((MapOverlayItem) items.get(i)).getType() == -2) {
					return i;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Same placement as insertMarker, but trims and populates at once instead of marking the list
	 * dirty.
	 */
	public final synchronized void insertMarkerAndTrim(
			final MapOverlayItem inItem) {
		int size = items.size();
		if (isLastMarkerSpecial()) {
			--size;
		}
		int pos = (size > 0) ? size - 1 : 0;
		items.add(pos, inItem);
		trimItems();
		populate();
	}
	
	public final synchronized GeoPoint getCurrentPoint() {

		int currentIndex = indexOfCurrent();

		if (currentIndex == -1) {
			return null;
		}

		OverlayItem theItem = (OverlayItem) items.get(currentIndex);
		// Returns a new GeoPoint with the same coordinates, so the caller never holds the item's
		// own point object.
		GeoPoint point = new GeoPoint(theItem.getPoint().getLatitudeE6(),
				theItem.getPoint().getLongitudeE6());
		return point;
	}

	/**
	 * Appends at the very end, after any special item, so the new item becomes the last one.
	 */
	public final synchronized void addMarker(MapOverlayItem inItem) {
		items.add(inItem);
		trimItems();
		populate();
	}

	/**
	 * ItemizedOverlay calls this during populate for each index below size().
	 */
	@Override
	protected final OverlayItem createItem(int i) {

		return getMarkerAt(i);
	}
	
	public final synchronized void refreshIfDirty() {
		if (dirty) {
			trimItems();
			populate();
			this.dirty = false;
		}
	}
	
	
	@Override
	public final void draw(Canvas canvas, MapView mapView,
			boolean shadow) {
		// The shadow pass is skipped, so markers draw without shadows.
		if (!shadow) {
			super.draw(canvas, mapView, false);
		}
	}

	public final synchronized void clearItems() {
		items.clear();// 清除所有item
		populate();
	}

	public final synchronized int size() {
		return items.size();
	}

	/**
	 * Throws on an empty list; isLastMarkerSpecial checks size first for that reason.
	 */
	public final synchronized MapOverlayItem getLastItem() {
		return (MapOverlayItem) items.get(items.size() - 1);
	}

	/**
	 * Removes whatever is last, special or not, then repopulates so the overlay drops it.
	 */
	public final synchronized OverlayItem removeLastItem() {
		OverlayItem item = (OverlayItem) items.remove(items.size() - 1);
		populate();
		return item;
	}

}
