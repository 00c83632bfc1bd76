/*
 * Passes the script that the recognition controller returns, unchanged, to the browser's runJs;
 * startRecognition builds one of these for each voice search.
 */
package com.prilaren.android.voicego;

import com.prilaren.android.voicego.cloud.ResultCallback;

/**
 * Runs the script that a voice search returns in the browser.
 */
final class ScriptResultCallback implements ResultCallback {

	private final BrowserView browser;

	ScriptResultCallback(BrowserView browser) {
		this.browser = browser;
	}

	public final void onResult(String jscode) {
		browser.runJs(jscode);
	}
}
