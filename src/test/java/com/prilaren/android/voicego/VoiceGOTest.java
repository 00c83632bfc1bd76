/*
 * Builds VoiceGO only through onCreate. It checks that the browser and the map panel's map view
 * exist, that the map panel starts GONE, and that the browser's WebView has already loaded
 * AppConfig's home URL.
 */
package com.prilaren.android.voicego;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VoiceGOTest {

	@Test
	public void startBuildsBrowserAndMapAndLoadsHomePage() {
		VoiceGO activity = Robolectric.buildActivity(VoiceGO.class).create().get();
		assertNotNull(activity.browser);
		assertNotNull(activity.mapPanel.mapView);
		assertEquals(View.GONE, activity.mapPanel.getVisibility());
		assertEquals(AppConfig.getInstance().getHomeUrl(), shadowOf(activity.browser.webView).getLastLoadedUrl());
	}
}
