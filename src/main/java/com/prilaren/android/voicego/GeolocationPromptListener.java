/*
 * Grants the origin access to the position only when the positive button was pressed; the negative
 * button, or any other, denies it.
 */
package com.prilaren.android.voicego;

import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;

/**
 * Gives a site the position only when the user confirms; the answer is not kept, so the site asks
 * again next time.
 */
final class GeolocationPromptListener implements DialogInterface.OnClickListener {

	private final String origin;
	private final GeolocationPermissions.Callback callback;

	GeolocationPromptListener(String origin, GeolocationPermissions.Callback callback) {
		this.origin = origin;
		this.callback = callback;
	}

	public final void onClick(DialogInterface dialog, int which) {
		callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
	}
}
