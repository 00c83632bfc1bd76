/*
 * Holds two parallel lists, titles and urls, kept index for index. After every change, both are
 * written to the private file: a count, then each title followed by its url in modified UTF-8. The
 * constructor reads the same layout back.
 */
package com.prilaren.android.voicego;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Titles and urls of the history or the bookmarks, in step, kept in a private file so that they
 * survive a restart.
 */
final class PageList {

	private final Context context;
	private final String fileName;
	private ArrayList titles = new ArrayList();
	private ArrayList urls = new ArrayList();

	PageList(Context context, String fileName) {
		this.context = context;
		this.fileName = fileName;
		// A read that fails partway clears both lists, so they never end up with different
		// lengths.
		try {
			DataInputStream in = new DataInputStream(context.openFileInput(fileName));
			try {
				for (int count = in.readInt(); count > 0; count--) {
					titles.add(in.readUTF());
					urls.add(in.readUTF());
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// nothing saved yet, or a broken file: start empty
			titles.clear();
			urls.clear();
		}
	}

	/**
	 * Returns the live list, not a copy; a change made through it is written only at the next add
	 * or set.
	 */
	final ArrayList getTitles() {
		return titles;
	}

	final ArrayList getUrls() {
		return urls;
	}

	// takes the lists as MyListActivity hands them back
	final void set(ArrayList titles, ArrayList urls) {
		// If either list is missing from the result, nothing changes and nothing is written.
		if (titles != null && urls != null) {
			this.titles = titles;
			this.urls = urls;
			save();
		}
	}

	// a visited page goes on top; an earlier visit of the same url is dropped
	final void add(String url, String title) {
		// Urls match by equal string. With urls [b, a], adding a gives [a, b]. A null title stores
		// the url in its place.
		int index = urls.indexOf(url);
		if (index != -1) {
			urls.remove(index);
			titles.remove(index);
		}
		urls.add(0, url);
		titles.add(0, title != null ? title : url);
		save();
	}

	private void save() {
		try {
			// MODE_PRIVATE rewrites the whole file each time. Entries are cast to String, so only
			// strings may be put in the lists.
			DataOutputStream out = new DataOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE));
			try {
				out.writeInt(titles.size());
				for (int i = 0; i < titles.size(); i++) {
					out.writeUTF((String) titles.get(i));
					out.writeUTF((String) urls.get(i));
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
