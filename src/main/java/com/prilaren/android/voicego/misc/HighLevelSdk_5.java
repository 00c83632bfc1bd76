/*
 * Static helpers that switch geolocation on or off through a WebView's WebSettings and turn on
 * scrollbar fading for any view.
 */
package com.prilaren.android.voicego.misc;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class HighLevelSdk_5 {
    public static void setGeolocationEnabled(WebView webView, boolean enable) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setGeolocationEnabled(enable);
    }

    public static void setScrollbarFading(View v){
    	// The flag is fixed at true; this helper cannot turn fading off.
    	v.setScrollbarFadingEnabled(true);
    }
}
