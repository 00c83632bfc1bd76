/*
 * Runs on the UI thread to show a long connect-failure toast, then starts a separate thread that
 * cancels it and finishes the activity.
 */
package com.prilaren.android.voicego;

import android.widget.Toast;

final class ShowConnectFailToast implements Runnable {

	final MjpegConnectionListener owner;

	ShowConnectFailToast(final MjpegConnectionListener owner) {
		this.owner = owner;
	}

	public final void run() {
		final Toast errorToast = Toast.makeText(owner.activity,
				R.string.connect_fail, Toast.LENGTH_LONG);
		errorToast.show();
		new Thread(new DismissToastAndFinish(this, errorToast)).start();
	}

}
