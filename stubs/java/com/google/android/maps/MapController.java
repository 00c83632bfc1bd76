// Stand-in for the Maps add-on (com.google.android.maps): moves and zooms its MapView.
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * Jumps to the point at once; the add-on pans there with an animation.
	 */
	public void animateTo(GeoPoint point) {
		mapView.center = point;
		mapView.postInvalidate();
	}

	public void setCenter(GeoPoint point) {
		animateTo(point);
	}

	public int setZoom(int level) {
		mapView.zoom = Math.max(1, Math.min(MapView.MAX_ZOOM, level));
		mapView.postInvalidate();
		return mapView.zoom;
	}

	/** Takes the largest zoom level at which both spans still fit the view. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int level = MapView.MAX_ZOOM;
		while (level > 1 && (mapView.latitudeSpanAt(level) < latSpanE6 || mapView.longitudeSpanAt(level) < lonSpanE6)) {
			level--;
		}
		setZoom(level);
	}
}
