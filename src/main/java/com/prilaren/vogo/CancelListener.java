/*
 * When the progress dialog is cancelled, this cancels recognition, dismisses any progress dialog
 * and restores the IME. It then posts a CancelDismissTask to the main looper, which stops the
 * recognizer 32 ms later.
 */
package com.prilaren.vogo;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * Recognition cancel listener
 */
final class CancelListener implements DialogInterface.OnCancelListener {

	/**
	 * CancelDismissTask reads this field, so it is package-visible.
	 */
	final VoGoInput input;

	CancelListener(VoGoInput input) {
		super();

		this.input = input;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {

		input.cancelRecognition();

		synchronized (this) {
			if (input.progressDialog != null)
				input.progressDialog.dismiss();
		}

		input.restoreIme();

		(new Handler(Looper.getMainLooper())).postDelayed(new CancelDismissTask(this), 32L);
	}
}
