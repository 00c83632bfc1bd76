/*
 * Retry button handler for the connection retry dialog: it dismisses the dialog, then calls
 * showLoading on the MJPEG activity.
 */
package com.prilaren.android.voicego;

import android.app.AlertDialog;
import android.view.View;

final class RetryClickListener implements View.OnClickListener {

	private ConnectRetryDialog parent;
	private AlertDialog alertDialog;

	RetryClickListener(final ConnectRetryDialog parent,
			final AlertDialog alertDialog) {
		this.parent = parent;
		this.alertDialog = alertDialog;
	}

	public final void onClick(final View v) {
		alertDialog.dismiss();
		parent.owner.activity.showLoading();
	}

}
