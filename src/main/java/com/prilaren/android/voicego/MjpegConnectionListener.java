/*
 * Receives stream events for the MJPEG activity: a start hides the progress view, a failed open
 * hides it and then shows either a retry dialog or a toast that ends the activity, and a stream
 * error shows the retry dialog.
 */
package com.prilaren.android.voicego;

import com.prilaren.android.stream.FrameListener;

final class MjpegConnectionListener implements FrameListener {

	final MjpegActivity activity;

	MjpegConnectionListener(final MjpegActivity activity) {
		this.activity = activity;
	}

	private void showErrorDialog(final int messageId) {
		activity.runOnUiThread(new ConnectRetryDialog(this, messageId));
	}

	public final void onStarted() {
		MjpegActivity.hideProgress(activity);
	}

	public final void onOpenFailed() {
		MjpegActivity.hideProgress(activity);
		// A failed open offers Retry only after more than one resume; otherwise the toast path
		// ends the activity.
		if (activity.resumeCount > 1) {
			showErrorDialog(R.string.connect_fail);
		} else {
			activity.runOnUiThread(new ShowConnectFailToast(this));
		}
	}

	public final void onStreamError() {
		showErrorDialog(R.string.connect_abort);
	}

}
