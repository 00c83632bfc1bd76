/*
 * Makes the activity's progress view invisible; since it touches a view it has to run on the UI
 * thread.
 */
package com.prilaren.android.voicego;

import android.view.View;

final class HideProgressRunnable implements Runnable {
	
	private MjpegActivity activity;

	
	HideProgressRunnable(MjpegActivity activity) {
		this.activity=activity;
	}

	public final void run() {
		activity.findViewById(R.id.progress).setVisibility(View.INVISIBLE);
	}

}
