package com.prilaren.android.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import appserver.AppServer;

import com.prilaren.TestSupport;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.message.BasicHttpResponse;
import org.apache.http.HttpVersion;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheDatabaseTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private static void restart() throws Exception {
		// a new process opens the database anew
		Field instance = CacheDatabase.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	private static byte[] fetch(DownloadManager manager, String url) throws InterruptedException {
		final byte[][] data = new byte[1][];
		final CountDownLatch done = new CountDownLatch(1);
		manager.fetch(url, new DownloadCallback() {
			public void onDownloaded(String u, byte[] bytes) {
				data[0] = bytes;
				done.countDown();
			}
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		return data[0];
	}

	@Test
	public void imagesAreDownloadedOnceAndKeptAcrossARestartUntilTheyExpire() throws Exception {
		restart();
		AppServer server = TestSupport.server();
		String path = "/images/row" + System.nanoTime() + ".png";
		byte[] first = fetch(new DownloadManager(context), server.url() + path);
		assertArrayEquals(first, fetch(new DownloadManager(context), server.url() + path));
		restart();
		assertArrayEquals(first, fetch(new DownloadManager(context), server.url() + path));
		assertEquals(1, server.hits(path));

		String shortLived = "/images/short" + System.nanoTime() + ".png";
		fetch(new DownloadManager(context), server.url() + shortLived + "?max-age=1");
		Thread.sleep(1100);
		fetch(new DownloadManager(context), server.url() + shortLived + "?max-age=1");
		assertEquals(2, server.hits(shortLived));

		String month = "/images/month" + System.nanoTime() + ".png";
		fetch(new DownloadManager(context), server.url() + month + "?max-age=2592000");
		fetch(new DownloadManager(context), server.url() + month + "?max-age=2592000");
		assertEquals(1, server.hits(month));
	}

	@Test
	public void aMissingImageDoesNotHoldUpTheNextDownload() throws Exception {
		AppServer server = TestSupport.server();
		DownloadManager manager = new DownloadManager(context);
		assertNull(fetch(manager, server.url() + "/none.png"));
		assertNotNull(fetch(manager, server.url() + "/images/next" + System.nanoTime() + ".png"));
	}

	@Test
	public void aFullBucketGivesUpTheEntryUsedLeastRecently() throws Exception {
		restart();
		CacheDatabase cache = CacheDatabase.getInstance(context);
		// five keys of one bucket, which holds four
		ArrayList keys = new ArrayList();
		for (int i = 0; keys.size() < 5; i++) {
			if (("k" + i).hashCode() % 50 == "k0".hashCode() % 50) {
				keys.add("k" + i);
			}
		}
		long fresh = System.currentTimeMillis() + 60000;
		for (int i = 0; i < 4; i++) {
			cache.put((String) keys.get(i), fresh, new byte[] { (byte) i });
			Thread.sleep(2);
		}
		for (int i = 3; i >= 1; i--) {
			cache.get((String) keys.get(i));
			Thread.sleep(2);
		}
		cache.put((String) keys.get(4), fresh, new byte[] { 4 });
		assertNull(cache.get((String) keys.get(0)));
		assertArrayEquals(new byte[] { 1 }, cache.get((String) keys.get(1)));
		assertArrayEquals(new byte[] { 4 }, cache.get((String) keys.get(4)));
	}

	@Test
	public void expiredDataIsNeitherStoredNorServed() throws Exception {
		restart();
		CacheDatabase cache = CacheDatabase.getInstance(context);
		cache.put("old", System.currentTimeMillis() - 1, new byte[] { 1 });
		assertNull(cache.get("old"));
		cache.put("brief", System.currentTimeMillis() + 20, new byte[] { 2 });
		Thread.sleep(40);
		assertNull(cache.get("brief"));
	}

	@Test
	public void maxAgeComesFromCacheControlElseAWeek() {
		BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		assertEquals(7 * 24 * 3600 * 1000, CacheDatabase.responseMaxAge(response));
		response.setHeader("Cache-Control", "max-age=30");
		assertEquals(30000, CacheDatabase.responseMaxAge(response));
		response.setHeader("Cache-Control", "no-cache");
		assertEquals(7 * 24 * 3600 * 1000, CacheDatabase.responseMaxAge(response));
	}
}
