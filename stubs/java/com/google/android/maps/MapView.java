// Stand-in for the Maps add-on (com.google.android.maps): no tiles are fetched; the map is a plain
// background with its overlays drawn at their points. Center, zoom, spans and the pixel projection
// follow Web Mercator (256-pixel tiles) for the view's size. A drag moves the center with the finger.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	static final int MAX_ZOOM = 21;

	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;
	private final List overlays = new ArrayList();
	private final MapController controller = new MapController(this);

	/**
	 * The API key is ignored here; the add-on uses it to load map tiles.
	 */
	public MapView(Context context, String apiKey) {
		super(context);
		setWillNotDraw(false);
		setBackgroundColor(0xFFE8E4D8);
	}

	public MapController getController() {
		return controller;
	}

	public List getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public int getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	/**
	 * Does nothing here, so no zoom controls appear; the add-on shows its built-in zoom buttons.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public int getLatitudeSpan() {
		return latitudeSpanAt(zoom);
	}

	public int getLongitudeSpan() {
		return longitudeSpanAt(zoom);
	}

	private int width() {
		return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
	}

	private int height() {
		return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
	}

	private static double worldSize(int level) {
		return 256.0 * (1 << level);
	}

	private static double toY(double latitude, int level) {
		double s = Math.sin(Math.toRadians(latitude));
		return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * worldSize(level);
	}

	private static double toLatitude(double y, int level) {
		double n = Math.PI * (1 - 2 * y / worldSize(level));
		return Math.toDegrees(Math.atan(Math.sinh(n)));
	}

	int latitudeSpanAt(int level) {
		double cy = toY(center.getLatitudeE6() / 1E6, level);
		return (int) ((toLatitude(cy - height() / 2.0, level) - toLatitude(cy + height() / 2.0, level)) * 1E6);
	}

	int longitudeSpanAt(int level) {
		return (int) Math.min(360E6, width() * 360E6 / worldSize(level));
	}

	public Projection getProjection() {
		return new MercatorProjection();
	}

	// where the finger was at the drag's last event
	private float dragX, dragY;

	/** A drag moves the center with the finger; every touch is taken, so the whole drag comes. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			center = getProjection().fromPixels(Math.round(width() / 2f + dragX - event.getX()), Math.round(height() / 2f + dragY - event.getY()));
			invalidate();
		}
		dragX = event.getX();
		dragY = event.getY();
		return true;
	}

	/**
	 * Children get no layout here; the add-on places them by MapView.LayoutParams, some at a map
	 * point.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < overlays.size(); i++) {
			((Overlay) overlays.get(i)).draw(canvas, this, true);
			((Overlay) overlays.get(i)).draw(canvas, this, false);
		}
	}

	private final class MercatorProjection implements Projection {
		private final double cx = (center.getLongitudeE6() / 1E6 + 180) / 360 * worldSize(zoom);
		private final double cy = toY(center.getLatitudeE6() / 1E6, zoom);

		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			double x = (in.getLongitudeE6() / 1E6 + 180) / 360 * worldSize(zoom);
			out.x = (int) Math.round(x - cx + width() / 2.0);
			out.y = (int) Math.round(toY(in.getLatitudeE6() / 1E6, zoom) - cy + height() / 2.0);
			return out;
		}

		public GeoPoint fromPixels(int x, int y) {
			double wx = cx + x - width() / 2.0;
			double wy = cy + y - height() / 2.0;
			return new GeoPoint((int) (toLatitude(wy, zoom) * 1E6), (int) ((wx / worldSize(zoom) * 360 - 180) * 1E6));
		}
	}
}
