/*
 * Replaces BrowserChromeClient on API level 8 and up so that a site asking for the position opens
 * a dialog naming its origin, while the progress and title handling are inherited.
 */
package com.prilaren.android.voicego;

import android.app.AlertDialog;
import android.webkit.GeolocationPermissions;

final class GeolocationChromeClient
	extends BrowserChromeClient {
	
	GeolocationChromeClient(BrowserView browserView) {
		super(browserView);
	}

	@Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // the user decides for each site that asks whether it may learn the position
        GeolocationPromptListener listener = new GeolocationPromptListener(origin, callback);
        // The dialog cannot be dismissed with Back; both buttons go to one
        // GeolocationPromptListener that holds the origin and the callback.
        new AlertDialog.Builder(browser.activity)
                .setTitle(R.string.menu_my_location)
                .setMessage(browser.activity.getString(R.string.geolocation_prompt, origin))
                .setPositiveButton(R.string.confirm, listener)
                .setNegativeButton(R.string.cancel, listener)
                .setCancelable(false)
                .show();
    }
	
}
