/*
 * Downloads one URL on its own thread, caches a 200 response for the lifetime its Cache-Control
 * gives, and passes the bytes or null to the callback. The cache is checked again first, since an
 * earlier task for the same URL may have stored it after this one was queued. finish always runs,
 * freeing this task's place in owner.active and starting the next pending task.
 */
package com.prilaren.android.cache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

final class DownloadTask extends Thread {

	private DownloadCallback callback;
	private String url;
	private DownloadManager owner;

	private volatile boolean running = true;

	public DownloadTask(DownloadManager owner, String url,
			DownloadCallback callback) {
		this.owner = owner;
		this.callback = callback;
		this.url = url;
	}

	/**
	 * Buffers the whole body in memory and always closes the content stream.
	 */
	private static byte[] readAll(HttpEntity entity) throws IOException {
		byte[] buffer = new byte[1024];
		InputStream is = entity.getContent();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int n;
			while ((n = is.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			is.close();
		}
	}

	/**
	 * Removes the task from active queue and starts the next pending one.
	 */
	private void finish() {
		synchronized (owner.active) {
			owner.active.remove(this);
			owner.startPending();
		}
	}

	public final void cancel() {
		// Only suppresses the callback; a download under way still completes and is cached.
		running = false;
	}

	public final void run() {
		try {
			byte[] buff = owner.cache.get(url);
			if (buff == null) {
				// download from web
				try {
					HttpResponse response = owner.client.execute(new HttpGet(
							url));
					if (response.getStatusLine().getStatusCode() == 200) {
						long time = CacheDatabase.responseMaxAge(response);
						buff = readAll(response.getEntity());
						owner.cache.put(url, System.currentTimeMillis() + time,
								buff);
					} else {
						buff = null;
						// the body is read off, or the connection stays taken and the
						// manager's next downloads wait for it
						if (response.getEntity() != null) {
							response.getEntity().consumeContent();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					buff = null;
				}
			}
			if (running) {
				try {
					// Runs on this thread; any exception from the callback is dropped.
					callback.onDownloaded(url, buff);
				} catch (Exception e) {
				}
			}
		} finally {
			finish();
		}
	}
}
