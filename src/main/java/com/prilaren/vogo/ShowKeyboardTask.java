/*
 * Runnable that asks the input method manager to show the soft keyboard for the input's edit text,
 * with no flags.
 */
package com.prilaren.vogo;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

final class ShowKeyboardTask implements Runnable {

	private VoGoInput input;

	ShowKeyboardTask(VoGoInput voGoInput) {
		super();

		input = voGoInput;
	}

	@Override
	public final void run() {
		InputMethodManager manager = (InputMethodManager) input.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		manager.showSoftInput(input.editText, 0);
	}
}
