/*
 * Writes the clicked view's id as the routing type, which getDirectionsRoutingType returns from
 * then on.
 */
package com.prilaren.android.voicego;

import android.view.View;

/**
 * Stores the route type whose button was selected.
 */
final class MenuBuilder implements View.OnClickListener {

	private final Directions directions;

	MenuBuilder(Directions directions) {
		this.directions = directions;
	}

	public final void onClick(View view) {
		AppPreferences.setDirectionsRoutingType(directions, view.getId());
	}
}
