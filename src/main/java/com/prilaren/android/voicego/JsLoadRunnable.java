/*
 * Loads a script in the WebView wrapped in an anonymous function; BrowserView.runJs posts it to
 * the main thread.
 */
package com.prilaren.android.voicego;

final class JsLoadRunnable
	implements Runnable {
	
	private BrowserView browser;
	private String script;
	
	JsLoadRunnable(BrowserView browser, String script) {
		this.browser = browser;
		this.script = script;
	}

	@Override
	public final void run() {
		browser.webView.loadUrl("javascript:(function () { " + script + "})()");
	}

}
