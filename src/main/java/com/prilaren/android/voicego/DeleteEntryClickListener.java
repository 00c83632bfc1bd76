/*
 * Click handler for a row's delete icon, made by HistoryAdapter.getView with that row's position
 * and prompt text. It opens a confirmation dialog whose Confirm runs ConfirmDeleteListener, which
 * reads position and adapter from this object, and whose Cancel does nothing.
 */
package com.prilaren.android.voicego;

import android.app.AlertDialog;
import android.view.View;

final class DeleteEntryClickListener implements View.OnClickListener {

	private String message;
	final int position;
	final HistoryAdapter adapter;

	DeleteEntryClickListener(final HistoryAdapter adapter,
			final String message, final int position) {
		this.adapter = adapter;
		this.message = message;
		this.position = position;
	}

	/*--------------------------------------------------
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 *-------------------------------------------------*/
	public final void onClick(final View v) {
		new AlertDialog.Builder(adapter.activity)
				.setTitle(R.string.confirm_delete)
				.setMessage(message)
				.setPositiveButton(R.string.confirm,
						new ConfirmDeleteListener(this))
				.setNegativeButton(R.string.cancel, new NoOpDialogListener())
				.show();
	}

}
