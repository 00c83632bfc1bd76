/*
 * Finishes the activity it was built with on any button of the dialog; which button was pressed is
 * not checked.
 */
package com.prilaren.android.voicego;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Leaves the app once the exit is confirmed.
 */
final class ExitClickListener implements DialogInterface.OnClickListener {

	private final Activity activity;

	ExitClickListener(Activity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
