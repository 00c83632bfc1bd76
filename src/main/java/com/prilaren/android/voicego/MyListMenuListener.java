/*
 * Menu click handler that opens MyListActivity with the activity's history titles and urls and
 * mode 5122, using 5122 also as the request code so the result returns tagged with it. Unlike
 * HistoryMenuListener it passes no last-visited page.
 */
package com.prilaren.android.voicego;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

final class MyListMenuListener implements MenuItem.OnMenuItemClickListener {
	
	private VoiceGO activity;

	
	MyListMenuListener(VoiceGO activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onMenuItemClick(final MenuItem item) {
		final Bundle bundle = new Bundle();

		bundle.putStringArrayList(
				"title_array_list_of_my_list_activity",
				activity.getHistory().getTitles());

		bundle.putStringArrayList(
				"url_array_list_of_my_list_activity",
				activity.getHistory().getUrls());
		bundle.putInt("mode_of_my_list_activity",
				5122);

		Intent intent = new Intent();

		intent.putExtras(bundle);

		intent.setClass(activity, MyListActivity.class);

		activity.startActivityForResult(intent, 5122);
		return true;
	}

}
