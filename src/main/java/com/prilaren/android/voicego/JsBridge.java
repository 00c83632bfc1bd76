/*
 * Object exposed to page scripts as window.cybAI. It stores the current page's meta tags and
 * answers location requests in the shape of the W3C Geolocation callbacks by posting a script back
 * through BrowserView.runJs. It also forwards speech input to the listener. State-touching methods
 * are synchronized because page calls and the clearing from BrowserChromeClient come from
 * different threads.
 */
package com.prilaren.android.voicego;

import android.location.Location;

import java.util.Hashtable;

final class JsBridge {
	
	private BrowserView browser;
	private Hashtable metaEntries;
	
	JsBridge(BrowserView browser) {
		this.browser = browser;
		metaEntries = new Hashtable();
	}
	
	/**
	 * Builds the position object for the success callback. heading is the bearing only while speed
	 * is above 0 and otherwise the bare JavaScript NaN, so the result is a script literal rather
	 * than strict JSON. A null location gives a fixed coords object.
	 */
	private static String locationToJson(Location location) {
		
		if( location != null ) {
			
			StringBuffer json = new StringBuffer();
			
			json.append("{\"coords\" : {");
			
			json.append("\"latitude\" :");
			json.append(location.getLatitude());
			json.append(",");
			
			json.append("\"longitude\":");
			json.append(location.getLongitude());
			json.append(",");
			
			json.append("\"altitude\" :");
			json.append(location.getAltitude());
			json.append(",");
			
			json.append("\"accuracy\" :");
			json.append(location.getAccuracy());
			json.append(",");
			
			json.append("\"speed\"    :");
			json.append(location.getSpeed());
			json.append(",");
			
			json.append("\"heading\"  :");
			json.append(location.getSpeed() > 0 ? location.getBearing() : "NaN");
			json.append(",");
			
			json.append("\"altitudeAccuracy\":null");
			json.append("}");
			
			json.append("}");
			
			return json.toString();
			
		}
		else {
			return "{\"coords\" : {\"latitude\" : 300.0,\"longitude\": 300.0,\"altitude\" : null,\"accuracy\" : 1000,\"speed\"    : null,\"heading\"  : null,\"altitudeAccuracy\":null}}";
		}
		
	}
	
	final String getMetaEntry(String key) {
		return (String)metaEntries.get(key);
	}

	final synchronized void clearMetaEntries() {
		metaEntries.clear();
	}

	/**
	 * Meta tags without a name attribute arrive with an empty name and are skipped; a repeated
	 * name keeps the later content.
	 */
	public final synchronized void addMetaEntry(String name, String content) {
		if( name.compareTo("") != 0 ) {
			metaEntries.put(name, content);
		}
	}
	
	/**
	 * Always calls callback, even without a location. runJs wraps the text again, and inside that
	 * function the leading "javascript:" parses as a statement label with no effect.
	 */
	public final synchronized void getCurrentPosition(String callback) {
		String arg = locationToJson(browser.listener.getCurrentLocation());
		browser.runJs("javascript:(" + callback + ") (" + arg + ");");
	}
	
	/**
	 * Without a location, calls errorCallback with code 2 when the user has enabled location and
	 * code 1 when not, matching the Geolocation error codes.
	 */
	public final synchronized void getCurrentPosition(String callback, String errorCallback) {
		
		Location location = browser.listener.getCurrentLocation();
		
		if( location != null ) {
			String arg = locationToJson(location);
			browser.runJs("javascript:(" + callback + ") (" + arg + ");");
		}
		else {
			
			String arg = null;
			if( AppPreferences.isMyLocationEnabled(browser.activity) ) {
				arg = "{\"code\":2, \"message\":\"POSITION_UNAVAILABLE\"}";
			}
			else {
				arg = "{\"code\":1, \"message\":\"PERMISSION_DENIED\"}";
			}
			
			browser.runJs("javascript:(" + errorCallback + ") (" + arg + ");");
			
		}
		
	}
	
	/**
	 * options is not read.
	 */
	public final synchronized void getCurrentPosition(String callback, String errorCallback, String options) {
		getCurrentPosition(callback, errorCallback);
	}

	/**
	 * The page sends missing values as the text "null"; they are turned back into real nulls here.
	 */
	public final synchronized void invokeStt(String id, String domain, String uid, String text) {
		
		if( domain.equals("null") ) {
			domain = null;
		}
		
		if( uid.equals("null") ) {
			uid = null;
		}
		
		browser.listener.invokeStt(id, domain, uid, text);
		
	}
	
	/**
	 * Runs after the meta script has added every tag. Zoom is turned off only when a
	 * comma-separated viewport entry equals "user-scalable=no" exactly, so an entry with
	 * surrounding spaces leaves zoom on.
	 */
	public final synchronized void notifyMetaAddFinished() {
		
		boolean zoomingEnabled = true;
		
		String viewport = (String)metaEntries.get("viewport");
		
		if( viewport != null ) {
			String[] viewportEntries = viewport.split(",");
			
			for( int i = 0; i < viewportEntries.length; i++ ) {
				if( viewportEntries[i].compareTo("user-scalable=no") == 0 ) {
					zoomingEnabled = false;
				}
			}
		}
		
		browser.webView.getSettings().setSupportZoom(zoomingEnabled);
		browser.setZoomControls(zoomingEnabled);
		
	}

}
