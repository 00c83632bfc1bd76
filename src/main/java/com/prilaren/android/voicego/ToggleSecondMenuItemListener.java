/*
 * Flips the stored fullscreen preference when the menu item is clicked, applies it through the
 * activity and updates the item's check mark; returning true consumes the click.
 */
package com.prilaren.android.voicego;

import android.view.MenuItem;

final class ToggleSecondMenuItemListener implements MenuItem.OnMenuItemClickListener {

	private VoiceGO activity;

	ToggleSecondMenuItemListener(VoiceGO activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		boolean enabled = !AppPreferences.isFullscreen(activity);
		activity.setFullscreen(enabled);
		item.setChecked(enabled);
		return true;
	}

}
