/*
 * Derives every server address from one base url, read once when the singleton is first built,
 * with a trailing slash cut so that each path joins with a single slash. The other getters build
 * the query parameters and the user agent from fixed platform and version strings, and build the
 * uid cookie from the stored device uid. Two static helpers touch the display: the density scaled
 * by 1024, and the window's fullscreen flag.
 */
package com.prilaren.android.voicego;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.WindowManager;

/**
 * Where the app's servers are and how the app names itself to them. Every server URL hangs off
 * one setting, the servers' base URL (system property voicego.server).
 */
public final class AppConfig {

	private static AppConfig instance;

	private final String serverUrl;

	private AppConfig() {
		String url = System.getProperty("voicego.server", "http://localhost:8080");
		serverUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}

	/**
	 * Synchronized so that two threads calling at once cannot each build their own instance.
	 */
	public static synchronized AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}

	public final String getHomeUrl() {
		return serverUrl + "/";
	}

	// the recognition stream of the speech-to-text screen
	public final String getHttpServerUrl() {
		return serverUrl + "/stt";
	}

	// the voice search upload
	public final String getCvsUrl() {
		return serverUrl + "/cvs";
	}

	public final String getRegisterUrl() {
		return serverUrl + "/register";
	}

	public final String getTrafficUrl() {
		return serverUrl + "/traffic";
	}

	// the maps key is a setting of its own; none ships with the app
	public final String getApiKey() {
		return System.getProperty("voicego.mapsKey", "");
	}

	public final String getAboutText() {
		return getVersionName();
	}

	public final String getPartnerParam() {
		return "partner=" + System.getProperty("voicego.partner", "prilaren");
	}

	/**
	 * The context is not used, so every call returns the same string.
	 */
	public final String getUserAgent(Context context) {
		return "VoiceGO!/" + getVersionName() + " (" + getPlatform() + ")";
	}

	public static String getPlatform() {
		return "Android";
	}

	public static String getPlatformParam() {
		return "platform=" + getPlatform();
	}

	public static String getVersionName() {
		return "1.0";
	}

	public static String getVersionParam() {
		return "version=" + getVersionName();
	}

	public static String getUserId(Context context) {
		return AppPreferences.getDeviceUid(context);
	}

	public static String getUidCookie(Context context) {
		return "uid=" + getUserId(context);
	}

	// the display density in 1024ths
	public static int getScaledPixels() {
		// A density of 1.5 gives 1536 and 0.75 gives 768; the cast drops any fraction.
		return (int) (Resources.getSystem().getDisplayMetrics().density * 1024);
	}

	/**
	 * VoiceGO calls this in onCreate with the stored setting, and again whenever the menu toggles
	 * fullscreen.
	 */
	public static void setFullscreen(Activity activity, boolean fullscreen) {
		if (fullscreen) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		else {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
}
