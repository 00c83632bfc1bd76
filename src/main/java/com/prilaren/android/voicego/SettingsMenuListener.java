/*
 * Menu click handler that calls startRecognition on its VoiceGO activity and returns true to
 * consume the click.
 */
package com.prilaren.android.voicego;

import android.view.MenuItem;

final class SettingsMenuListener implements MenuItem.OnMenuItemClickListener {

	private VoiceGO activity;

	SettingsMenuListener(VoiceGO activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onMenuItemClick(final MenuItem item) {
		activity.startRecognition();
		return true;
	}

}
