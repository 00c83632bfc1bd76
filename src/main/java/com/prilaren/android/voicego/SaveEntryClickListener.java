/*
 * Click handler that puts the given title and url at the top of MyListActivity's adapter lists and
 * refreshes the list.
 */
package com.prilaren.android.voicego;

import android.view.View;
import android.widget.Toast;

import com.prilaren.android.voicego.misc.SafeViews;

final class SaveEntryClickListener implements View.OnClickListener {

	private MyListActivity activity;
	private String title;
	private String url;

	SaveEntryClickListener(final MyListActivity activity, String title,
			String url) {
		this.activity = activity;
		this.title = title;
		this.url = url;
	}

	public final void onClick(final View v) {
		// The toast shows even when title or url is null and nothing is saved.
		SafeViews.showToastRes(activity, R.string.done, Toast.LENGTH_SHORT);

		HistoryAdapter adapter = activity.adapter;

		if (title != null && url != null) {

			// The first entry with this url is removed only if its title matches too; the same url
			// under another title stays, leaving two copies.
			int index = adapter.urls.indexOf(url);

			if (index != -1) {
				String currentTitle = (String) adapter.titles.get(index);
				if (title.equals(currentTitle)) {
					adapter.titles.remove(index);
					adapter.urls.remove(index);
				}
			}

			adapter.titles.add(0, title);
			adapter.urls.add(0, url);

			adapter.notifyDataSetChanged();
		}
	}
}
