/*
 * Queues URL downloads and runs each as a DownloadTask thread, at most maxConnections at once,
 * answering from CacheDatabase when it can. fetch either returns cached bytes at once or queues a
 * task. startPending moves tasks from pending to active, and each task that ends removes itself
 * and calls startPending again. Every queue change holds the lock on active, which tasks reach
 * through the package-private field.
 */
package com.prilaren.android.cache;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Vector;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 負責連線及cache
 */
public class DownloadManager {

	private int maxConnections;
	private LinkedList pending;
	ArrayList active;

	HttpClient client;
	CacheDatabase cache;

	public DownloadManager() {

	}

	public DownloadManager(Context context) {
		// One download at a time, matching the single connection allowed below.
		this.maxConnections = 1;
		active = new ArrayList();
		pending = new LinkedList();

		// Create and initialize HTTP parameters
		BasicHttpParams params = new BasicHttpParams();
		ConnManagerParams.setMaxTotalConnections(params, 1); // maximum total
																// connections
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

		ConnManagerParams.setTimeout(params, 5 * 60 * 1000); // 5 min

		// Create and initialize scheme registry
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));

		// Create an HttpClient with the ThreadSafeClientConnManager.
		// This connection manager must be used if more than one thread will
		// be using the HttpClient.
		ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params,
				schemeRegistry);
		client = new DefaultHttpClient(cm, params);
		cache = CacheDatabase.getInstance(context);
	}

	/**
	 * Splits at every slash: "/a/b" gives "", "a", "b" and "a//b/" gives "a", "", "b"; a trailing
	 * slash adds nothing and an empty string gives an empty array.
	 */
	public static String[] splitPath(String str) {
		int index = 0;
		Vector v = new Vector();
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) == '/') {
				v.addElement(str.substring(index, i));
				index = i + 1;
			}
		}
		if (index < str.length()) {
			v.addElement(str.substring(index));
		}
		String[] s = new String[v.size()];
		v.copyInto(s);
		return s;
	}

	/**
	 * Only flags the running tasks; their threads still finish their downloads but skip the
	 * callback.
	 */
	public final void cancelAll() {
		synchronized (active) {
			pending.clear();
			for (int i = active.size() - 1; i >= 0; i--) {
				DownloadTask task = (DownloadTask) active.get(i);
				task.cancel();
			}
			active.clear();
		}
	}

	public final void fetch(String url, DownloadCallback callback) {
		// A cache hit calls back here on the caller's thread; a miss calls back later on the
		// task's own thread.
		byte[] data = cache.get(url);
		if (data != null) {
			callback.onDownloaded(url, data);
		} else {
			// under the lock that a finishing task takes to poll the queue
			synchronized (active) {
				pending.add(new DownloadTask(this, url, callback));
			}
			startPending();
		}
	}

	public final void startPending() {
		synchronized (active) {
			// Holds the same lock as fetch and finish, so the size check and the add cannot
			// interleave with another thread's.
			while (active.size() < maxConnections) {
				DownloadTask task = (DownloadTask) pending.poll();
				if (task == null) {
					break;
				}
				active.add(task);
				task.start();
			}
		}
	}
}
