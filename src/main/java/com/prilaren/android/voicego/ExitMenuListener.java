/*
 * Menu click handler that asks before exiting: its dialog message joins two Defaults strings with
 * a space, Confirm runs ExitClickListener on the activity, and Cancel does nothing.
 */
package com.prilaren.android.voicego;

import android.app.AlertDialog;
import android.view.MenuItem;

import com.prilaren.android.voicego.misc.Defaults;

final class ExitMenuListener implements MenuItem.OnMenuItemClickListener {
	
	private VoiceGO activity;

	
	ExitMenuListener(VoiceGO activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onMenuItemClick(final MenuItem item) {
		final String message = Defaults.exitMessagePrefix + " " + Defaults.exitMessageSubject;
		new AlertDialog.Builder(activity)
				.setTitle(R.string.confirm_exit)
				.setMessage(message)
				.setPositiveButton(R.string.confirm, new ExitClickListener(activity))
				.setNegativeButton(R.string.cancel, new NoOpDialogListener())
				.show();
		return true;
	}

}
