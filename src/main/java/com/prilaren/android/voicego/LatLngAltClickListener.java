/*
 * Passes the coordinates fixed at construction to Directions.startDirections with false;
 * LatLngViewClickListener passes true instead, which makes the point the start.
 */
package com.prilaren.android.voicego;

import android.view.View;

/**
 * Directions that end at the shown point.
 */
final class LatLngAltClickListener implements View.OnClickListener {

	private final Directions directions;
	private final double lat;
	private final double lng;

	LatLngAltClickListener(Directions directions, double lat, double lng) {
		this.directions = directions;
		this.lat = lat;
		this.lng = lng;
	}

	public final void onClick(View view) {
		Directions.startDirections(directions, lat, lng, false);
	}
}
