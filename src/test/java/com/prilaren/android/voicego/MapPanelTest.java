/*
 * Checks MapPanel on a VoiceGO activity built under Robolectric. It covers how loadMarkers turns
 * text into overlay items, which entries it skips or drops, how many it reads, and how showMap
 * chooses the center and zoom. Every test gets a fresh activity from setUp and reads the panel's
 * markerOverlay and mapView directly.
 */
package com.prilaren.android.voicego;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of the map panel: the marker text and the zoom that fits the markers.
 */
@RunWith(RobolectricTestRunner.class)
public class MapPanelTest {

	private VoiceGO activity;
	private MapPanel panel;

	@Before
	public void setUp() {
		// Only create() runs, which is enough for mapPanel to exist. Start and resume are not
		// needed for these checks.
		activity = Robolectric.buildActivity(VoiceGO.class).create().get();
		panel = activity.mapPanel;
	}

	private MapOverlayItem item(int i) {
		// getItem hands back the overlay's base item type, so the cast is needed to reach fields
		// such as id, url and extra.
		return (MapOverlayItem) panel.markerOverlay.getItem(i);
	}

	@Test
	public void markerFieldsAreSplitThenDecodedAndResolved() {
		// The assertions show the field order: latitude, longitude, id, an empty field, url,
		// title, snippet, image and extra. Fields are split at commas before decoding, so %2C
		// stays a comma inside "page,1" and "A,B", and "+" turns into a space.
		panel.loadMarkers("25.5,121.25,green,,page%2C1,A%2CB,snip+pet,img.png,key");
		assertEquals(1, panel.markerOverlay.size());
		MapOverlayItem item = item(0);
		// Degrees are stored as millionths: 25.5 becomes 25500000 and 121.25 becomes 121250000.
		assertEquals(25500000, item.getPoint().getLatitudeE6());
		assertEquals(121250000, item.getPoint().getLongitudeE6());
		assertEquals("A,B", item.getTitle());
		assertEquals("snip pet", item.getSnippet());
		assertEquals("green", item.id);
		// A relative url or image name is resolved against AppConfig's home URL.
		assertEquals(AppConfig.getInstance().getHomeUrl() + "page,1", item.getUrl());
		assertEquals(AppConfig.getInstance().getHomeUrl() + "img.png", item.getDescription());
		assertEquals("key", item.getExtra());
		assertNull(item.getName());
	}

	@Test
	public void badEntriesAreSkippedAloneAndDuplicatesDropped() {
		// Six entries give two items. "x" is no latitude and that entry is skipped. The entry with
		// an empty title is skipped as well, without stopping the rest. "Again" repeats First's
		// key k and is dropped. NoKey appears twice but is kept once, and the expected order puts
		// First ahead of it.
		panel.loadMarkers("1,2,,,,NoKey|x,2,,,,BadNumber|3,4,,,,,|5,6,,,,First,,,k|7,8,,,,Again,,,k|1,2,,,,NoKey");
		assertEquals(2, panel.markerOverlay.size());
		assertEquals("First", item(0).getTitle());
		assertEquals("NoKey", item(1).getTitle());
	}

	@Test
	public void atMostAHundredEntriesAreRead() {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < 120; i++) {
			// Entry i gets longitude i/10.0, title Ti and key ki. For example, i = 7 gives
			// "|10,0.7,,,,T7,,,k7". No two entries collide, so only the cap of 100 limits the
			// count of 120.
			text.append(i > 0 ? "|" : "").append("10,").append(i / 10.0).append(",,,,T").append(i).append(",,,k").append(i);
		}
		panel.loadMarkers(text.toString());
		assertEquals(100, panel.markerOverlay.size());
	}

	@Test
	public void theZoomFitsTheMarkersAndStaysCloseWhenAllAreOnTheCenter() {
		// A single marker on the center gives no spread to fit, so the zoom stays at 17.
		activity.showMap(null, "25,121", "25,121,,,,A,,,a", null, null, null);
		assertEquals(17, panel.mapView.getZoomLevel());
		// A second marker half a degree away forces a wider view. The zoom falls below 17, and the
		// visible latitude span reaches at least 1000000 millionths.
		activity.showMap(null, "25,121", "25,121,,,,A,,,a|25.5,121.5,,,,B,,,b", null, null, null);
		int zoom = panel.mapView.getZoomLevel();
		assertTrue(zoom < 17 && zoom > 5);
		assertTrue(panel.mapView.getLatitudeSpan() >= 1000000);
		// With a null center and markers 120 degrees of latitude apart, the map has to zoom out to
		// level 2 or less.
		activity.showMap(null, null, "-60,-170,,,,A,,,a|60,170,,,,B,,,b", null, null, null);
		assertTrue(panel.mapView.getZoomLevel() <= 2);
	}

	@Test
	public void aTitleWithAPercentAndAZoomThatIsNoNumberStillShowThePlace() {
		// The '%' in the title is shown as given, so the title is not URL-decoded. "near" is no
		// number, so the zoom falls back to 17, and the center still comes from "25,121".
		activity.showMap("100% sure", "25,121", null, null, "near", null);
		assertEquals("100% sure", ((android.widget.TextView) panel.getChildAt(1)).getText().toString());
		assertEquals(new com.google.android.maps.GeoPoint(25000000, 121000000), panel.mapView.getMapCenter());
		assertEquals(17, panel.mapView.getZoomLevel());
	}
}
