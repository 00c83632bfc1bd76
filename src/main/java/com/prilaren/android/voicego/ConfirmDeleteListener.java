/*
 * Confirm handler for the single-entry delete dialog: it removes the title and url at the owning
 * listener's position and makes the adapter redraw.
 */
package com.prilaren.android.voicego;

import android.content.DialogInterface;

final class ConfirmDeleteListener implements DialogInterface.OnClickListener {

	private DeleteEntryClickListener owner;

	ConfirmDeleteListener(final DeleteEntryClickListener owner) {
		this.owner = owner;
	}

	/*--------------------------------------------------
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 *-------------------------------------------------*/
	public final void onClick(final DialogInterface dialog, final int which) {
		// The same index is removed from both lists, so a title and its url always leave together
		// and the pairing stays aligned.
		owner.adapter.titles.remove(owner.position);
		owner.adapter.urls.remove(owner.position);
		owner.adapter.notifyDataSetChanged();
	}

}
