/*
 * Tests the tap position against each marker item, topmost first, while holding the overlay's lock
 * so the list cannot change during the scan.
 */
package com.prilaren.android.voicego;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

/**
 * A single tap on a marker or balloon goes to the panel's handleItemTap and is consumed; every
 * other gesture is left to the map.
 */
final class MapTapListener extends GestureDetector.SimpleOnGestureListener {

	private final MapPanel panel;

	MapTapListener(MapPanel panel) {
		this.panel = panel;
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent event) {
		Projection projection = panel.mapView.getProjection();
		synchronized (panel.markerOverlay) {
			// the last item draws on top, so it is hit first
			for (int i = panel.markerOverlay.size() - 1; i >= 0; i--) {
				OverlayItem item = panel.markerOverlay.getItem(i);
				// Items that are not MapOverlayItem cannot be hit-tested and are skipped. The
				// first hit decides, and its index is what handleItemTap receives; its return
				// value tells whether the tap is consumed.
				if (item instanceof MapOverlayItem
						&& ((MapOverlayItem) item).hitTest(projection, (int) event.getX(), (int) event.getY())) {
					return panel.handleItemTap(i);
				}
			}
		}
		// Returning false leaves the tap to the map's own handling.
		return false;
	}
}
