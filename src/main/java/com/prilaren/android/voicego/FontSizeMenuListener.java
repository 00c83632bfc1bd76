/*
 * Menu click handler that opens the SetFontSize activity for a result with request code 0 and
 * returns true to consume the click.
 */
package com.prilaren.android.voicego;

import android.content.Intent;
import android.view.MenuItem;

final class FontSizeMenuListener implements MenuItem.OnMenuItemClickListener {
	
	private VoiceGO activity;

	
	FontSizeMenuListener(VoiceGO activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onMenuItemClick(final MenuItem item) {
		Intent intent = new Intent().setClass(activity, SetFontSize.class);
		activity.startActivityForResult(intent, 0);
		return true;
	}

}
