/*
 * Reads and writes single keys of the private "voicego" preferences file. Each getter has its own
 * default, so a key that was never written reads as that default: car routing, font size 16, no
 * fullscreen, and images and my-location on. Every setter commits synchronously before it returns,
 * so a read right after it sees the new value.
 */
package com.prilaren.android.voicego;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings and the device uid, kept in the app's shared preferences.
 */
public final class AppPreferences {

	private AppPreferences() {
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("voicego", Context.MODE_PRIVATE);
	}

	/**
	 * AppConfig puts this value in the uid cookie; until setDeviceUid has stored a uid, the fixed
	 * default string is returned.
	 */
	public static String getDeviceUid(Context context) {
		return preferences(context).getString("device_uid", "this_is_an_invalid_uid");
	}

	public static void setDeviceUid(Context context, String uid) {
		preferences(context).edit().putString("device_uid", uid).commit();
	}

	// the view id of the chosen directions_by_* button
	public static int getDirectionsRoutingType(Context context) {
		return preferences(context).getInt("routing_type", R.id.directions_by_car);
	}

	/**
	 * MenuBuilder writes the clicked view's id here, so what is stored is a view id, not a route
	 * name.
	 */
	public static void setDirectionsRoutingType(Context context, int viewId) {
		preferences(context).edit().putInt("routing_type", viewId).commit();
	}

	/**
	 * VoiceGO applies this size to the browser when the font size screen returns with result 1027.
	 */
	public static int getWebviewFontSize(Context context) {
		return preferences(context).getInt("font_size", 16);
	}

	public static void setWebviewFontSize(Context context, int size) {
		preferences(context).edit().putInt("font_size", size).commit();
	}

	public static boolean isFullscreen(Context context) {
		return preferences(context).getBoolean("fullscreen", false);
	}

	public static void setFullscreen(Context context, boolean fullscreen) {
		preferences(context).edit().putBoolean("fullscreen", fullscreen).commit();
	}

	public static boolean isImageShown(Context context) {
		return preferences(context).getBoolean("image_shown", true);
	}

	public static boolean isMyLocationEnabled(Context context) {
		return preferences(context).getBoolean("my_location", true);
	}

	public static void setMyLocationEnabled(Context context, boolean enabled) {
		preferences(context).edit().putBoolean("my_location", enabled).commit();
	}
}
