/*
 * Wraps a WebView and an overlaid progress spinner into one view that the activity drives: it
 * navigates, saves and restores state, fills form fields and runs scripts by loading javascript:
 * URLs. The constructor wires the page to the rest of the program. BrowserWebViewClient intercepts
 * cybAI URLs and load errors, a chrome client tracks progress and titles, and JsBridge is exposed
 * to page scripts as cybAI. Those collaborators reach back through the package-private fields, and
 * page-driven actions end up at the MapCallbacks listener.
 */
package com.prilaren.android.voicego;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.prilaren.android.voicego.misc.HighLevelSdk_5;

import java.util.Hashtable;

public final class BrowserView
	extends FrameLayout {
	
	// set when an http page enters the history; the next received title is then reported
	boolean titlePending;
	Activity activity;
	WebView webView;
	JsBridge jsBridge;
	ProgressBar progressBar;
	
	/**
	 * Receiver of page-driven actions such as dialing, maps and speech input; it is assigned at
	 * the end of the constructor, so it is still null while the constructor runs.
	 */
	MapCallbacks listener;

	public BrowserView(Activity activity, MapCallbacks listener) {
		super(activity);
		
		webView = new WebView(activity);
		
		webView.setLayoutParams(
			new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 
				ViewGroup.LayoutParams.FILL_PARENT
			)
		);
		
		addView(webView);
		
		// Initial font size and image loading come from stored preferences; setFontSize can change
		// the size later.
		int fontSize = AppPreferences.getWebviewFontSize(activity);
		boolean imageLoadingEnabled = AppPreferences.isImageShown(activity);
		
		WebSettings settings = webView.getSettings();
		settings.setDefaultFontSize(fontSize);
		settings.setTextSize(WebSettings.TextSize.NORMAL);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setLoadsImagesAutomatically(imageLoadingEnabled);
		
		// The app's own token is appended after the platform user agent with one space between
		// them; replaceUserAgentPart relies on this layout.
		String userAgent = settings.getUserAgentString();
		userAgent += " " + AppConfig.getInstance().getUserAgent(getContext());
		settings.setUserAgentString(userAgent);
		
		jsBridge = new JsBridge(this);
		// Page scripts reach jsBridge as window.cybAI; the meta-collecting script and the speech
		// command both call into it by that name.
		webView.addJavascriptInterface(jsBridge, "cybAI");
		
		// GeolocationChromeClient adds the per-site location prompt on API level 8 and up; older
		// levels get the base client with progress and title handling only.
		if( Integer.parseInt(android.os.Build.VERSION.SDK) >= 8 ) {
			webView.setWebChromeClient(new GeolocationChromeClient(this));
		}
		else {
			webView.setWebChromeClient(new BrowserChromeClient(this));
		}
		
		webView.setDownloadListener(new NoOpDownloadListener());

		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// HighLevelSdk_5 is called only at API level 5 and up.
		if( Integer.parseInt(android.os.Build.VERSION.SDK) >= 5 ) {
			HighLevelSdk_5.setScrollbarFading(webView);
		}
		
		webView.setWebViewClient(new BrowserWebViewClient(this));
		
		progressBar = new ProgressBar(activity);
		progressBar.setIndeterminate(true);
		// A 50 dp square converted to pixels by screen density, for example 75 px at density 1.5,
		// centred over the page.
		LayoutParams progressBarLayout = 
				new LayoutParams(
					(int)(50 * this.getResources().getDisplayMetrics().density), 
					(int)(50 * this.getResources().getDisplayMetrics().density), 
					Gravity.CENTER
				);
		
		progressBar.setLayoutParams(progressBarLayout);
		progressBar.setClickable(false);
		progressBar.setFocusable(false);
		// Stays hidden until onProgressChanged reports progress below 100.
		progressBar.setVisibility(INVISIBLE);
		progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.wait_progress));
		addView(progressBar);
		
		this.listener = listener;
		this.activity = activity;
	}
	
	/**
	 * Splits a query string of key=value pairs joined by '&' into a table, without URL-decoding.
	 * Trace for "a=1&b=2": key "a" takes "1" up to the '&' at index 3, and the scan resumes at 4.
	 * Key "b" then finds no later '&', the loop breaks, and the tail "2" is stored. An empty
	 * string, or one with no '=', gives an empty table. A last key with nothing after its '=', as
	 * in "a=", is left out, and a repeated key keeps the later value.
	 */
	static Hashtable parseParams(String params) {
		
		Hashtable paramTable = new Hashtable();
		
		int startOfValue;
		String key;
		
		int startOfKey = 0;
		while(true) {
			
			int endOfKey = params.indexOf("=", startOfKey);
			
			if( endOfKey == -1 ) {//no more "=" found
				return paramTable;
			}
			
			key = params.substring(startOfKey, endOfKey);
			
			startOfValue = endOfKey + 1;
			int endOfValue = params.indexOf("&", startOfValue);//index of the next "&" starting from "startOfValue"
			
			if( endOfValue == -1 ) {//we've got one value but no other entries
				break;
			}
			
			paramTable.put(key, params.substring(startOfValue, endOfValue));
			
			startOfKey = endOfValue + 1;
			
		}
		
		//if the key has no corresponding value, omit it
		if( startOfValue < params.length() ) {
			paramTable.put(key, params.substring(startOfValue, params.length()));
		}
		
		return paramTable;
	}
	
	public final void restoreState(Bundle savedInstanceState) {
		webView.restoreState(savedInstanceState);
	}
	
	// a value for a script's quotes in a javascript: URL, which the WebView percent-decodes first
	static String quoted(String value) {
		return value != null ? value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("%", "%25") : value;
	}

	public final void setTextField(CharSequence text, String id) {
		
		String script = "";
		
		// With a null id the loaded script is an empty function and nothing changes.
		if( id != null ) {
			// Backslashes, single quotes and newlines in text are escaped so it stays a single
			// JavaScript string literal.
			script += "document.getElementById('" + quoted(id) + "').value='" + text.toString().replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n") + "';";
		}
		
		webView.loadUrl("javascript:(function () { " + script + "})()");
		
	}
	
	/**
	 * Each non-null id gets one assignment, and numbers are not zero-padded: month 3 and day 9
	 * give a combined value ending in "-3-9".
	 */
	public final void fillDateFields(int year, int month, int day, String dateId, String yearId, String monthId, String dayId) {
		
		String script = "";
		
		if( dateId != null ) {
			script += "document.getElementById('" + quoted(dateId) + "').value='" + year + "-" + month + "-" + day + "';";
		}
		if( yearId != null ) {
			script += "document.getElementById('" + quoted(yearId) + "').value='" + year + "';";
		}
		if( monthId != null ) {
			script += "document.getElementById('" + quoted(monthId) + "').value='" + month + "';";
		}
		if( dayId != null ) {
			script += "document.getElementById('" + quoted(dayId) + "').value='" + day + "';";
		}
		
		webView.loadUrl("javascript:(function () { " + script + "})()");
		
	}
	
	/**
	 * Same scheme as fillDateFields; hour 7 and minute 5 give "7:5" in the combined field.
	 */
	public final void fillTimeFields(int hourOfDay, int minute, String timeId, String hourId, String minuteId) {
		
		String script = "";
		
		if( timeId != null ) {
			script += "document.getElementById('" + quoted(timeId) + "').value='" + hourOfDay + ":" + minute + "';";
		}
		if( hourId != null ) {
			script += "document.getElementById('" + quoted(hourId) + "').value='" + hourOfDay + "';";
		}
		if( minuteId != null ) {
			script += "document.getElementById('" + quoted(minuteId) + "').value='" + minute + "';";
		}
		
		webView.loadUrl("javascript:(function () { " + script + "})()");
		
	}
	
	public final void saveState(Bundle outState) {
		webView.saveState(outState);
	}
	
	public final void goForward() {
		webView.goForward();
	}
	
	public final void goBack() {
		webView.goBack();	
	}
	
	public final boolean canGoBack() {
		return webView.canGoBack();
	}
	
	public final boolean canGoForward() {
		return webView.canGoForward();
	}
	
	public final void loadUrl(String url) {
		webView.loadUrl(url);	
	}
	
	public final String getUrl() {
		return webView.getUrl();
	}
	
	public final void reload() {
		webView.reload();
	}
	
	/**
	 * Uses the same threshold as the spinner in BrowserChromeClient: any progress under 100 counts
	 * as loading.
	 */
	public final boolean isLoading() {
		return webView.getProgress() < 100;
	}
	
	public final String getTitle() {
		return webView.getTitle();
	}
	
	public final void stopLoading() {
		webView.stopLoading();
	}
	
	public final void setGeolocationEnabled(boolean enabled) {
		if( Integer.parseInt(android.os.Build.VERSION.SDK) >= 5 ) {
			HighLevelSdk_5.setGeolocationEnabled(webView, enabled);
		}
	}
	
	public final void setZoomControls(boolean enabled) {
		webView.getSettings().setBuiltInZoomControls(enabled);
	}
	
	public final void setFontSize(int sizeVal) {
		webView.getSettings().setDefaultFontSize(sizeVal);
	}
	
	public final String getMetaEntry(String key) {
		return jsBridge.getMetaEntry(key);
	}

	/**
	 * Calls a global function that the loaded page itself has to define.
	 */
	public final void onBackground() {
		webView.loadUrl("javascript:(function () { onbackground(); })()");
	}
	
	public final void onForeground() {
		webView.loadUrl("javascript:(function () { onforeground(); })()");
	}
	
	/**
	 * Edits only the part from the first "VoiceGO!" on and leaves the platform part untouched.
	 * search is a regular expression, and only its first match is replaced. The user agent must
	 * contain "VoiceGO!": otherwise indexOf gives -1 and substring throws.
	 */
	public final void replaceUserAgentPart(String search, String replacement) {
		String userAgent = webView.getSettings().getUserAgentString();
		int voiceGoIndex = userAgent.indexOf("VoiceGO!");
		String actualUserAgent = userAgent.substring(0, voiceGoIndex);
		String voiceGoUserAgent = userAgent.substring(voiceGoIndex);
		voiceGoUserAgent = voiceGoUserAgent.replaceFirst(search, replacement);
		webView.getSettings().setUserAgentString(actualUserAgent + voiceGoUserAgent);
	}
	
	/**
	 * JsBridge methods run on a thread other than the main one, while the WebView must be used on
	 * the main thread. The script is therefore posted to the main looper and wrapped there by
	 * JsLoadRunnable.
	 */
	public final void runJs(final String script) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new JsLoadRunnable(this, script));
	}
	

}
