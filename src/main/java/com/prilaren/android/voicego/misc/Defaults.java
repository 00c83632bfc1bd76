package com.prilaren.android.voicego.misc;

/**
 * Texts the app shows that are not taken from resources.
 */
public final class Defaults {

	// shown in a balloon whose marker has neither title nor snippet
	public static final String NO_TITLE = "(no title)";

	// title of the marker at the current location
	public static final String CURRENT_LOCATION_TITLE = "You are here";

	public static final String clearMessagePrefix = "Clear all ";
	public static final String clearMessageSubject = "entries";

	public static final String deleteMessagePrefix = "Delete";

	public static final String exitMessagePrefix = "Leave";
	public static final String exitMessageSubject = "VoiceGO!?";

	private Defaults() {
	}
}
