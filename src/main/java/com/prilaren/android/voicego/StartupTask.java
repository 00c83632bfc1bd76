/*
 * The report thread is started only after fetchUid has returned on this thread, which is why the
 * two calls come in this order.
 */
package com.prilaren.android.voicego;

import android.content.Context;

import com.prilaren.android.voicego.cloud.UidFetcher;

/**
 * Runs off the UI thread at start: registers the device once, then sends the traffic report,
 * which carries the uid.
 */
final class StartupTask implements Runnable {

	private final Context context;

	StartupTask(Context context) {
		this.context = context;
	}

	public final void run() {
		UidFetcher.fetchUid(context);
		new ReportThread(context).start();
	}
}
