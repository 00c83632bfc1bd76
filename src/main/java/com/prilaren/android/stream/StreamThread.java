/*
 * Opens the view's stream, then reads, lays out and draws frames until stopped or a read fails,
 * calling the view's listener on this thread. Drawing holds the holder's lock, which
 * SurfaceCallback also takes while it changes the size.
 */
package com.prilaren.android.stream;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

final class StreamThread extends Thread {
	private volatile boolean running = true;
	private MjpegView view;

	StreamThread(MjpegView view) {
		this.view = view;
	}

	final void stopRunning() {
		running = false;
	}

	public final boolean isRunning() {
		return running;
	}

	public final void run() {
		Bitmap frame = null;
		Canvas c;
		Paint p;
		Rect imageRect;
		Rect surfaceRect;

		MjpegInputStream mis = MjpegInputStream.open(view.url);
		if (mis != null) {
			if (view.listener != null) {
				try {
					view.listener.onStarted();
				} catch (Exception e) {
				}
			}
			p = new Paint();
			c = null;

			while (running) {
				try {
					frame = mis.readFrame();
				} catch (Exception e) {
					e.printStackTrace();
					running = false;
					if (view.listener != null) {
						view.listener.onStreamError();
					}
					break;
				}
				// a frame that cannot be decoded is skipped
				if (frame == null) {
					continue;
				}
				try {
					synchronized (view.holder) {
						// Checked again under the lock, so a stop seen here draws nothing more.
						if (!running) {
							break;
						}
						c = view.holder.lockCanvas();
						if (c != null) {
							imageRect = null;
							int iWidth = frame.getWidth();
							int iHeight = frame.getHeight();
							if (view.displayMode == 1) {
								// Example: a 320x240 frame on an 800x400 view is placed at left
								// 240, top 80.
								int left = (view.width / 2) - (iWidth / 2);
								int top = (view.height / 2) - (iHeight / 2);
								imageRect = new Rect(left, top, left + iWidth,
										top + iHeight);
								surfaceRect = null;
							} else if (view.displayMode == 4) {
								// Fits the frame inside the view at its own aspect: 640x480 in
								// 800x400 first gives 800x600, too tall, so 533x400 at left 134,
								// top 0.
								float sAspect = (float) iWidth / (float) iHeight;
								int sWidth = view.width;
								int sHeight = (int) ((float) view.width / sAspect);
								if (sHeight > view.height) {
									sHeight = view.height;
									sWidth = (int) ((float) view.height * sAspect);
								}
								int left = (view.width / 2) - (sWidth / 2);
								int top = (view.height / 2) - (sHeight / 2);
								imageRect = new Rect(left, top, left + sWidth,
										top + sHeight);
								surfaceRect = null;
							} else if (view.displayMode == 8) {
								// Stretches the frame over the whole view.
								imageRect = new Rect(0, 0, view.width,
										view.height);
								surfaceRect = null;
							} else {
								surfaceRect = null;
							}
							c.drawColor(Color.BLACK);
							c.drawBitmap(frame, surfaceRect, imageRect, p);
						}
					}
				} finally {
					if (c != null) {
						// Posting in finally releases the canvas even when drawing throws.
						view.holder.unlockCanvasAndPost(c);
						c = null;
					}
				}
			}
		} else {
			running = false;
			if (view.listener != null) {
				view.listener.onOpenFailed();
			}
		}
	}
}
