/*
 * Dialog button handler that does nothing, so pressing the button only closes the dialog.
 */
package com.prilaren.android.voicego;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {

	public final void onClick(final DialogInterface dialog, final int which) {
	}

}
