package com.prilaren.vogo;

/**
 * Callback interface for editor events
 */
public interface InputCallback {

	/**
	 * Notification of text changes
	 * @param s			text buffer
	 * @param begin		text change begin offset
	 * @param before	old text size
	 * @param after		new text size
	 */
	public void onTextChanged(CharSequence s, int begin, int before, int after);

	/**
	 * When candidate editor recognition cursor position has moved
	 * @param begin		recognition editor beginning cursor offset
	 * @param end		recognition editor ending cursor offset
	 */
	public void onCursorMoved(int begin, int end);

	/**
	 * When user finishes editing text
	 */
	public void onFinished();
}
