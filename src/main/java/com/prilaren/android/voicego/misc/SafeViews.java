/*
 * Wraps setContentView and toast display so that any Exception or Error they throw is printed
 * instead of propagating. When setting the content fails, a long toast is shown and the activity
 * finishes; the toast itself is shown by a ToastRunnable on the main thread.
 */
package com.prilaren.android.voicego.misc;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

public final class SafeViews {

	/**
	 * The toast goes through the application context, which outlives the finished activity;
	 * System.gc() only requests a collection.
	 */
	private static void finishOnOutOfMemory(Activity ctxt) {
    	Context appCtxt = ctxt.getApplicationContext();
    	if (appCtxt != null)
    		showToast(appCtxt.getApplicationContext(), "Android runs out of memory, please try again.", Toast.LENGTH_LONG);
    	
    	System.gc();
    	
    	ctxt.finish();
	}
	
	public static void setContentViewRes(Activity ctxt, int layoutResID) {
		// An OutOfMemoryError while inflating is an Error, so both catch arms end in
		// finishOnOutOfMemory.
		try {
			ctxt.setContentView(layoutResID);
		} catch (Error e) {
			e.printStackTrace();
			finishOnOutOfMemory(ctxt);
		} catch (Exception e) {
			e.printStackTrace();
			finishOnOutOfMemory(ctxt);
		}
	}
    
	public static void setContentViewView(Activity ctxt, View view) {
		try {
			ctxt.setContentView(view);
		} catch (Error e) {
			e.printStackTrace();
			finishOnOutOfMemory(ctxt);
		} catch (Exception e) {
			e.printStackTrace();
			finishOnOutOfMemory(ctxt);
		}
	}
	
	public static void showToastRes(Context ctxt, int resId, int duration) {
		try {
			showToast(ctxt, ctxt.getString(resId), duration);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}
	
	public static void showToast(Context ctxt, CharSequence text, int duration) {
		try {
			// Posting to the main looper lets any thread call this, and the toast runs ahead of
			// messages already queued.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postAtFrontOfQueue(new ToastRunnable(ctxt, text, duration));
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

}
