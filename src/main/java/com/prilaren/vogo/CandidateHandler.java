package com.prilaren.vogo;

import android.os.Handler;
import android.os.Message;

/**
 * Candidate list view message handler
 */
final class CandidateHandler extends Handler {

	private CandidateListView view = null;

	/**
	 * Create handler
	 * @param candidateListView	candidate list view
	 */
	CandidateHandler(CandidateListView candidateListView) {
		super();

		view = candidateListView;
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public final void handleMessage(Message msg) {
		// Message 0 passes true to setListVisible only when arg1 is 0. Any other code is ignored.
		switch(msg.what) {
		case 0:
			// sent by a draw that found no size yet: lay the items out for the size there is now
			CandidateListView.relayout(view, msg.arg1 == 0);
			view.setListVisible(msg.arg1 == 0);
			break;
		default:
			break;
		}
	}
}
