/*
 * Calls Directions.startDirections with the captured coordinates and true; LatLngAltClickListener
 * passes false instead, which makes the point the destination.
 */
package com.prilaren.android.voicego;

import android.view.View;

/**
 * Directions that start at the shown point.
 */
final class LatLngViewClickListener implements View.OnClickListener {

	private final Directions directions;
	private final double lat;
	private final double lng;

	LatLngViewClickListener(Directions directions, double lat, double lng) {
		this.directions = directions;
		this.lat = lat;
		this.lng = lng;
	}

	public final void onClick(View view) {
		Directions.startDirections(directions, lat, lng, true);
	}
}
