/*
 * Ignores every download the WebView offers, so links that lead to a download do nothing.
 */
package com.prilaren.android.voicego;

import android.webkit.DownloadListener;

final class NoOpDownloadListener
	implements DownloadListener {

	@Override
	public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {}

}
