/*
 * Every message, whatever its what value, invalidates all visible rows, so each CompassView
 * redraws with the newest point and heading. Before the list view exists, nothing happens.
 */
package com.prilaren.android.voicego;

import android.os.Handler;
import android.os.Message;

/**
 * Redraws the nearby list's rows after the position or the heading changed.
 */
final class UpdateHandler extends Handler {

	private final ItemListActivity activity;

	UpdateHandler(ItemListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (activity.listView != null) {
			activity.listView.invalidateViews();
		}
	}
}
