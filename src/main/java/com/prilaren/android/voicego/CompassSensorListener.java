/*
 * Stores the first value of each sensor event as the nearby list's heading. It then sends an empty
 * message so the list's handler redraws the rows on the UI thread. Accuracy changes are ignored.
 */
package com.prilaren.android.voicego;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Keeps the nearby list's heading and has its compasses redrawn.
 */
final class CompassSensorListener implements SensorEventListener {

	private final ItemListActivity activity;

	CompassSensorListener(ItemListActivity activity) {
		this.activity = activity;
	}

	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public final void onSensorChanged(SensorEvent event) {
		activity.heading = event.values[0];
		activity.handler.sendEmptyMessage(0);
	}
}
