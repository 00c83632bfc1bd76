/*
 * Menu click handler that opens MyListActivity with the activity's bookmark titles and urls, mode
 * 5123 and, when known, the current page's title and url as the last-visited entry. The same 5123
 * is the request code, so the result comes back tagged with it.
 */
package com.prilaren.android.voicego;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

final class HistoryMenuListener implements MenuItem.OnMenuItemClickListener {
	
	private VoiceGO activity;

	
	HistoryMenuListener(VoiceGO activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onMenuItemClick(final MenuItem item) {
		final Bundle bundle = new Bundle();

		bundle.putStringArrayList(
				"title_array_list_of_my_list_activity",
				activity.getBookmarks().getTitles());

		bundle.putStringArrayList(
				"url_array_list_of_my_list_activity",
				activity.getBookmarks().getUrls());
		bundle.putInt("mode_of_my_list_activity",
				5123);

		String pageTitle = activity.getPageTitle();
		String currentUrl = activity.getCurrentUrl();

		// Skipped when either value is null or the url starts with data:, so inline data pages are
		// never offered.
		if (pageTitle != null && currentUrl != null && !currentUrl.startsWith("data:")) {
			bundle.putString("title_of_last_visited_page", pageTitle);
			bundle.putString("url_of_last_visited_page", currentUrl);
		}

		final Intent intent = new Intent();

		intent.putExtras(bundle);

		intent.setClass(activity, MyListActivity.class);

		activity.startActivityForResult(intent, 5123);

		return true;
	}
	

}
