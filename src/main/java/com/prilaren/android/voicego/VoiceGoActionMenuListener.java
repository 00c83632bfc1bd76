/*
 * Menu click handler that calls handleActionMenu on its VoiceGO activity and returns true to
 * consume the click.
 */
package com.prilaren.android.voicego;

import android.view.MenuItem;

final class VoiceGoActionMenuListener implements MenuItem.OnMenuItemClickListener {
	
	private VoiceGO activity;

	
	VoiceGoActionMenuListener(VoiceGO activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onMenuItemClick(final MenuItem item) {
		activity.handleActionMenu();
		return true;
	}

}
