/*
 * Hosts the browser, with the map panel stacked above it in one frame. On a fresh start it loads
 * the home page; otherwise it restores the page and the voice-search settings. Page commands
 * arrive through the MapCallbacks methods and become intents, dialogs, map panel calls or a
 * recording. Sub-screens report back in onActivityResult, which mostly tells them apart by result
 * code. A single static finder supplies the location; it is started and stopped with the lifecycle
 * and the my-location setting, and other screens read it through getDeviceLocation.
 */
package com.prilaren.android.voicego;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.maps.MapActivity;
import com.prilaren.android.location.LocationFinder;
import com.prilaren.android.voicego.cloud.RecognizeController;
import com.prilaren.vogo.FeatureRecord;
import com.prilaren.vogo.VoGoInput;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The main screen: the browser, with the map panel over it while a place is shown. Pages reach
 * the phone through the MapCallbacks that the browser's clients call.
 */
public class VoiceGO extends MapActivity implements MapCallbacks {

	// runs while "my location" is on
	private static LocationFinder locationFinder;

	BrowserView browser;
	MapPanel mapPanel;
	/**
	 * Both lists are loaded from their files in onCreate; history grows through onPageTitle.
	 */
	private PageList history;
	private PageList bookmarks;
	// title of the page last entered into the history
	private String pageTitle;
	// url and domain of the last voiceSearch command
	private String voiceSearchUrl;
	private String voiceSearchDomain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppConfig.setFullscreen(this, AppPreferences.isFullscreen(this));
		history = new PageList(this, "history");
		bookmarks = new PageList(this, "bookmarks");
		// The static finder is replaced on each onCreate, so getDeviceLocation reads the newest
		// activity's finder. The finder is started only in onResume or when the setting is turned
		// on.
		locationFinder = new LocationFinder(getApplicationContext());

		FrameLayout frame = new FrameLayout(this);
		browser = new BrowserView(this, this);
		// Added after the browser, so the panel draws over it whenever it is visible.
		frame.addView(browser);
		mapPanel = new MapPanel(this);
		frame.addView(mapPanel);
		setContentView(frame);
		// The webview gets geolocation only while the my-location setting is on.
		browser.setGeolocationEnabled(AppPreferences.isMyLocationEnabled(this));

		if (savedInstanceState != null) {
			// When the activity is recreated, the saved page state is used instead of loading the
			// home page again.
			browser.restoreState(savedInstanceState);
			pageTitle = savedInstanceState.getString("page_title");
			voiceSearchUrl = savedInstanceState.getString("voice_search_url");
			voiceSearchDomain = savedInstanceState.getString("voice_search_domain");
		}
		else {
			browser.loadUrl(AppConfig.getInstance().getHomeUrl());
		}

