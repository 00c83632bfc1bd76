/*
 * Adapter that feeds MyListActivity's list from two parallel lists, titles and urls, where index i
 * of each is the same entry. Rows show only the title; each row's icon gets a
 * DeleteEntryClickListener that confirms and then removes that index from both lists.
 * confirmClearAll empties the lists either directly or through a dialog and ClearHistoryListener.
 * All of these listeners edit the lists in place and then call notifyDataSetChanged.
 */
package com.prilaren.android.voicego;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilaren.android.voicego.misc.Defaults;
import com.prilaren.android.voicego.misc.SafeViews;

import java.util.List;

final class HistoryAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	/**
	 * Raw lists shared with this package's listeners; getCount and getItem read only titles, so
	 * urls has to stay the same length.
	 */
	List titles;
	List urls;

	private TextView titleView;
	private ImageView iconView;

	final MyListActivity activity;

	public HistoryAdapter(final MyListActivity activity, final Context context,
			final List titles, final List urls) {
		this.activity = activity;
		Context appContext = context.getApplicationContext();
		this.inflater = LayoutInflater.from(appContext);
		this.titles = titles;
		this.urls = urls;
		// Placeholder views only; getView overwrites both fields with the views found in each row
		// it binds.
		titleView = new TextView(appContext);
		iconView = new ImageView(appContext);
	}

	// Clears the list right away when it is empty, otherwise asks for confirmation first.
	static void confirmClearAll(final HistoryAdapter adapter) {
		// With no titles, urls are cleared too so the lists stay aligned.
		if (adapter.titles.isEmpty()) {
			adapter.urls.clear();
			SafeViews.showToastRes(adapter.activity, R.string.has_clear, Toast.LENGTH_SHORT);
		} else {
			// Built only when there is something to clear; note that no space is put between
			// prefix and subject.
			final String message = Defaults.clearMessagePrefix
					+ Defaults.clearMessageSubject + "?";
			new AlertDialog.Builder(adapter.activity)
					.setTitle(R.string.confirm_delete)
					.setMessage(message)
					.setPositiveButton(R.string.confirm,
							new ClearHistoryListener(adapter))
					.setNegativeButton(R.string.cancel, new NoOpClickListener())
					.show();
		}
	}

	/*--------------------------------------------------
	 * @see android.widget.Adapter#getCount()
	 *-------------------------------------------------*/
	public final int getCount() {
		return titles.size();
	}

	/*--------------------------------------------------
	 * @see android.widget.Adapter#getItem(int)
	 *-------------------------------------------------*/
	public final Object getItem(final int position) {
		return titles.get(position);
	}

	/*--------------------------------------------------
	 * @see android.widget.Adapter#getItemId(int)
	 *-------------------------------------------------*/
	public final long getItemId(final int position) {
		// Ids are plain positions, so an entry's id shifts when an earlier entry is removed.
		return position;
	}

	/*--------------------------------------------------
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 *-------------------------------------------------*/
	public final View getView(final int position, final View convertView, final ViewGroup parent) {

		View view = null;
		// Reuses a recycled row when the list supplies one, otherwise inflates a fresh row layout.
		if (convertView == null) {
			view = inflater.inflate(R.layout.my_list_activity_item, null);
		} else {
			view = convertView;
		}
		// Delete prompt, e.g. title News gives the prefix, a space, then "News" ? with the quotes.
		final String message = Defaults.deleteMessagePrefix + " \""
					+ this.titles.get(position) + "\" ?";
		titleView = (TextView) view.findViewById(R.id.my_list_activity_item_text);
		iconView = (ImageView) view.findViewById(R.id.my_list_activity_item_icon);
		// The cast means titles has to hold strings or other character sequences.
		titleView.setText((CharSequence) this.titles.get(position));
		// A new listener is attached on each bind, so the icon carries the position this row shows
		// now.
		iconView.setOnClickListener(new DeleteEntryClickListener(this,
					message, position));
		return view;
	}
}
