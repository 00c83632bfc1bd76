/*
 * Turns orientation readings into ten-degree buckets shared through the panel's static field,
 * redrawing the current-location marker only when the bucket changes.
 */
package com.prilaren.android.voicego;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class OrientationListener implements SensorEventListener {
	private MapPanel mapPanel;

	OrientationListener(MapPanel panel) {
		mapPanel = panel;
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) { }

	@Override
	public final void onSensorChanged(SensorEvent event) {
		// For example 47.9 truncates to 47, giving bucket 4, which is drawn as 40 degrees.
		int orientBucket = ((int) event.values[0]) / 10;

		if (orientBucket != MapPanel.orientationBucket) {
			MapPanel.orientationBucket = orientBucket;

			synchronized (mapPanel.markerOverlay) {
				mapPanel.markerOverlay.updateCurrentLocation(VoiceGO.getDeviceLocation(), MapPanel.orientationBucket * 10);
			}
		}
	}

}
