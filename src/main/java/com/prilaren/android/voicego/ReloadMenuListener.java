/*
 * Menu click handler that calls cancelRecognition on its VoiceGO activity and returns true to
 * consume the click.
 */
package com.prilaren.android.voicego;

import android.view.MenuItem;

final class ReloadMenuListener implements MenuItem.OnMenuItemClickListener {
	
	private VoiceGO activity;

	
	ReloadMenuListener(VoiceGO activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onMenuItemClick(final MenuItem item) {
		activity.cancelRecognition();
		return true;
	}

}
