/*
 * Stops the recognizer of the input reached through the cancel listener, if that input has a
 * recognizer.
 */
package com.prilaren.vogo;

/**
 * Task posted after recognition is cancelled
 */
final class CancelDismissTask implements Runnable {

	private CancelListener listener;

	CancelDismissTask(CancelListener listener) {
		super();

		this.listener = listener;
	}

	@Override
	public final void run() {
		synchronized (this) {
			if (listener.input.recognizer != null)
				listener.input.recognizer.stop();
		}
	}
}
