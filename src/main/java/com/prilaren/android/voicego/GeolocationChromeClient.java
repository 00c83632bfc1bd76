package com.prilaren.android.voicego;

import android.webkit.GeolocationPermissions;

final class GeolocationChromeClient
	extends BrowserChromeClient {
	
	GeolocationChromeClient(BrowserView browserView) {
		super(browserView);
	}

	@Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        callback.invoke(origin, true, false);
    }
	
}
