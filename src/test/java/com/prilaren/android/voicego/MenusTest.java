/*
 * Drives VoiceGO's options menu and the screens it opens, such as exit, font size, help, history,
 * bookmarks, my location, full screen and voice search. A menu item is clicked, the started Intent
 * is caught, and the target activity is built from that Intent. Its result is then handed back
 * with receiveResult. This last step is needed because Robolectric does not return results between
 * activities by itself. Dialogs are answered through their buttons, followed by idling the main
 * looper.
 */
package com.prilaren.android.voicego;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.prilaren.vogo.FeatureRecord;

import java.net.URI;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The options menu and the screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {

	private VoiceGO activity;

	@Before
	public void setUp() {
		// setup() runs create, start and resume, so the browser and the menu are ready.
		activity = Robolectric.buildActivity(VoiceGO.class).setup().get();
	}

	private MenuItem menu(int title) {
		// A new RoboMenu is filled on each call. Items are matched by their shown title, so a
		// renamed string breaks the lookup.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(activity.getString(title))) {
				return menu.getItem(i);
			}
		}
		throw new AssertionError("no item " + activity.getString(title));
	}

	private Intent click(int title) {
		((RoboMenuItem) menu(title)).click();
		// This gives null when the click started no activity, as with exit or the toggles.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void confirm(Dialog dialog) {
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Button clicks post their work to the main looper, so it has to be idled before
		// asserting.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void exitLeavesAfterItIsConfirmed() {
		click(R.string.menu_exit);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
		click(R.string.menu_exit);
		confirm(ShadowDialog.getLatestDialog());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void fontSizeIsPreviewedAndTakenOnlyWhenConfirmed() {
		Intent intent = click(R.string.menu_font_size);
		SetFontSize screen = Robolectric.buildActivity(SetFontSize.class, intent).setup().get();
		SeekBar bar = (SeekBar) screen.findViewById(R.id.fontsize_seekbar);
		WebView preview = (WebView) screen.findViewById(R.id.sample_text);
		// The bar shows 8 for the stored size 16, and the asserts follow size = progress + 8. So
		// 12 previews at 20, and 14 saves 22.
		assertEquals(8, bar.getProgress());
		bar.setProgress(12);
		assertEquals(20, preview.getSettings().getDefaultFontSize());
		screen.findViewById(R.id.fontsize_cancel).performClick();
		// Cancel leaves the stored size unchanged, even though the preview showed 20.
		assertEquals(16, AppPreferences.getWebviewFontSize(activity));

		screen = Robolectric.buildActivity(SetFontSize.class, intent).setup().get();
		((SeekBar) screen.findViewById(R.id.fontsize_seekbar)).setProgress(14);
		screen.findViewById(R.id.fontsize_confirm).performClick();
		assertEquals(22, AppPreferences.getWebviewFontSize(activity));
		// The browser only picks up the new size once the result reaches VoiceGO.
		shadowOf(activity).receiveResult(intent, shadowOf(screen).getResultCode(), null);
		assertEquals(22, activity.browser.webView.getSettings().getDefaultFontSize());
	}

	@Test
	public void helpShowsTheVersionAndItsLinksOpenTheOtherPages() throws Exception {
		Help help = Robolectric.buildActivity(Help.class, click(R.string.menu_help)).setup().get();
		// The help page's WebView is the first child of the content view.
		WebView page = (WebView) ((android.view.ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
		ShadowWebView web = shadowOf(page);
		// loadData's text is read back encoded, so it is decoded before searching.
		assertTrue(URLDecoder.decode(web.getLastLoadData().data).contains("Version " + AppConfig.getVersionName()));
		web.getWebViewClient().shouldOverrideUrlLoading(page, link(web));
		assertTrue(URLDecoder.decode(web.getLastLoadData().data).contains("Speaking to the browser"));
		// Following the second page's link returns to the first page, which shows the version
		// again.
		web.getWebViewClient().shouldOverrideUrlLoading(page, link(web));
		assertTrue(URLDecoder.decode(web.getLastLoadData().data).contains("Version " + AppConfig.getVersionName()));
	}

	// the shown page's link as a WebView hands it over: a page loaded as data has no base for a
	// relative one
	private static String link(ShadowWebView web) {
		// The data is decoded before matching so that the href's quotes are literal.
		Matcher href = Pattern.compile("href=\"([^\"]*)\"").matcher(URLDecoder.decode(web.getLastLoadData().data));
		assertTrue(href.find());
		assertTrue(URI.create(href.group(1)).isAbsolute());
		return href.group(1);
	}

	@Test
	public void historyAndBookmarksOpenDeleteClearSaveAndSurviveARestart() {
		// Two titled visits fill the history with One and Two.
		activity.onPageTitle("http://a/1", "One");
		activity.onPageTitle("http://a/2", "Two");
		// The current page becomes /2, which the bookmark button saves.
		activity.browser.loadUrl("http://a/2");

		// bookmarks: save the current page
		Intent intent = click(R.string.menu_bookmarks);
		MyListActivity list = Robolectric.buildActivity(MyListActivity.class, intent).setup().get();
		list.findViewById(R.id.my_list_activity_bookmark_button).performClick();
		assertEquals(1, list.adapter.getCount());
		list.finish();
		// The bookmark only reaches VoiceGO's list once the result is delivered.
		shadowOf(activity).receiveResult(intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertEquals("http://a/2", activity.getBookmarks().getUrls().get(0));

		// history: delete one after confirming, then open the other
		intent = click(R.string.menu_history);
		list = Robolectric.buildActivity(MyListActivity.class, intent).setup().get();
		ListView rows = list.getListView();
		// Rows only exist after populateItems, so a row's icon can be found.
		shadowOf(rows).populateItems();
		// The icon asks before deleting. The count drops to 1 only after confirming.
		rows.getChildAt(0).findViewById(R.id.my_list_activity_item_icon).performClick();
		confirm(ShadowDialog.getLatestDialog());
		assertEquals(1, list.adapter.getCount());
		shadowOf(rows).performItemClick(0);
		shadowOf(activity).receiveResult(intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertEquals("http://a/1", shadowOf(activity.browser.webView).getLastLoadedUrl());
		assertEquals(1, activity.getHistory().getUrls().size());

		// both lists come back after a restart
		VoiceGO again = Robolectric.buildActivity(VoiceGO.class).setup().get();
		assertEquals("One", again.getHistory().getTitles().get(0));
		assertEquals("http://a/2", again.getBookmarks().getUrls().get(0));

		// clear all, after confirming
		intent = click(R.string.menu_history);
		list = Robolectric.buildActivity(MyListActivity.class, intent).setup().get();
		// A null item reaches the clear-all path, which needs nothing from the item itself.
		list.onOptionsItemSelected(null);
		confirm(ShadowDialog.getLatestDialog());
		assertEquals(0, list.adapter.getCount());
	}

	@Test
	public void myLocationAndFullScreenToggle() {
		MenuItem location = menu(R.string.menu_my_location);
		// My location starts checked. Clicking turns the preference off, after which no location
		// is given.
		assertTrue(location.isChecked());
		((RoboMenuItem) location).click();
		assertFalse(AppPreferences.isMyLocationEnabled(activity));
		assertNull(activity.getCurrentLocation());

		((RoboMenuItem) menu(R.string.menu_fullscreen)).click();
		assertTrue(AppPreferences.isFullscreen(activity));
		// The full-screen toggle sets the preference and the window flag together, and a second
		// click clears the flag.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		((RoboMenuItem) menu(R.string.menu_fullscreen)).click();
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Test
	public void recognitionItemsStartAndCancelTheVoiceSearch() {
		click(R.string.menu_voice_search);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Voice search shows a dialog and sets FeatureRecord.running. Cancelling closes the dialog
		// once the looper runs.
		assertTrue(dialog.isShowing());
		assertTrue(FeatureRecord.running);
		click(R.string.menu_cancel_recognition);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}
}
