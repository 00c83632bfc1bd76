/*
 * Runs when the retry dialog is cancelled, e.g. by Back, and finishes the MJPEG activity unless
 * its stream view is still running.
 */
package com.prilaren.android.voicego;

import android.content.DialogInterface;

final class RetryCancelListener implements DialogInterface.OnCancelListener {
	
	private ConnectRetryDialog parent;

	RetryCancelListener(ConnectRetryDialog parent) {
		this.parent=parent;
	}

	public final void onCancel(final DialogInterface dialog) {
		if (!parent.owner.activity.mjpegView.isRunning()) {
			parent.owner.activity.finish();
		}
	}

}
