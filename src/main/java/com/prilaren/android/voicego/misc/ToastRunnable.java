/*
 * Carries a context, message and duration to whichever thread runs it and shows a Toast there;
 * SafeViews posts it to a Handler on the main looper.
 */
package com.prilaren.android.voicego.misc;

import android.content.Context;
import android.widget.Toast;

final class ToastRunnable implements Runnable {
	
	private Context context;
	private CharSequence message;
	private int duration;
	
	ToastRunnable(Context context, CharSequence message, int duration) {
		this.context = context;
		this.message = message;
		this.duration = duration;
	}
	
	@Override
	public final void run() {
        Toast.makeText(context, message, duration).show();
    }

}
