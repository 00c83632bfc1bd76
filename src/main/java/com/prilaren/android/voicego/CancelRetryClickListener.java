/*
 * Cancel button handler for the connection retry dialog: it dismisses the dialog, then finishes
 * the MJPEG activity unless that activity's stream view is still running.
 */
package com.prilaren.android.voicego;

import android.app.AlertDialog;
import android.view.View;

final class CancelRetryClickListener implements View.OnClickListener {

	private ConnectRetryDialog parent;
	private AlertDialog alertDialog;

	CancelRetryClickListener(final ConnectRetryDialog parent,
			final AlertDialog alertDialog) {
		super();
		this.parent = parent;
		this.alertDialog = alertDialog;
	}

	public final void onClick(final View v) {
		alertDialog.dismiss();
		if (!parent.owner.activity.mjpegView.isRunning()) {
			parent.owner.activity.finish();
		}
	}

}
