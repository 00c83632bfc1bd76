/*
 * Takes the last path segment of the clicked url and cuts it at its first dot, so ".../topic.html"
 * and ".../topic.v2.html" both load the page named "topic". Returning true keeps the webview from
 * loading the url itself.
 */
package com.prilaren.android.voicego;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A link in a help page opens the raw help page that it names.
 */
final class HelpWebViewClient extends WebViewClient {

	private final Help help;

	HelpWebViewClient(Help help) {
		this.help = help;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		String name = url.substring(url.lastIndexOf('/') + 1);
		if (name.indexOf('.') != -1) {
			name = name.substring(0, name.indexOf('.'));
		}
		Help.loadHelpPage(help, name);
		return true;
	}
}
