/*
 * Menu click handler that calls stopRecognition on its VoiceGO activity and returns true to mark
 * the click consumed.
 */
package com.prilaren.android.voicego;

import android.view.MenuItem;

final class AboutMenuListener implements MenuItem.OnMenuItemClickListener {

	private VoiceGO activity;

	AboutMenuListener(VoiceGO activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onMenuItemClick(final MenuItem item) {
		activity.stopRecognition();
		return true;
	}

}
