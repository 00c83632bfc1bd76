/*
 * Lists the actions the browser can ask of its host, one for each page command named in the
 * comments, plus two page notices and a query for the position. VoiceGO is the implementation
 * shown; it turns most commands into intents or dialogs and sends map commands to its map panel.
 */
package com.prilaren.android.voicego;

import android.location.Location;

/**
 * What the browser's page commands ask of the main activity.
 */
interface MapCallbacks {

	// cybAI:dial
	void dial(String number);

	// cybAI:saveContact
	void saveContact(String name, String phone, String postal, String email);

	// cybAI:playAudio
	void playAudio(String url);

	// cybAI:execFile
	void execFile(String url);

	// cybAI:sendSMS
	void sendSms(String number, String body);

	// cybAI:sendMail
	void sendMail(String to, String subject, String body);

	// cybAI:pickDate
	void pickDate(String dateId, String yearId, String monthId, String dayId);

	// cybAI:pickTime
	void pickTime(String timeId, String hourId, String minuteId);

	// cybAI:mapView
	void showMap(String title, String center, String markers, String location, String zoom, String commandUrl);

	// cybAI:voiceSearch
	void voiceSearch(String url, String domain);

	// cybAI:market
	void openMarket(String url);

	// cybAI:youtube
	void openYoutube(String url);

	// cybAI:home
	void goHome();

	// cybAI:mjpeg
	void viewMjpeg(String url, String title);

	// a page entered the history and its title arrived
	void onPageTitle(String url, String title);

	// the page's speech field asks for the speech-to-text screen
	void invokeStt(String id, String domain, String uid, String text);

	/**
	 * VoiceGO answers with getDeviceLocation, so the result is null until its finder exists.
	 */
	Location getCurrentLocation();
}
