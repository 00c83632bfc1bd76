/*
 * Made as a Runnable so it can be posted to a thread with a looper, where the short toast is built
 * with the application context of the Directions screen.
 */
package com.prilaren.android.voicego;

import android.widget.Toast;

/**
 * Tells that directions were opened without the current location.
 */
final class LocationUnavailableRunnable implements Runnable {

	private final Directions directions;

	LocationUnavailableRunnable(Directions directions) {
		this.directions = directions;
	}

	public final void run() {
		Toast.makeText(directions.getApplicationContext(), R.string.location_unknown, Toast.LENGTH_SHORT).show();
	}
}
