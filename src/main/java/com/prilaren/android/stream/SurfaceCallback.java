/*
 * Copies the surface's new size into the view under the holder lock that the drawing loop holds,
 * so a frame's layout never sees only one of the two values updated.
 */
package com.prilaren.android.stream;

import android.view.SurfaceHolder;

final class SurfaceCallback implements SurfaceHolder.Callback {

	private MjpegView view;

	SurfaceCallback(MjpegView view) {
		this.view = view;
	}

	public final void surfaceChanged(SurfaceHolder holder, int format,
			int width, int height) {
		synchronized (view.holder) {
			view.width = width;
			view.height = height;
		}
	}

	public final void surfaceCreated(SurfaceHolder holder) {
	}

	public final void surfaceDestroyed(SurfaceHolder holder) {
	}
}
