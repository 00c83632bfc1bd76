/*
 * Dialog button handler with an empty body, so the button's press only closes the dialog.
 */
package com.prilaren.android.voicego;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener {

	public final void onClick(final DialogInterface dialog, final int which) {
	}

}
