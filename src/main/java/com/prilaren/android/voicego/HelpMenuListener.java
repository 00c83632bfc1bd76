/*
 * Menu click handler that starts the Help activity without expecting a result and returns true to
 * consume the click.
 */
package com.prilaren.android.voicego;

import android.content.Intent;
import android.view.MenuItem;

final class HelpMenuListener implements MenuItem.OnMenuItemClickListener {
	
	private VoiceGO activity;

	HelpMenuListener(VoiceGO activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onMenuItemClick(final MenuItem item) {
		final Intent intent = new Intent().setClass(activity, Help.class);
		activity.startActivity(intent);
		return true;
	}

}
