/*
 * A map marker that carries a link, a type code and descriptive text next to the title and snippet
 * of OverlayItem. It also provides a distance helper and a hit test with a padded touch area.
 */
package com.prilaren.android.voicego;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

public final class MapOverlayItem
	extends OverlayItem {
	
	private Drawable icon;
	private final String url;
	private final int type;
	
	private final String name;
	private final String description;
	private final String extra;
	
	public final String id;

	public MapOverlayItem(GeoPoint itemPoint, String itemTitle, String itemShortDescription, Drawable icon, String url, int type, String id, String name, String description, String extra) {
		// CRLF line breaks in title and snippet become LF. Without an icon, the overlay's default
		// marker is kept.
		super(itemPoint, itemTitle == null ? null : itemTitle.replace("\r\n", "\n"), itemShortDescription != null ? itemShortDescription.replace("\r\n", "\n") : null);
		if( icon != null ) {
			setMarker(icon);
		}
		this.url = url;
		this.icon = icon;
		this.type = type;
		this.name = name;
		this.description = description;
		this.extra = extra;
		
		this.id = id;
		
	}
	
	/**
	 * Great-circle distance by the spherical law of cosines with a 6371 km radius; E6 values are
	 * microdegrees, so they are divided by 1E6 and converted to radians. Example: two points on
	 * the equator one degree of longitude apart give acos(cos(0.01745)) = 0.01745 rad, about
	 * 111195 m.
	 */
	public static double distanceMeters(GeoPoint p1, GeoPoint p2) {
		double lat1 = (p1.getLatitudeE6() / 1E6) * (Math.PI / 180);
		double lat2 = (p2.getLatitudeE6() / 1E6) * (Math.PI / 180);
		double lon1 = (p1.getLongitudeE6() / 1E6) * (Math.PI / 180);
		double lon2 = (p2.getLongitudeE6() / 1E6) * (Math.PI / 180);
		return Math.acos((Math.sin(lat1) * Math.sin(lat2)) + (Math.cos(lat1) * Math.cos(lat2)) * Math.cos(lon2 - lon1)) * 6371 * 1000;
	}
	
	public final String getUrl() {
		return url;
	}
	
	public final synchronized void setIcon(Drawable icon) {
		this.icon = icon;
		setMarker(icon);
	}
	
	/**
	 * The icon bounds are treated as offsets from the item's pixel position and grown by 8 px on
	 * every side, so a tap up to 8 px outside the drawn icon still hits. Needs a non-null icon.
	 */
	public final boolean hitTest(Projection p, int screenX, int screenY) {
		
		Point selfPoint = new Point();
		p.toPixels(getPoint(), selfPoint);
		
		Rect b = icon.getBounds();
		RectF bs = new RectF();
		bs.set(b.left - 8, b.top - 8, b.right + 8, b.bottom + 8);
		bs.offset(selfPoint.x, selfPoint.y);
		return bs.contains(screenX, screenY);
			
	}			
	
	public final String getDescription() {
		return description;
	}
	
	public final String getName() {
		return name;
	}

	public final int getType() {
		return type;
	}
	
	public final String getExtra() {
		return extra;
	}

	public final Drawable getIcon() {
		return icon;
	}
	
}
