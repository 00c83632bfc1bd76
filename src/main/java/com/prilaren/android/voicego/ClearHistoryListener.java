/*
 * Positive-button handler of the clear-all dialog built by HistoryAdapter.confirmClearAll: it
 * empties both adapter lists, shows a short toast and tells the list to redraw.
 */
package com.prilaren.android.voicego;

import android.content.DialogInterface;
import android.widget.Toast;

import com.prilaren.android.voicego.misc.SafeViews;

final class ClearHistoryListener implements DialogInterface.OnClickListener {

	private HistoryAdapter adapter;

	ClearHistoryListener(final HistoryAdapter adapter) {
		this.adapter = adapter;
	}

	/*--------------------------------------------------
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 *-------------------------------------------------*/
	public final void onClick(final DialogInterface dialog, final int which) {
		// Both lists are cleared together because the adapter pairs titles and urls by index, and
		// getCount reads only titles.
		adapter.titles.clear();
		adapter.urls.clear();
		SafeViews.showToastRes(adapter.activity, R.string.has_clear,
				Toast.LENGTH_SHORT);
		adapter.notifyDataSetChanged();
	}

}
