/*
 * An image view that shows the microphone level as one of five frames. The frame bitmaps are
 * static, so every instance shares them and each is decoded only once. setLevel records a new
 * level and posts a LevelUpdater, which draws the matching frame on the main thread.
 */
package com.prilaren.vogo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.prilaren.android.voicego.R;

/**
 * Image view to show recording level
 *
 */
public final class RecordingIndicator extends ImageView {

	/**
	 * A frame stays null if decoding ran out of memory; the next constructor tries to decode it
	 * again.
	 */
	static Bitmap frame0;
	static Bitmap frame1;
	static Bitmap frame2;
	static Bitmap frame3;
	static Bitmap frame4;

	int level = 0;
	/**
	 * The handler is bound to the main looper, so setLevel may be called from any thread while the
	 * image is still changed on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable updater = new LevelUpdater(this);

	public RecordingIndicator(Context context) {
		// The view holds the application context, not the context passed in.
		super(context.getApplicationContext());

		// Prepare image bitmaps
		if (frame0 == null) {
			// An OutOfMemoryError is swallowed here, so the indicator can be built even when a
			// frame is missing.
			try {
				frame0 = BitmapFactory.decodeResource(getResources(), R.drawable.recording0);
			} catch(OutOfMemoryError err) {
			}
		}
		if (frame1 == null) {
			try {
				frame1 = BitmapFactory.decodeResource(getResources(), R.drawable.recording1);
			} catch(OutOfMemoryError err) {
			}
		}
		if (frame2 == null) {
			try {
				frame2 = BitmapFactory.decodeResource(getResources(), R.drawable.recording2);
			} catch(OutOfMemoryError err) {
			}
		}
		if (frame3 == null) {
			try {
				frame3 = BitmapFactory.decodeResource(getResources(), R.drawable.recording3);
			} catch(OutOfMemoryError err) {
			}
		}
		if (frame4 == null) {
			try {
				frame4 = BitmapFactory.decodeResource(getResources(), R.drawable.recording4);
			} catch(OutOfMemoryError err) {
			}
		}

		// Set default level to 0
		setImageBitmap(frame0);
	}

	/**
	 * Set level of recording indicator
	 * @param current current level, 0~4
	 */
	public final void setLevel(int current) {
		// An unchanged level posts nothing, so repeated samples at the same level cost no redraw.
		if (level != current) {
			level = current;
			// Posting at the front of the queue places the redraw ahead of other pending
			// main-thread work.
			handler.postAtFrontOfQueue(updater);
		}
	}
}
