package com.prilaren.android.voicego;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;

final class ItemListClickListener implements View.OnClickListener {
	private MapPanel mapPanel;

	ItemListClickListener(MapPanel panel) {
		mapPanel = panel;
	}

	// get all items near the center of the current map view
	@Override
	public final void onClick(View view) {
		GeoPoint center = mapPanel.mapView.getMapCenter();
		// The radius runs from the center to a corner of the visible area, half of each span away.
		float radius = (float) MapOverlayItem.distanceMeters(center, new GeoPoint(
				center.getLatitudeE6() + mapPanel.mapView.getLatitudeSpan() / 2,
				center.getLongitudeE6() + mapPanel.mapView.getLongitudeSpan() / 2));

		// find out items near the center of the current map view
		MapPanel.nearbyItems = mapPanel.markerOverlay.findItemsNear(mapPanel.mapView.getMapCenter(), radius);

		// The sensor stops before the list opens or the toast shows.
		mapPanel.stopSensor();

		// The list activity reads nearbyItems and opens only when there is at least one item;
		// otherwise a toast is shown.
		if (MapPanel.nearbyItems != null && MapPanel.nearbyItems.size() > 0) {
			// show the list view as a sub-activity
			Intent intent = new Intent(mapPanel.getContext(), ItemListActivity.class);
			try {
				MapPanel.mainActivity.startActivityForResult(intent, 0);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		else {
			Toast.makeText(mapPanel.getContext(), mapPanel.getResources().getString(R.string.mapview_no_inform), Toast.LENGTH_SHORT).show();
		}
	}

}
