/*
 * Receives a fetched URL's bytes, or null when its download failed.
 */
package com.prilaren.android.cache;

public interface DownloadCallback {
	void onDownloaded(String url, byte[] response);
}
