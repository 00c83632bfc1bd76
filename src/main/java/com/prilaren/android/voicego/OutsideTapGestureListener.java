/*
 * Gesture listener that finishes the Directions activity when a single tap lands outside the given
 * view's on-screen rectangle. Taps inside return false so normal handling goes on; with no view it
 * falls back to the default behaviour.
 */
package com.prilaren.android.voicego;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class OutsideTapGestureListener extends GestureDetector.SimpleOnGestureListener {

	private Directions activity;
	private Rect bounds;
	private View view;

	OutsideTapGestureListener(Directions activity, View view, Rect bounds) {
		this.activity=activity;
		this.view=view;
		this.bounds=bounds;
	}

	@Override
	public final boolean onSingleTapUp(final MotionEvent e) {
		if (view==null) {
			return super.onSingleTapUp(e);
		}
		view.getGlobalVisibleRect(bounds);
		
		if (bounds != null) {
			// Raw coordinates are screen-based, matching the global rectangle just filled in.
			if (bounds.contains((int) e.getRawX(), (int) e.getRawY())) {
				return false;
			} else {
				activity.finish();
				return true;
			}
		}
		return super.onSingleTapUp(e);
	}



}
