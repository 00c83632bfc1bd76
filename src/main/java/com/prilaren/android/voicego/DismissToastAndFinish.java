/*
 * On its own thread, waits 2000 ms, cancels the connect-failure toast and finishes the MJPEG
 * activity; an interrupted sleep skips the cancel but still finishes.
 */
package com.prilaren.android.voicego;

import android.widget.Toast;

final class DismissToastAndFinish implements Runnable {

	private ShowConnectFailToast parent;
	private Toast toast;

	DismissToastAndFinish(ShowConnectFailToast parent, Toast toast) {
		this.parent = parent;
		this.toast = toast;
	}

	public final void run() {
		try {
			Thread.sleep(2000);
			toast.cancel();
		} catch (final InterruptedException e) {
		}
		parent.owner.activity.finish();
	}

}
