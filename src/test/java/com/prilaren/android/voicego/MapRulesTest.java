/*
 * Checks the helpers under the page commands and the map. These are BrowserView.parseParams,
 * MarkerOverlay's ordering and trimming, MapOverlayItem.distanceMeters and
 * ItemListActivity.calculateBearing. The overlay tests work on the markerOverlay of a freshly
 * created panel, so every test starts with an empty marker list.
 */
package com.prilaren.android.voicego;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.maps.GeoPoint;

import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules under the page commands and the map: parameters, marker order, distance and bearing.
 */
@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {

	private MarkerOverlay overlay;
	private MapPanel panel;

	@Before
	public void setUp() {
		panel = Robolectric.buildActivity(VoiceGO.class).create().get().mapPanel;
		overlay = panel.markerOverlay;
	}

	private static MapOverlayItem item(int lat, int type, String extra) {
		// The helper puts extra both in the title slot and the extra slot. Only the latitude and
		// type vary: the tests pair -1 with plain markers, -2 with the current location and -3
		// with an open balloon.
		return new MapOverlayItem(new GeoPoint(lat, 0), extra, null, null, null, type, null, null, null, extra);
	}

	@Test
	public void commandParametersSplitAtTheFirstEqualsAndDropEmptyLastValues() {
		// Each pair is split at its first '=' only, so "b=x=y" keeps "x=y". "c=" in the middle
		// keeps an empty value, but a trailing "e=" adds no key.
		Hashtable params = BrowserView.parseParams("a=1&b=x=y&c=&d=4&e=");
		assertEquals("1", params.get("a"));
		assertEquals("x=y", params.get("b"));
		assertEquals("", params.get("c"));
		assertEquals("4", params.get("d"));
		assertFalse(params.containsKey("e"));
		// A pair without '=' adds nothing, so the table is empty.
		assertTrue(BrowserView.parseParams("novalue").isEmpty());
	}

	@Test
	public void anOpenBalloonStaysLastAndTheCurrentLocationIsFound() {
		overlay.addMarker(item(1, -1, "a"));
		overlay.addMarker(item(2, -3, "balloon"));
		// The balloon is added second, yet insertMarker and insertMarkerAndTrim still leave it
		// last. The later asserts show it stays last.
		overlay.insertMarker(item(3, -1, "b"));
		overlay.insertMarkerAndTrim(item(4, -2, "here"));
		assertTrue(overlay.isLastMarkerSpecial());
		assertEquals("balloon", overlay.getLastItem().getExtra());
		assertEquals(4, overlay.size());
		// The current location is found by its type, not its position, so its latitude of 4 is
		// returned.
		assertEquals(4, overlay.getCurrentPoint().getLatitudeE6());
		// isNewUrl is false for an extra already on an item and true for one that is absent.
		assertFalse(overlay.isNewUrl("b"));
		assertTrue(overlay.isNewUrl("c"));
		overlay.removeLastItem();
		assertFalse(overlay.isLastMarkerSpecial());
	}

	@Test
	public void pastAHundredMarkersThoseOutOfSightGo() {
		// At zoom 10 around 0,0, markers at a few millionths of a degree are in sight. Markers 40
		// degrees north are not.
		panel.mapController.setZoom(10);
		panel.mapController.animateTo(new GeoPoint(0, 0));
		// the current location, though out of sight, is no marker to trim
		overlay.addMarker(item(40000000, -2, "here"));
		for (int i = 0; i < 100; i++) {
			overlay.addMarker(item(i, -1, "near" + i));
		}
		overlay.insertMarker(item(40000000, -1, "far"));
		// Before the refresh there are 102 items. Trimming removes only the out-of-sight plain
		// marker "far", leaving 101 with the current location still first.
		overlay.refreshIfDirty();
		assertEquals(101, overlay.size());
		assertTrue(overlay.isNewUrl("far"));
		assertEquals(0, overlay.indexOfCurrent());
		// With "far" gone, nothing lies within 1000 of its spot, so the search gives null.
		assertNull(overlay.findItemsNear(new GeoPoint(40000000, 0), 1000));
	}

	@Test
	public void distanceAndBearingFollowTheCompass() {
		GeoPoint here = new GeoPoint(25000000, 121000000);
		// One degree of latitude is about 6371 km × π/180 ≈ 111195 m, and the check allows 10 m
		// either way.
		assertEquals(111195, MapOverlayItem.distanceMeters(here, new GeoPoint(26000000, 121000000)), 10);
		// Bearings are degrees clockwise from north: 0 north, 90 east, 180 south and 270 west.
		assertEquals(0, ItemListActivity.calculateBearing(here, new GeoPoint(26000000, 121000000)), 1E-9);
		assertEquals(90, ItemListActivity.calculateBearing(here, new GeoPoint(25000000, 122000000)), 1E-9);
		assertEquals(180, ItemListActivity.calculateBearing(here, new GeoPoint(24000000, 121000000)), 1E-9);
		assertEquals(270, ItemListActivity.calculateBearing(here, new GeoPoint(25000000, 120000000)), 1E-9);
		// Exact 45 and 225 within 1E-9 hold only if equal latitude and longitude steps give a flat
		// diagonal angle.
		assertEquals(45, ItemListActivity.calculateBearing(here, new GeoPoint(26000000, 122000000)), 1E-9);
		assertEquals(225, ItemListActivity.calculateBearing(here, new GeoPoint(24000000, 120000000)), 1E-9);
		// When both points are the same there is no direction, and -1 is returned.
		assertEquals(-1, ItemListActivity.calculateBearing(here, here), 1E-9);
	}
}
