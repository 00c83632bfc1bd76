/*
 * Deletes one character from the input's edit text when backspace is clicked: with the IME toggle
 * checked it removes the character before the caret, otherwise the one at the caret. The edit is
 * recorded in CompositionState before the text is replaced, then the caret is placed and the
 * candidate entry pooled for the old caret offset is shown.
 */
package com.prilaren.vogo;

import android.view.View;

/**
 * Handle backspace button click in VoGo input
 */
final class BackspaceClickListener implements View.OnClickListener {

	private VoGoInput input;

	BackspaceClickListener(VoGoInput owner) {
		input = owner;
	}

	@Override
	public final void onClick(View v) {
		String orig = input.editText.getText().toString();
		if (!orig.equals("")) {

			int oldState = input.inputState;

			String newText;
			int pos = input.editText.getCaretPosition();

			if (input.imeToggle.isChecked()) {
				if (pos > 0) {
					if (pos < orig.length()) {
						// Example: "abc" with the caret at 2 becomes "ac", and the caret moves to
						// 1.
						newText = orig.substring(0, pos - 1) + orig.substring(pos);
					} else {
						newText = orig.substring(0, orig.length() - 1);
					}
				} else {
					return;
				}
			} else {
				// Example: "abc" with the caret at 0 becomes "bc" and the caret stays at 0; a
				// caret at 2 or 3 drops the last character.
				if (pos < orig.length() - 1) {
					newText = orig.substring(0, pos) + orig.substring(pos + 1);
				} else {
					newText = orig.substring(0, orig.length() - 1);
				}
			}
			// While the text is being replaced, inputState reads 1; afterwards it goes back to the
			// value saved before the edit.
			input.inputState = 1;
			if (input.imeToggle.isChecked()) {
				CompositionState.activate(newText, pos - 1);
			} else {
				CompositionState.activate(newText, pos);
			}

			input.editText.setTextKeepState(newText);

			input.inputState = oldState;
			if (input.imeToggle.isChecked()) {
				input.editText.setSelection((pos > 0) ? (pos - 1) : 0);
			} else {
				input.editText.setSelection((pos < newText.length()) ? pos : newText.length());
			}

			CandidateEntry list;
			// The lookup uses the caret offset from before the deletion. The list is shown only
			// for a recognition-result entry and is hidden when there is no entry.
			list = input.candidatePool.getItem(pos);

			input.candidateList.setCandidates(list);
			input.candidateList.setListVisible(list != null ? list.getType() == CandidateEntry.CANDIDATE_TYPE_RECOG : false);
		}
	}
}
