/*
 * Shows the BrowserView's spinner while a page loads and, when a title arrives, reports it once
 * per new http history entry. It then collects the page's meta tags into JsBridge through the
 * cybAI interface.
 */
package com.prilaren.android.voicego;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

class BrowserChromeClient
	extends WebChromeClient {
	
	BrowserChromeClient(BrowserView browserView) {
		super();
		browser = browserView;
	}
	
	BrowserView browser;

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if( newProgress != 100 ) {
			browser.progressBar.setVisibility(ProgressBar.VISIBLE);
		}
		else {
			browser.progressBar.setVisibility(ProgressBar.INVISIBLE);
		}
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {

		// The flag is set by BrowserWebViewClient.doUpdateVisitedHistory, so a title is reported
		// at most once per new http entry even if the page later changes its title.
		if( browser.titlePending ) {

			browser.listener.onPageTitle(view.getUrl(), view.getTitle());
			browser.titlePending = false;

		}

		super.onReceivedTitle(view, title);
		
		// Clearing first keeps tags of the previous page out. The injected script ends with
		// notifyMetaAddFinished, which applies the viewport's zoom rule.
		browser.jsBridge.clearMetaEntries();
		view.loadUrl("javascript:(function () { var eos=document.getElementsByTagName('meta');for( var i=0; i < eos.length; i++) {window.cybAI.addMetaEntry(eos[i].name, eos[i].content);}window.cybAI.notifyMetaAddFinished();})()");

	}

}
