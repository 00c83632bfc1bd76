/*
 * Flips the stored my-location preference when the menu item is clicked, applies it through the
 * activity and updates the item's check mark; returning true consumes the click.
 */
package com.prilaren.android.voicego;

import android.view.MenuItem;

final class ToggleMenuItemListener implements MenuItem.OnMenuItemClickListener {

	private VoiceGO activity;

	ToggleMenuItemListener(VoiceGO activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		boolean enabled = !AppPreferences.isMyLocationEnabled(activity);
		activity.setMyLocationEnabled(enabled);
		item.setChecked(enabled);
		return true;
	}

}
