package com.prilaren.android.voicego;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The directions screen a balloon opens.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectionsTest {

	private VoiceGO activity;
	private Intent intent;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(VoiceGO.class).setup().get();
		intent = new Intent(activity, Directions.class).putExtra("directions_title", "Tower")
				.putExtra("directions_url", "http://127.0.0.1:18080/place/1")
				.putExtra("directions_latitude", 25.5).putExtra("directions_longitude", 121.25);
	}

	private Directions open() {
		return Robolectric.buildActivity(Directions.class, intent).setup().get();
	}

	@Test
	public void oneRouteTypeIsSelectedAtATimeAndKept() {
		Directions directions = open();
		assertTrue(directions.findViewById(R.id.directions_by_car).isSelected());
		directions.findViewById(R.id.directions_by_walk).performClick();
		assertTrue(directions.findViewById(R.id.directions_by_walk).isSelected());
		assertFalse(directions.findViewById(R.id.directions_by_car).isSelected());
		directions = open();
		assertTrue(directions.findViewById(R.id.directions_by_walk).isSelected());
		assertFalse(directions.findViewById(R.id.directions_by_transit).isSelected());
	}

	@Test
	public void directionsGoFromOrToThePointWithTheCurrentLocationAndRouteType() {
		LocationManager manager = activity.getSystemService(LocationManager.class);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(24.0);
		fix.setLongitude(120.5);
		shadowOf(manager).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();

		Directions directions = open();
		directions.findViewById(R.id.directions_by_transit).performClick();
		directions.findViewById(R.id.directions_as_source).performClick();
		assertEquals("http://maps.google.com/maps?f=d&hl=zh-tw&saddr=25.5,121.25&daddr=24.0,120.5&dirflg=r",
				shadowOf(directions).getNextStartedActivity().getDataString());
		assertTrue(directions.isFinishing());

		directions = open();
		directions.findViewById(R.id.directions_as_destination).performClick();
		assertEquals("http://maps.google.com/maps?f=d&hl=zh-tw&saddr=24.0,120.5&daddr=25.5,121.25&dirflg=r",
				shadowOf(directions).getNextStartedActivity().getDataString());
	}

	@Test
	public void withoutALocationTheDirectionsSayItIsUnknown() {
		activity.setMyLocationEnabled(false);
		Directions directions = open();
		directions.findViewById(R.id.directions_as_destination).performClick();
		assertEquals("http://maps.google.com/maps?f=d&hl=zh-tw&saddr=&daddr=25.5,121.25&dirflg=d",
				shadowOf(directions).getNextStartedActivity().getDataString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(activity.getString(R.string.location_unknown), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theLinkAreaHandsItsUrlToTheBrowser() {
		activity.startActivityForResult(intent, 0);
		Directions directions = open();
		directions.findViewById(R.id.directions_link_area).performClick();
		assertTrue(directions.isFinishing());
		shadowOf(activity).receiveResult(intent, shadowOf(directions).getResultCode(), shadowOf(directions).getResultIntent());
		assertEquals("http://127.0.0.1:18080/place/1", shadowOf(activity.browser.webView).getLastLoadedUrl());
	}

	@Test
	public void aTapOutsideCloses() {
		Directions directions = open();
		long now = SystemClock.uptimeMillis();
		directions.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, 2, 0));
		directions.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, 2, 2, 0));
		assertTrue(directions.isFinishing());
	}
}