		// Registration and the report run on a new thread, so their network calls stay off the UI
		// thread.
		new Thread(new StartupTask(getApplicationContext())).start();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		browser.saveState(outState);
		// These keys must match the ones that onCreate reads back.
		outState.putString("page_title", pageTitle);
		outState.putString("voice_search_url", voiceSearchUrl);
		outState.putString("voice_search_domain", voiceSearchDomain);
	}

	@Override
	protected void onResume() {
		super.onResume();
		browser.onForeground();
		if (AppPreferences.isMyLocationEnabled(this)) {
			// The finder starts only while the setting is on; onPause stops it again.
			locationFinder.start();
		}
		if (mapPanel.getVisibility() == View.VISIBLE) {
			// The map's tracking resumes only if the panel was showing; onPause stopped its
			// sensor.
			mapPanel.resumeTracking();
		}
	}

	@Override
	protected void onPause() {
		browser.onBackground();
		locationFinder.stop();
		mapPanel.stopSensor();
		super.onPause();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	public static Location getDeviceLocation() {
		// Null until onCreate has made the finder; after that, whatever the finder's getLocation
		// returns.
		return locationFinder != null ? locationFinder.getLocation() : null;
	}

	public Location getCurrentLocation() {
		return getDeviceLocation();
	}

	public String getCurrentUrl() {
		return browser.getUrl();
	}

	// the title of the current page
	public String getPageTitle() {
		return pageTitle;
	}

	PageList getHistory() {
		return history;
	}

	PageList getBookmarks() {
		return bookmarks;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// the balloon closes first, then the map panel, then the browser goes back
			if (mapPanel.getVisibility() == View.VISIBLE) {
				mapPanel.dismissBalloon();
				return true;
			}
			// With no history left, the key goes to the default handling, which finishes the
			// activity.
			if (browser.canGoBack()) {
				browser.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(R.string.menu_voice_search).setOnMenuItemClickListener(new VoiceGoActionMenuListener(this));
		menu.add(R.string.menu_start_recognition).setOnMenuItemClickListener(new SettingsMenuListener(this));
		menu.add(R.string.menu_stop_recognition).setOnMenuItemClickListener(new AboutMenuListener(this));
		menu.add(R.string.menu_cancel_recognition).setOnMenuItemClickListener(new ReloadMenuListener(this));
		menu.add(R.string.menu_history).setOnMenuItemClickListener(new MyListMenuListener(this));
		menu.add(R.string.menu_bookmarks).setOnMenuItemClickListener(new HistoryMenuListener(this));
		menu.add(R.string.menu_font_size).setOnMenuItemClickListener(new FontSizeMenuListener(this));
		// The two checkable items show the stored settings as they are when the menu is built.
		menu.add(R.string.menu_my_location).setCheckable(true).setChecked(AppPreferences.isMyLocationEnabled(this))
				.setOnMenuItemClickListener(new ToggleMenuItemListener(this));
		menu.add(R.string.menu_fullscreen).setCheckable(true).setChecked(AppPreferences.isFullscreen(this))
				.setOnMenuItemClickListener(new ToggleSecondMenuItemListener(this));
		menu.add(R.string.menu_help).setOnMenuItemClickListener(new HelpMenuListener(this));
		menu.add(R.string.menu_exit).setOnMenuItemClickListener(new ExitMenuListener(this));
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code that each screen sets. The request code is used only to tell
		// bookmarks, request code 5123, from history.
		switch (resultCode) {
		case 5121: // MyListActivity: the lists as edited, and the url of a clicked entry
			ArrayList titles = data.getStringArrayListExtra("title_array_list_of_my_list_activity");
			ArrayList urls = data.getStringArrayListExtra("url_array_list_of_my_list_activity");
			(requestCode == 5123 ? bookmarks : history).set(titles, urls);
			// A clicked entry is opened after the edited lists have been saved.
			if (data.getStringExtra("clicked_url_of_my_list_activity") != null) {
				browser.loadUrl(data.getStringExtra("clicked_url_of_my_list_activity"));
			}
			break;
		case 257: // VoGoInput: the text for the page's field
			// The recognised text goes to the field whose id invokeStt sent out as
			// "text_id_of_stt".
			browser.setTextField(data.getCharSequenceExtra(VoGoInput.resultAction), data.getStringExtra("text_id_of_stt"));
			break;
		case 1027: // SetFontSize
			// The size is read again from preferences, where the font size screen stored it.
			browser.setFontSize(AppPreferences.getWebviewFontSize(this));
			break;
		case 1026: // Directions: its link area hands back a url to open
			// Only a result that carries "directions_url" has any effect; otherwise nothing
			// changes.
			if (data != null && data.getStringExtra("directions_url") != null) {
				mapPanel.dismissBalloon();
				browser.loadUrl(data.getStringExtra("directions_url"));
			}
			break;
		default:
			// ItemListActivity: the picked entry of the nearby list
			if (ItemListActivity.selectedIndex >= 0 && MapPanel.nearbyItems != null
					&& ItemListActivity.selectedIndex < MapPanel.nearbyItems.size()) {
				mapPanel.selectedItem = (MapOverlayItem) MapPanel.nearbyItems.get(ItemListActivity.selectedIndex);
				ItemListActivity.selectedIndex = -1;
				mapPanel.centerOnSelected();
			}
			break;
		}
	}

	// voice search: the recording is uploaded with the url and domain, and the returned script runs in the page
	final void startRecognition() {
		// Without an earlier voiceSearch command, the current page url and the stt_domain string
		// are sent.
		String url = voiceSearchUrl != null ? voiceSearchUrl : browser.getUrl();
		String domain = voiceSearchDomain != null ? voiceSearchDomain : getString(R.string.stt_domain);
		// The url and domain are passed as a two-element array, url first.
		FeatureRecord.start(this, new RecognizeController(this, new ScriptResultCallback(browser)), 30, 128,
				new String[] { url, domain });
	}

	// ends the recording and sends it
	final void stopRecognition() {
		FeatureRecord.press(R.id.VoiceRecorderOK);
	}

	// drops the recording and its upload
	final void cancelRecognition() {
		FeatureRecord.stop();
	}

	final void handleActionMenu() {
		// A single menu action toggles recognition: while a recording runs, it ends and sends it;
		// otherwise it starts a new one.
		if (FeatureRecord.running) {
			stopRecognition();
		}
		else {
			startRecognition();
		}
	}

	/**
	 * Saves the setting, then applies it to the webview and the finder at once, so no restart is
	 * needed.
	 */
	final void setMyLocationEnabled(boolean enabled) {
		AppPreferences.setMyLocationEnabled(this, enabled);
		browser.setGeolocationEnabled(enabled);
		if (enabled) {
			locationFinder.start();
		}
		else {
			locationFinder.stop();
		}
	}

	/**
	 * Stored for the next onCreate and applied to the window now.
	 */
	final void setFullscreen(boolean enabled) {
		AppPreferences.setFullscreen(this, enabled);
		AppConfig.setFullscreen(this, enabled);
	}

	// ----------------------------------------------------------------------
	// MapCallbacks: the page commands
	// ----------------------------------------------------------------------

	public void dial(String number) {
		// A null number opens the dialer with an empty tel: uri. ACTION_DIAL only shows the
		// number; the user still places the call.
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (number != null ? number : ""))));
	}

	public void saveContact(String name, String phone, String postal, String email) {
		// The contacts insert screen opens filled with the four values, for the user to confirm.
		Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION, ContactsContract.Contacts.CONTENT_URI);
		intent.putExtra(ContactsContract.Intents.Insert.NAME, name).putExtra(ContactsContract.Intents.Insert.PHONE, phone)
				.putExtra(ContactsContract.Intents.Insert.POSTAL, postal).putExtra(ContactsContract.Intents.Insert.EMAIL, email);
		startActivity(intent);
	}

	public void playAudio(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "audio/*"));
	}

	public void execFile(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public void sendSms(String number, String body) {
		// sms_body is the extra that messaging apps read as the prefilled text.
		startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (number != null ? number : ""))).putExtra("sms_body", body));
	}

	public void sendMail(String to, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
		// EXTRA_EMAIL takes an array, so the single address is wrapped; a null address gives an
		// array holding null.
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to }).putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, body);
		startActivity(intent);
	}

	public void pickDate(String dateId, String yearId, String monthId, String dayId) {
		Calendar now = Calendar.getInstance();
		// The dialog opens on today's date. Calendar counts months from 0, as the picker does, so
		// no shift is needed here; DateFieldsListener adds one later.
		new DatePickerDialog(this, new DateFieldsListener(browser, dateId, yearId, monthId, dayId), now.get(Calendar.YEAR),
				now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
	}

	public void pickTime(String timeId, String hourId, String minuteId) {
		Calendar now = Calendar.getInstance();
		// Opens on the current time, with true choosing the 24-hour view.
		new TimePickerDialog(this, new TimeFieldsListener(browser, timeId, hourId, minuteId), now.get(Calendar.HOUR_OF_DAY),
				now.get(Calendar.MINUTE), true).show();
	}

	public void showMap(String title, String center, String markers, String location, String zoom, String commandUrl) {
		mapPanel.showPlace(title, center, markers, location, zoom, commandUrl);
	}

	public void voiceSearch(String url, String domain) {
		// Both values are kept and saved with the instance state, so later searches started from
		// the menu reuse this url and domain.
		voiceSearchUrl = url;
		voiceSearchDomain = domain;
		startRecognition();
	}

	public void openMarket(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public void openYoutube(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public void goHome() {
		browser.loadUrl(AppConfig.getInstance().getHomeUrl());
	}

	public void viewMjpeg(String url, String title) {
		startActivity(new Intent(this, MjpegActivity.class).putExtra("url", url).putExtra("title", title));
	}

	public void onPageTitle(String url, String title) {
		// getPageTitle returns this title from now on; history.add puts the url on top and
		// rewrites the history file.
		pageTitle = title;
		history.add(url, title);
	}

	public void invokeStt(String id, String domain, String uid, String text) {
		Intent intent = new Intent(this, VoGoInput.class);
		intent.putExtra("text_id_of_stt", id).putExtra("original_text_in_form", text)
				.putExtra("recognize_domain_of_stt", domain).putExtra("user_id_of_stt", uid);
		// onActivityResult handles the answer under result code 257 and puts the text into the
		// field with this id.
		startActivityForResult(intent, 257);
	}
}
