/*
 * Reports a stream's open failure, its start and read errors, from the streaming thread.
 */
package com.prilaren.android.stream;

public interface FrameListener {
	void onOpenFailed();

	void onStarted();

	void onStreamError();
}
