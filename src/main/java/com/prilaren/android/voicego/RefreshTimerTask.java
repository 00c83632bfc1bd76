/*
 * Runs twice: once on the timer thread, where it only posts itself, then again on the handler's
 * thread.
 */
package com.prilaren.android.voicego;

import android.os.Looper;

import java.util.TimerTask;

/**
 * Moves the current-location marker to the newest fix. The timer's call hands the task on to the
 * panel's handler, where it runs again and does the work.
 */
final class RefreshTimerTask extends TimerTask {

	private final MapPanel panel;

	RefreshTimerTask(MapPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void run() {
		// On the timer thread the looper differs from the handler's, so the task is posted and
		// returns; the second run, on the handler's thread, moves the marker.
		if (Looper.myLooper() != panel.handler.getLooper()) {
			panel.handler.post(this);
			return;
		}
		// The bucket is multiplied by 10, so bucket 9 is passed as 90.
		panel.markerOverlay.updateCurrentLocation(VoiceGO.getDeviceLocation(), MapPanel.orientationBucket * 10);
	}
}
