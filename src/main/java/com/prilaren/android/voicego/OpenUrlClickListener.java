/*
 * Finishes Directions with result code 1026 and the url under "directions_url". VoiceGO's
 * onActivityResult matches that code, closes the balloon, and loads the url in the browser.
 */
package com.prilaren.android.voicego;

import android.content.Intent;
import android.view.View;

/**
 * Hands the item's url back to the caller, which opens it, and closes the screen.
 */
final class OpenUrlClickListener implements View.OnClickListener {

	private final Directions directions;
	private final String url;

	OpenUrlClickListener(Directions directions, String url) {
		this.directions = directions;
		this.url = url;
	}

	public final void onClick(View view) {
		directions.setResult(1026, new Intent().putExtra("directions_url", url));
		directions.finish();
	}
}
