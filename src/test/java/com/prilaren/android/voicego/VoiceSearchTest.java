/*
 * Each test starts the TestSupport server, sets VoiceGO up fully and loads the server's root page
 * in its browser. One test drives the page's speech field through jsBridge into VoGoInput and
 * hands the result back by hand. The others feed ShadowAudioRecord a ToneSource, then check the
 * upload to /cvs, the script that lands in the WebView, and the dialog or toast. lastScript reads
 * the WebView's last loaded URL, which is where javascript: URLs passed to the browser show up.
 */
package com.prilaren.android.voicego;

import static com.prilaren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import appserver.AppServer;

import com.prilaren.TestSupport;
import com.prilaren.ToneSource;
import com.prilaren.vogo.VoGoInput;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The page's speech field and the voice search.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceSearchTest {

	private AppServer server;
	private VoiceGO activity;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
		activity = Robolectric.buildActivity(VoiceGO.class).setup().get();
		activity.browser.loadUrl(server.url() + "/");
	}

	/**
	 * Builds a fresh RoboMenu through onCreateOptionsMenu and clicks every item whose title equals
	 * the string behind the given resource id; if no title matches, nothing is clicked.
	 */
	private void clickMenu(int title) {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getTitle().toString().equals(activity.getString(title))) {
				((RoboMenuItem) item).click();
			}
		}
	}

	private String lastScript() {
		return shadowOf(activity.browser.webView).getLastLoadedUrl();
	}

	@Test
	public void thePagesSpeechFieldOpensTheSpeechScreenAndTakesItsText() {
		// The four bridge arguments come back as the intent extras checked below: field id,
		// recognition domain, user id and the field's current text.
		activity.browser.jsBridge.invokeStt("q", "general", "u42", "hello");
		Intent opened = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("q", opened.getStringExtra("text_id_of_stt"));
		assertEquals("hello", opened.getStringExtra("original_text_in_form"));
		assertEquals("general", opened.getStringExtra("recognize_domain_of_stt"));
		assertEquals("u42", opened.getStringExtra("user_id_of_stt"));

		VoGoInput input = Robolectric.buildActivity(VoGoInput.class, opened).setup().get();
		input.findViewById(R.id.out_btn).performClick();
		// The two activities are built separately, so VoGoInput's result code and intent are
		// delivered to VoiceGO explicitly.
		shadowOf(activity).receiveResult(opened, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
		assertEquals("javascript:(function () { document.getElementById('q').value='hello';})()", lastScript());
	}

	@Test
	public void voiceSearchUploadsTheRecordingAndRunsTheReturnedScript() throws Exception {
		ShadowAudioRecord.setSource(new ToneSource(8000));
		// The count is read first so the check below asks for exactly one more /cvs hit, whatever
		// the server served before.
		int uploads = server.hits("/cvs");
		// The url parameter is percent-encoded; the expected script carries it decoded, as /search
		// after the server URL, with domain=music kept at the end.
		new BrowserWebViewClient(activity.browser).shouldOverrideUrlLoading(activity.browser.webView,
				"cybAI:voiceSearch?url=%2Fsearch&domain=music");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Polls because recording and upload run off the main thread; the dialog must be gone once
		// the script has arrived.
		assertTrue(waitFor(() -> lastScript().contains("window.location.href=")));
		assertEquals(uploads + 1, server.hits("/cvs"));
		assertTrue(lastScript().contains("'" + server.url() + "/search?q="));
		assertTrue(lastScript().contains("&domain=music'"));
		assertTrue(!dialog.isShowing());
	}

	@Test
	public void anErrorReplyShowsItsMessage() throws Exception {
		// Recording is started and stopped from the options menu half a second apart; the upload
		// still has a non-empty body, and the reply is shown as the toast "No speech was
		// received".
		ShadowAudioRecord.setSource(new ToneSource(0));
		clickMenu(R.string.menu_start_recognition);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		Thread.sleep(500);
		clickMenu(R.string.menu_stop_recognition);
		assertTrue(waitFor(() -> "No speech was received".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(server.lastBody("/cvs").length > 0);
	}
}
