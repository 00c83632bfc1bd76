/*
 * track also takes over the view's click listener, so any listener set on the view before is
 * replaced. On a click, each tracked view's selected state is set, true only for the clicked one,
 * before the optional listener runs.
 */
package com.prilaren.android.voicego;

import android.view.View;

import java.util.ArrayList;

/**
 * Keeps one of its views selected: a click selects that view, clears the others and is passed on
 * to the listener.
 */
final class SelectionTracker implements View.OnClickListener {

	private final ArrayList views = new ArrayList();
	private View.OnClickListener listener;

	final void track(View view) {
		views.add(view);
		view.setOnClickListener(this);
	}

	final void setListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	public final void onClick(View clicked) {
		for (int i = 0; i < views.size(); i++) {
			((View) views.get(i)).setSelected(views.get(i) == clicked);
		}
		if (listener != null) {
			listener.onClick(clicked);
		}
	}
}
