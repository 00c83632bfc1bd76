/*
 * Shows a motion-JPEG stream on a SurfaceView, drawn by a StreamThread that reads url, listener,
 * displayMode and the surface size set by SurfaceCallback.
 */
package com.prilaren.android.stream;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public final class MjpegView extends SurfaceView {

	SurfaceHolder holder;
	String url;
	FrameListener listener;
	int width = getWidth();
	int height = getHeight();
	/**
	 * Mode 1 draws each frame at its own size, centered.
	 */
	int displayMode = 1;

	private StreamThread thread;

	public MjpegView(Context context) {
		super(context);
		holder = getHolder();
		holder.addCallback(new SurfaceCallback(this));
	}

	public final void setListener(FrameListener listener) {
		this.listener = listener;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final boolean isRunning() {
		return thread != null && thread.isAlive() && thread.isRunning();
	}

	public final void start() {
		if (!isRunning() && url != null) {
			thread = new StreamThread(this);
			thread.start();
		}
	}

	public final void stop() {
		// Only clears the thread's flag; it exits once its current frame read returns.
		if (thread != null && thread.isAlive()) {
			thread.stopRunning();
		}
	}

	/**
	 * 依裝置解析度縮放,以較短者為準
	 */
	public final void setFitMode() {
		displayMode = 4;
	}
}
