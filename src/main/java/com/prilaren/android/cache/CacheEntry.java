/*
 * Holds one cache row's key, times and validity in memory; CacheDatabase reads and changes these
 * public fields directly.
 */
package com.prilaren.android.cache;

final class CacheEntry {
	public int uid;
	public String url;
	public long lastAccess = 0;
	public long expireTime;
	public long createTime;
	public boolean valid;

	/**
	 * NULL entry for CacheDatabase
	 */
	public CacheEntry(int uid) {
		this.uid = uid;
		url = "";
		expireTime = 0;
		createTime = 0;
		valid = false;
	}

	public CacheEntry(int uid, String url, long createTime, long expireTime) {
		this.uid = uid;
		this.url = url;
		this.createTime = createTime;
		this.expireTime = expireTime;
		long now = System.currentTimeMillis();
		// Valid only when created no later than now and expiring after now.
		valid = this.createTime <= now && expireTime > now;
	}
}
