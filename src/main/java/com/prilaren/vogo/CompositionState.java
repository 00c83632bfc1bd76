/*
 * Holds a single static composition snapshot. activate stores the text and cursor, sets active,
 * and resets mode to 1 and flag to 0. deactivate clears only active.
 */
package com.prilaren.vogo;

final class CompositionState {

	static boolean active = false;
	static CharSequence text = "";
	static int cursor = 0;
	static int mode = 1;
	static int flag = 0;

	private CompositionState() {
	}

	static void deactivate() {
		active = false;
	}

	static void activate(CharSequence t, int c) {
		active = true;
		text = t;
		cursor = c;
		mode = 1;
		flag = 0;
	}
}
