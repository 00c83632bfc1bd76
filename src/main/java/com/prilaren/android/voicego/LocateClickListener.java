/*
 * Handles a click by animating the panel's map to the current-location marker held in its marker
 * overlay.
 */
package com.prilaren.android.voicego;

import android.view.View;

import com.google.android.maps.GeoPoint;

final class LocateClickListener implements View.OnClickListener {
	private MapPanel mapPanel;

	LocateClickListener(MapPanel panel) {
		mapPanel = panel;
	}

	// animate to the current location
	@Override
	public final void onClick(View view) {
		if (mapPanel.mapController == null) {
			mapPanel.mapController = mapPanel.mapView.getController();
		}
		GeoPoint current = mapPanel.markerOverlay.getCurrentPoint();
		// Without a current-location marker the click leaves the map unchanged.
		if (current != null) {
			mapPanel.mapController.animateTo(current);
		}
	}
}
