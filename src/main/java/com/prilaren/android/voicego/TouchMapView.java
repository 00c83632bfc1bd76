package com.prilaren.android.voicego;

import android.content.Context;
import android.view.MotionEvent;

import com.google.android.maps.MapView;

import java.util.Timer;

final class TouchMapView extends MapView {
	private MapPanel mapPanel;

	TouchMapView(MapPanel panel, Context context, String apiKey) {
		super(context, apiKey);
		mapPanel = panel;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {

		// Events consumed by the gesture detector never reach the map or the timer logic.
		if (mapPanel.gestureDetector.onTouchEvent(event)) {
			return true;

		} else {
			try {
				// Any other touch cancels the pending marker task. A drag ending in ACTION_UP
				// schedules it again one second later.
				if (mapPanel.markerTimer != null) {
					mapPanel.markerTimer.cancel();
					mapPanel.markerTimer.purge();
				}

				// see if the user has moved the map
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					mapPanel.touchMoved = true;
				}
				if (mapPanel.touchMoved) {
					if (event.getAction() == MotionEvent.ACTION_UP) {

						// schedule the marker task in one second
						mapPanel.markerTimer = new Timer();
						mapPanel.markerTimer.schedule(new MapMarkerTask(mapPanel), 1000);
						// reset the touchMoved flag, we have not moved the map yet
						mapPanel.touchMoved = false;

					}
				}

				if (super.onTouchEvent(event)) {
					return true;
				}

			}
			catch (Exception ex) {
				ex.printStackTrace();
			}

			return false;
		}
	}

}
