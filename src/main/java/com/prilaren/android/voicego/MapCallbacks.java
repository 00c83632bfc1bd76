package com.prilaren.android.voicego;

import android.location.Location;

/**
 * What the browser's page commands ask of the main activity.
 */
interface MapCallbacks {

	// cybAI:dial
	void showTitle(String number);

	// cybAI:saveContact
	void updateQuad(String name, String phone, String postal, String email);

	// cybAI:playAudio
	void removeItem(String url);

	// cybAI:execFile
	void showStatus(String url);

	// cybAI:sendSMS
	void showPair(String number, String body);

	// cybAI:sendMail
	void showTriple(String to, String subject, String body);

	// cybAI:pickDate
	void showQuad(String dateId, String yearId, String monthId, String dayId);

	// cybAI:pickTime
	void updateTriple(String timeId, String hourId, String minuteId);

	// cybAI:mapView
	void showSextuple(String title, String center, String markers, String location, String zoom, String commandUrl);

	// cybAI:voiceSearch
	void updatePair(String url, String domain);

	// cybAI:market
	void showHint(String url);

	// cybAI:youtube
	void showError(String url);

	// cybAI:home
	void clearResults();

	// cybAI:mjpeg
	void showHintPair(String url, String title);

	// a page entered the history and its title arrived
	void showTitlePair(String url, String title);

	// the page's speech field asks for the speech-to-text screen
	void showTitleQuad(String id, String domain, String uid, String text);

	Location getCurrentLocation();
}
