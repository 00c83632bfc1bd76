/*
 * Runs on the timer's thread and turns the latest fix into a GeoPoint in millionths of a degree,
 * so latitude 12.5 becomes 12500000. Without a fix the old point stays. The redraw still goes
 * through the handler, because views may only be touched on the UI thread.
 */
package com.prilaren.android.voicego;

import android.location.Location;

import com.google.android.maps.GeoPoint;

import java.util.TimerTask;

/**
 * Takes the newest position for the nearby list, then has the list redrawn.
 */
final class LocationUpdateTask extends TimerTask {

	private final ItemListActivity activity;

	LocationUpdateTask(ItemListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		Location location = VoiceGO.getDeviceLocation();
		if (location != null) {
			activity.currentPoint = new GeoPoint((int) (location.getLatitude() * 1000000d), (int) (location.getLongitude() * 1000000d));
		}
		activity.handler.sendEmptyMessage(0);
	}
}
