/*
 * Decides what the WebView may navigate to and turns the page's custom cybAI links into calls on
 * the MapCallbacks listener, the activity or the WebView itself. Ordinary network URLs load as
 * usual and every other scheme is blocked; cybAI ones are split into a command type and query
 * parameters read with BrowserView.parseParams. It also marks new http history entries so
 * BrowserChromeClient reports their title, and it replaces failed http loads with a bundled error
 * page.
 */
package com.prilaren.android.voicego;

import android.content.Intent;
import android.net.Uri;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.url.UrlResolver;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Hashtable;

final class BrowserWebViewClient
	extends WebViewClient {
	
	private BrowserView browser;
	
	BrowserWebViewClient(BrowserView browserView) {
		super();
		browser = browserView;
	}
	
	/**
	 * Reads the bundled error page as UTF-8 in 100-character chunks. Any failure, such as a
	 * missing asset, is printed and gives null, which onReceivedError answers by loading the asset
	 * URL directly.
	 */
	private String loadErrorPage() {

		InputStream errorStream;
		try {
			errorStream = browser.getResources().getAssets().open("can_not_open__fail.xhtml");

			StringBuffer errorPage = new StringBuffer();

			InputStreamReader isr = new InputStreamReader(errorStream, "UTF-8");

			char[] buffer = new char[100];

			int charactersRead = 0;
			while((charactersRead = isr.read(buffer)) > 0) {
				errorPage.append(buffer, 0, charactersRead);
			}
			isr.close();

			return errorPage.toString();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	public final void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
		
		// Only URLs starting with "http" set the flag, so asset and data pages never trigger a
		// title report.
		if( url.startsWith("http") ) {
			browser.titlePending = true;
		}
		
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

		// Only failed http loads are replaced by the error page; other failures are just logged.
		if( failingUrl.startsWith("http") ) {

			String page = "file:///android_asset/";

			browser.webView.goBack();

			String errorPage = loadErrorPage();
			if( errorPage != null ) {
				// The asset folder is the base URL so the page's relative references resolve to
				// bundled assets, and failingUrl is kept as the history URL.
				browser.webView.loadDataWithBaseURL(page, errorPage, "text/html", "utf-8", failingUrl);
			} else {
				browser.webView.loadUrl(page + "can_not_open__fail.xhtml");
			}

		}
		else {
			System.err.println("WebView.onReceivedError:" + "(" + errorCode + ")" + failingUrl);
		}
		
	}

	/**
	 * URL-decodes a parameter as UTF-8, which also turns '+' into a space; a missing parameter
	 * stays null. UTF-8 is always available, so the rethrow is not expected to happen.
	 */
	private static String decodeParam(String paramString) {
		try {
			return paramString != null ? URLDecoder.decode(paramString, "utf-8") : paramString;
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns true to stop the WebView from loading url itself. A null url is blocked, network
	 * URLs load, and any other scheme is blocked; only those starting with "cybAI" in any letter
	 * case are acted on.
	 */
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {

		boolean preventUrlLoading = false;

		if( url == null ) {
			preventUrlLoading = true;
		}
		else {

			if( URLUtil.isNetworkUrl(url) ) {
				// let be loaded
			}
			else {
				preventUrlLoading = true;

				// the WebView hands the scheme on in lower case
				if( url.regionMatches(true, 0, "cybAI", 0, "cybAI".length()) ) {

					String type;
					String params;
					// Example: "cybai:dial?tel=123&name=x" gives paramsIndex 10, type "dial" (the
					// one character after the prefix is skipped) and params "tel=123&name=x".
					// Without '?' the whole rest is the type and params is empty.
					int paramsIndex = url.indexOf("?", "cybAI".length());

					if( paramsIndex >= 0 ) {
						type = url.substring("cybAI".length() + 1, paramsIndex);
					}
					else {
						type = url.substring("cybAI".length() + 1);
					}

					if( paramsIndex >= 0 ) {
						params = url.substring(paramsIndex + 1, url.length());
					}
					else {
						params = "";
					}

					// Any exception thrown while handling a command is printed and swallowed; the
					// URL stays blocked either way.
					try {
						Hashtable paramTable = BrowserView.parseParams(params);

						// Types are matched by prefix in this order, so the first branch whose
						// name starts the type wins, and an unknown type does nothing. Parameters
						// that are absent reach the listener as null.
						if( type.startsWith("dial") ) {
							String number = decodeParam((String)paramTable.get("tel"));
							String name = decodeParam((String)paramTable.get("name"));

							browser.listener.dial(number);
						}
						else if( type.startsWith("saveContact") ) {
							String fname = decodeParam((String)paramTable.get("fname"));
							String tel = decodeParam((String)paramTable.get("tel"));
							String addr = decodeParam((String)paramTable.get("addr"));
							String mail = decodeParam((String)paramTable.get("mail"));

							browser.listener.saveContact(fname, tel, addr, mail);
						}
						else if( type.startsWith("openBrowser") ) {
							String urlString = decodeParam((String)paramTable.get("url"));

							// openBrowser, viewImage, playAudio and execFile resolve the url
							// against the current page URL, so relative links work. openBrowser
							// then hands it to whatever activity handles ACTION_VIEW.
							url = UrlResolver.resolve(browser.webView.getUrl(), urlString);

							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							browser.getContext().startActivity(browserIntent);
						}
						else if( type.startsWith("viewImage") ) {
							String urlString = decodeParam((String)paramTable.get("url"));

							url = UrlResolver.resolve(browser.webView.getUrl(), urlString);

							browser.webView.loadUrl(url);
						}
						else if( type.startsWith("playAudio") ) {
							String urlString = decodeParam((String)paramTable.get("url"));

							url = UrlResolver.resolve(browser.webView.getUrl(), urlString);

							browser.listener.playAudio(url);
						}
						else if( type.startsWith("execFile") ) {
							String urlString = decodeParam((String)paramTable.get("url"));

							url = UrlResolver.resolve(browser.webView.getUrl(), urlString);

							browser.listener.execFile(url);
						}
						else if( type.startsWith("sendSMS") ) {
							String number = decodeParam((String)paramTable.get("tel"));
							String body = decodeParam((String)paramTable.get("body"));

							browser.listener.sendSms(number, body);

						}
						else if( type.startsWith("sendMail") ) {
							String to = decodeParam((String)paramTable.get("to"));
							String subject = decodeParam((String)paramTable.get("subject"));
							String body = decodeParam((String)paramTable.get("body"));
							String attachment = decodeParam((String)paramTable.get("img"));

							browser.listener.sendMail(to, subject, body);

						}
						else if( type.startsWith("speech") ) {
							String id = decodeParam((String)paramTable.get("text_id"));
							String domain = decodeParam((String)paramTable.get("domain"));
							String uid = decodeParam((String)paramTable.get("uid"));

							// Reads the field's current value in the page and sends it back
							// through window.cybAI.invokeStt. A missing domain or uid is
							// concatenated as null and reaches the page as the text 'null', which
							// JsBridge.invokeStt turns back into null.
							browser.webView.loadUrl("javascript:(function () { value = document.getElementById('"
								+ BrowserView.quoted(id) + "').value;" + "window.cybAI.invokeStt('" +
								BrowserView.quoted(id) + "', '" + BrowserView.quoted(domain) + "', '" + BrowserView.quoted(uid) + "', value);window.cybAI.notifyScriptFinished();})()");

						}
						else if( type.startsWith("pickDate") ) {
							String dateField = decodeParam((String)paramTable.get("date_id"));
							String yearField = decodeParam((String)paramTable.get("year_id"));
							String monthField = decodeParam((String)paramTable.get("month_id"));
							String dayField = decodeParam((String)paramTable.get("day_id"));

							browser.listener.pickDate(dateField, yearField, monthField, dayField);
						}
						else if( type.startsWith("pickTime") ) {
							String timeField = decodeParam((String)paramTable.get("time_id"));
							String hourField = decodeParam((String)paramTable.get("hour_id"));
							String minuteField = decodeParam((String)paramTable.get("min_id"));

							browser.listener.pickTime(timeField, hourField, minuteField);
						}
						else if( type.startsWith("mapView") ) {
							String title = decodeParam((String)paramTable.get("title"));
							String myLocation = decodeParam((String)paramTable.get("myloc"));
							String center = decodeParam((String)paramTable.get("center"));
							String markers = decodeParam((String)paramTable.get("markers"));
							String location = decodeParam((String)paramTable.get("loc"));
							String zl = decodeParam((String)paramTable.get("zl"));
							String qurl = decodeParam((String)paramTable.get("qurl"));
							String lurl = decodeParam((String)paramTable.get("lurl"));

							browser.listener.showMap(title, center, markers, location, zl, qurl);
						}
						else if( type.startsWith("voiceSearch") ) {

							String voiceSearchUrl = decodeParam((String)paramTable.get("url"));
							String domain = decodeParam((String)paramTable.get("domain"));

							// Nothing happens unless both url and domain are present.
							if( voiceSearchUrl != null && domain != null ) {
								voiceSearchUrl = UrlResolver.resolve(browser.webView.getUrl(), voiceSearchUrl);

								browser.listener.voiceSearch(voiceSearchUrl, domain);

							}

						}
						else if( type.startsWith("market") ) {  //market click

							String marketUrl =
								decodeParam((String)paramTable.get("url"));
							String message = decodeParam((String)paramTable.get("msg"));

							browser.listener.openMarket(marketUrl);

						}
						else if( type.startsWith("youtube") ) {  //youtube click

							String videoUrl =
								decodeParam((String)paramTable.get("url"));
							String title = decodeParam((String)paramTable.get("msg"));

							browser.listener.openYoutube(videoUrl);

						}
						else if( type.startsWith("home") ) {  //home click

							browser.listener.goHome();

						}
						else if( type.startsWith("mjpeg") ) {  //mjpeg click

							String streamUrl = decodeParam((String)paramTable.get("url"));
							String caption = decodeParam((String)paramTable.get("title"));

							// A stream without url is ignored; caption may be null.
							if( streamUrl != null ) {
								browser.listener.viewMjpeg(streamUrl, caption);
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

		}


		return preventUrlLoading;
	}

}
