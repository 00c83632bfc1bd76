/*
 * Sends page commands to the browser the way a page would. It calls the WebViewClient with command
 * URLs and calls the JsBridge and WebChromeClient directly. It then checks the Intent started, the
 * script loaded back into the WebView, or the dialog shown. setUp loads PAGE first, so relative
 * URLs in commands resolve against its folder. A command asserts that the client took the URL and
 * returns the next started Intent.
 */
package com.prilaren.android.voicego;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.ContactsContract;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * What a page asks of the phone, through the browser's clients and its JavaScript bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class PageCommandsTest {

	/**
	 * The page sits in /dir/, so "other.html" resolves there and "/a.mp3" resolves to the host's
	 * root.
	 */
	private static final String PAGE = "http://127.0.0.1:18080/dir/page.html";

	private VoiceGO activity;
	private ShadowWebView web;
	private WebViewClient client;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(VoiceGO.class).setup().get();
		web = shadowOf(activity.browser.webView);
		client = web.getWebViewClient();
		activity.browser.loadUrl(PAGE);
	}

	private Intent command(String url) {
		// A true result means the client handled the URL and the WebView will not load it.
		assertTrue(client.shouldOverrideUrlLoading(activity.browser.webView, url));
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void commandsStartThePhonesApplications() {
		Intent dial = command("cybAI:dial?tel=0912345678&name=Ann");
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The tel parameter becomes the dial URI. The name is not part of its data.
		assertEquals("tel:0912345678", dial.getDataString());
		// the WebView gives the scheme in lower case
		assertEquals("tel:0912", command("cybai:dial?tel=0912").getDataString());

		// "+" becomes a space and %40 becomes '@' before the values fill the contact extras.
		Intent contact = command("cybAI:saveContact?fname=Ann+Lee&tel=02-123&addr=Taipei&mail=ann%40x.tw");
		assertEquals(ContactsContract.Intents.Insert.ACTION, contact.getAction());
		assertEquals("Ann Lee", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
		assertEquals("02-123", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
		assertEquals("Taipei", contact.getStringExtra(ContactsContract.Intents.Insert.POSTAL));
		assertEquals("ann@x.tw", contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL));

		assertEquals("http://127.0.0.1:18080/dir/other.html", command("cybAI:openBrowser?url=other.html").getDataString());
		// %2F decodes to '/', so the url resolves from the host's root and not from /dir/.
		Intent audio = command("cybAI:playAudio?url=%2Fa.mp3");
		assertEquals(Intent.ACTION_VIEW, audio.getAction());
		assertEquals("audio/*", audio.getType());
		assertEquals("http://127.0.0.1:18080/a.mp3", audio.getDataString());
		assertEquals("http://127.0.0.1:18080/dir/f.apk", command("cybAI:execFile?url=f.apk").getDataString());

		Intent sms = command("cybAI:sendSMS?tel=0912&body=hi+there");
		// The number goes into an smsto: URI and the body into the sms_body extra.
		assertEquals("smsto:0912", sms.getDataString());
		assertEquals("hi there", sms.getStringExtra("sms_body"));

		Intent mail = command("cybAI:sendMail?to=a%40b.tw&subject=S&body=B");
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The address is passed as a one-element array, as EXTRA_EMAIL expects.
		assertEquals("a@b.tw", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("S", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("B", mail.getStringExtra(Intent.EXTRA_TEXT));

		// The url parameter is decoded and used as the Intent's data. msg does not appear in it.
		assertEquals("market://details?id=x", command("cybAI:market?url=market%3A%2F%2Fdetails%3Fid%3Dx&msg=m").getDataString());
		assertEquals("http://youtu.be/v", command("cybAI:youtube?url=http%3A%2F%2Fyoutu.be%2Fv").getDataString());
	}

	@Test
	public void commandsOpenTheAppsScreensAndPages() {
		Intent mjpeg = command("cybAI:mjpeg?url=http%3A%2F%2Fcam%2Fs&title=Cam");
		// mjpeg starts the app's own MjpegActivity and passes url and title as extras.
		assertEquals(MjpegActivity.class.getName(), mjpeg.getComponent().getClassName());
		assertEquals("http://cam/s", mjpeg.getStringExtra("url"));
		assertEquals("Cam", mjpeg.getStringExtra("title"));

		command("cybAI:viewImage?url=img.png");
		// viewImage loads the image into the same WebView and starts no activity.
		assertEquals("http://127.0.0.1:18080/dir/img.png", web.getLastLoadedUrl());
		command("cybAI:home");
		assertEquals(AppConfig.getInstance().getHomeUrl(), web.getLastLoadedUrl());

		command("cybAI:mapView?title=Here&center=25.04%2C121.51");
		assertEquals(View.VISIBLE, activity.mapPanel.getVisibility());

		activity.browser.loadUrl(PAGE);
		command("cybAI:speech?text_id=q&domain=general");
		// An absent third parameter reaches the script as the string 'null'.
		assertTrue(web.getLastLoadedUrl().contains("window.cybAI.invokeStt('q', 'general', 'null', value)"));
		// quotes in the parameters stay inside the script's strings, and '%' outlives the URL's decoding
		command("cybAI:speech?text_id=q&domain=it%27s+100%25");
		// it%27s+100%25 decodes to "it's 100%". The quote is escaped with a backslash, and '%' is
		// re-encoded as %25 so that loading the javascript: URL does not decode it.
		assertTrue(web.getLastLoadedUrl().contains("window.cybAI.invokeStt('q', 'it\\'s 100%25', 'null', value)"));
	}

	@Test
	public void pickersFillThePagesFields() {
		command("cybAI:pickDate?date_id=d&year_id=y&month_id=m&day_id=dd");
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months count from 0, so month 2 is written to the page as '3'.
		date.updateDate(2011, 2, 4);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The whole date goes to date_id, and each part goes to its own field. No number is
		// zero-padded.
		assertEquals("javascript:(function () { document.getElementById('d').value='2011-3-4';document.getElementById('y').value='2011';"
				+ "document.getElementById('m').value='3';document.getElementById('dd').value='4';})()", web.getLastLoadedUrl());

		command("cybAI:pickTime?time_id=t&min_id=mm");
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(9, 5);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Hour 9 and minute 5 are written as '9:5', without padding.
		assertEquals("javascript:(function () { document.getElementById('t').value='9:5';document.getElementById('mm').value='5';})()",
				web.getLastLoadedUrl());
	}

	@Test
	public void networkUrlsLoadAsUsualAndIncompleteCommandsDoNoHarm() {
		// Only http stays with the WebView. mailto and commands missing their parameters are all
		// taken by the client. The two null checks show that none of them started an activity or
		// opened a dialog.
		assertFalse(client.shouldOverrideUrlLoading(activity.browser.webView, "http://x/y"));
		assertTrue(client.shouldOverrideUrlLoading(activity.browser.webView, "mailto:a@b"));
		assertTrue(client.shouldOverrideUrlLoading(activity.browser.webView, "cybAI:openBrowser"));
		assertTrue(client.shouldOverrideUrlLoading(activity.browser.webView, "cybAI:voiceSearch?url=x"));
		assertTrue(client.shouldOverrideUrlLoading(activity.browser.webView, "cybAI:mjpeg"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void aFailedPageShowsTheErrorPage() {
		// The error page is loaded with the asset folder as its base, so its relative resources
		// resolve there.
		client.onReceivedError(activity.browser.webView, -2, "unreachable", "http://nowhere/");
		assertTrue(web.getLastLoadDataWithBaseURL().data.contains("Cannot open the page"));
		assertEquals("file:///android_asset/", web.getLastLoadDataWithBaseURL().baseUrl);
	}

	@Test
	public void theBridgeGivesThePositionOrItsError() {
		LocationManager manager = (LocationManager) activity.getSystemService(LocationManager.class);
		JsBridge bridge = activity.browser.jsBridge;
		// Without a fix the page's failure callback gets code 2, POSITION_UNAVAILABLE.
		bridge.getCurrentPosition("ok", "fail");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The reply is a script calling the page's function with a position or error object.
		assertTrue(web.getLastLoadedUrl().contains("(fail) ({\"code\":2, \"message\":\"POSITION_UNAVAILABLE\"})"));

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(25.5);
		fix.setLongitude(121.25);
		// A simulated GPS fix makes the next request answer the success callback with its
		// coordinates.
		shadowOf(manager).simulateLocation(fix);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		bridge.getCurrentPosition("ok", "fail");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(web.getLastLoadedUrl().contains("(ok) ({\"coords\" : {\"latitude\" :25.5,\"longitude\":121.25,"));

		activity.setMyLocationEnabled(false);
		// With my location off, the answer is code 1, PERMISSION_DENIED, even though a fix exists.
		bridge.getCurrentPosition("ok", "fail");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(web.getLastLoadedUrl().contains("(fail) ({\"code\":1, \"message\":\"PERMISSION_DENIED\"})"));
	}

	@Test
	public void aSiteLearnsThePositionOnlyWhenTheUserAllowsIt() {
		StringBuffer answers = new StringBuffer();
		// The callback records each answer with its origin, so the order of decisions can be
		// checked.
		GeolocationPermissions.Callback callback = (origin, allow, retain) -> answers.append(origin).append(allow ? " yes;" : " no;");
		web.getWebChromeClient().onGeolocationPermissionsShowPrompt("http://site", callback);
		// No answer is given until the user presses a button.
		assertEquals("", answers.toString());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		web.getWebChromeClient().onGeolocationPermissionsShowPrompt("http://site", callback);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Deny comes first and allow second, each for the same origin.
		assertEquals("http://site no;http://site yes;", answers.toString());
	}

	@Test
	public void aViewportThatForbidsScalingTurnsZoomOff() {
		JsBridge bridge = activity.browser.jsBridge;
		// user-scalable=no turns zoom off, but only once notifyMetaAddFinished applies the
		// collected entries.
		bridge.addMetaEntry("viewport", "width=device-width,user-scalable=no");
		bridge.notifyMetaAddFinished();
		assertFalse(activity.browser.webView.getSettings().supportZoom());
		// Clearing the entries and applying again turns zoom back on.
		bridge.clearMetaEntries();
		bridge.notifyMetaAddFinished();
		assertTrue(activity.browser.webView.getSettings().supportZoom());
	}

	@Test
	public void thePageHearsWhenTheAppGoesToTheBackgroundAndBack() {
		Robolectric.buildActivity(VoiceGO.class).setup().pause();
		// Pausing loads a script calling the page's onbackground(), and resuming calls
		// onforeground().
		activity.onPause();
		assertEquals("javascript:(function () { onbackground(); })()", web.getLastLoadedUrl());
		activity.onResume();
		assertEquals("javascript:(function () { onforeground(); })()", web.getLastLoadedUrl());
	}

	@Test
	public void aPageTitleEntersTheHistory() {
		// The visited URL enters the history first, and the title fills it in afterwards.
		client.doUpdateVisitedHistory(activity.browser.webView, PAGE, false);
		// the title as the WebView gives it
		String title = activity.browser.webView.getTitle();
		// The title saved is the WebView's own title, not the "A page" argument, as the next
		// asserts show.
		web.getWebChromeClient().onReceivedTitle(activity.browser.webView, "A page");
		assertEquals(title, activity.getPageTitle());
		assertEquals(PAGE, activity.getHistory().getUrls().get(0));
		assertEquals(title, activity.getHistory().getTitles().get(0));
	}
}
