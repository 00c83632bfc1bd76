/*
 * Stores the picked position in the static ItemListActivity.selectedIndex and finishes the list.
 * VoiceGO's onActivityResult reads the index from there, checks it against MapPanel.nearbyItems,
 * and then resets it to -1.
 */
package com.prilaren.android.voicego;

import android.view.View;
import android.widget.AdapterView;

/**
 * A picked row of the nearby list goes back to the map, which centres on it.
 */
final class HistoryItemClickListener implements AdapterView.OnItemClickListener {

	private final ItemListActivity activity;

	HistoryItemClickListener(ItemListActivity activity) {
		this.activity = activity;
	}

	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		ItemListActivity.selectedIndex = position;
		activity.finish();
	}
}
