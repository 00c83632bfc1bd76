/*
 * Keeps downloaded bytes in a SQLite table of 200 fixed rows, with a CacheEntry in memory for each
 * row, loaded on first use. A key hashes to a group of four consecutive rows. put overwrites a
 * matching, invalid, expired or least recently read row in that group. get returns a row's data
 * only while its stored Url still equals the key, and responseMaxAge turns a response's
 * Cache-Control into the lifetime that put takes.
 */
package com.prilaren.android.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

final class CacheDatabase extends SQLiteOpenHelper {

	// 最多200筆資料,每個hash值指定四個連續的UID編號(0~49 * 4)
	private CacheEntry[] buckets = new CacheEntry[200];

	private CacheDatabase(Context context) {
		super(context, "httpCache.db", null, 1);
	}

	/**
	 * Reads a lifetime in milliseconds only when the whole header value starts with max-age=:
	 * "max-age=3600" gives 3600000, while "public, max-age=60" or "max-age=60, private" give def.
	 */
	private static long parseMaxAge(Header cacheControl, long def) {
		if (cacheControl == null) {
			return def;
		} else {
			String value = cacheControl.getValue();
			if (!value.startsWith("max-age=")) {
				return def;
			}
			String maxAge = value.substring(("max-age=").length());
			long age = def;
			try {
				// in long: a month in milliseconds is past an int
				age = Integer.parseInt(maxAge) * 1000L;
			} catch (NumberFormatException e) {
			}
			return age;
		}
	}

	public static long responseMaxAge(HttpResponse response) {
		return parseMaxAge(response.getFirstHeader("Cache-Control"),
				1000 * 3600 * 24 * 7);
	}

	private static CacheDatabase instance;

	public static CacheDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new CacheDatabase(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Loads a row's entry once and then serves it from buckets; a missing row is inserted empty so
	 * the later update in put has a row to change, since an update that matches no UID changes
	 * nothing.
	 */
	private CacheEntry getEntry(int uid) {
		if (buckets[uid] == null) {
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = db
					.rawQuery(
							"select Url, CreateTime, ExpireTime from CacheItems where UID="
									+ uid, null);
			if (cursor.getCount() > 0) {
				try {
					cursor.moveToFirst();
					buckets[uid] = new CacheEntry(uid, cursor.getString(0),
							cursor.getLong(1), cursor.getLong(2));
				} finally {
					cursor.close();
				}
			} else {
				cursor.close();
				db.execSQL("insert into CacheItems Values(" + uid
						+ ", '', 0, 0, NULL)");
				buckets[uid] = new CacheEntry(uid);
			}
		}
		return buckets[uid];
	}

	/**
	 * get [uid] of a key
	 */
	private static int bucketOf(String key) {
		// Example: a hash of -123 gives -123 % 50 = -23, times 4 is -92, so the key uses rows 92
		// to 95; the highest group is 196 to 199.
		int v = 4 * (key.hashCode() % 50); // 四個一組
		if (v < 0) {
			v = -v;
		}
		return v;
	}

	public final void put(String key, long expireTime, byte[] data) {
		long now = System.currentTimeMillis();
		// 已過期
		if (expireTime < now) {
			return;
		}
		int uid = bucketOf(key);
		int lastUID = uid + 4;
		CacheEntry entry = getEntry(uid);

		// 同一筆資料
		synchronized (entry) {
			for (int i = uid; i < lastUID; i++) {
				entry = getEntry(i);
				if (entry.url.equals(key)) {
					break;
				}
				entry = null;
			}

			if (entry == null) {
				// 選擇無效、已過期或最久未使用的項目
				entry = getEntry(uid);
				for (int i = uid; i < lastUID; i++) {
					CacheEntry e;

					e = getEntry(i);
					if (!e.valid) { // 清除訊號
						entry = e;
						break;
					}
					if (e.expireTime <= now) { // 直接覆蓋
						entry = e;
						break;
					}
					if (e.url.equals(key)) { // 同一筆,更新資料
						entry = e;
						break;
					}
					if (e.lastAccess < entry.lastAccess) {
						entry = e;
					}
				}
			}
			entry.url = key;
			entry.expireTime = expireTime;
			entry.createTime = now;
			// Invalid while the row is written, so a get in between returns null rather than other
			// data; if the write throws, the entry stays invalid.
			entry.valid = false;
			SQLiteDatabase db = getWritableDatabase();
			// into db
			String sql = "update CacheItems set Url=?, CreateTime="
					+ entry.createTime + ", ExpireTime=" + entry.expireTime
					+ ", Data=? where UID=" + entry.uid;
			Object[] args = new Object[2];
			args[0] = entry.url;
			args[1] = data;
			db.execSQL(sql, args);
			entry.valid = true;
		}
	}

	public final byte[] get(String key) {
		int uid = bucketOf(key);
		int lastUID = uid + 4;
		try {
			for (int i = uid; i < lastUID; i++) {
				CacheEntry entry = getEntry(i);
				if (entry.url.equals(key)) { // 有可能在db已被覆蓋過
					if (!entry.valid) {
						return null;
					}
					if (entry.expireTime < System.currentTimeMillis()) {
						entry.valid = false;
						return null;
					}
					entry.lastAccess = System.currentTimeMillis();
					SQLiteDatabase db = getWritableDatabase();
					Cursor cursor = db
							.rawQuery(
									"select Url, Data from CacheItems where UID="
											+ i, null);
					try {
						cursor.moveToFirst();
						// Compares the Url stored in the row itself; any database error ends in
						// the catch below and yields null.
						if (key.equals(cursor.getString(0))) {
							return cursor.getBlob(1);
						}
					} finally {
						cursor.close();
					}
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		db
				.execSQL("CREATE TABLE CacheItems(UID INTEGER PRIMARY KEY, Url TEXT, CreateTime BigInt, ExpireTime BigInt, Data Blob)");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// An upgrade drops every cached item instead of migrating it.
		db.execSQL("DROP TABLE IF EXISTS CacheItems");
		db
				.execSQL("CREATE TABLE CacheItems(UID INTEGER PRIMARY KEY, Url TEXT, CreateTime BigInt, ExpireTime BigInt, Data Blob)");
	}
}
