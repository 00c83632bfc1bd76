package com.prilaren.android.voicego;

import static com.prilaren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.prilaren.TestSupport;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The map panel and the nearby list.
 */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

	private static final String MARKERS = "25.0478,121.5170,,,%2Fplace%2F0,Station,Trains,,s|25.0340,121.5645,green,,,Tower,,,t";

	private VoiceGO activity;
	private MapPanel panel;

	@Before
	public void setUp() throws Exception {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(25.04);
		fix.setLongitude(121.53);
		activity = Robolectric.buildActivity(VoiceGO.class).setup().get();
		LocationManager manager = activity.getSystemService(LocationManager.class);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		activity.browser.loadUrl(TestSupport.server().url() + "/dir/page.html");
		panel = activity.mapPanel;
	}

	private MapOverlayItem titled(String title) {
		for (int i = 0; i < panel.markerOverlay.size(); i++) {
			if (title.equals(panel.markerOverlay.getItem(i).getTitle())) {
				return (MapOverlayItem) panel.markerOverlay.getItem(i);
			}
		}
		return null;
	}

	// a tap in the middle of the item's icon
	private void tap(MapOverlayItem item) {
		Point at = panel.mapView.getProjection().toPixels(item.getPoint(), null);
		Rect bounds = item.getIcon().getBounds();
		float x = at.x + bounds.exactCenterX(), y = at.y + bounds.exactCenterY();
		long now = SystemClock.uptimeMillis();
		panel.mapView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		panel.mapView.onTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x, y, 0));
		// longer than a double tap
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	private void back() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void aPlaceShowsItsTitleMarkersAndTheCurrentLocationAtAZoomThatFitsThem() throws Exception {
		activity.showMap("Two+places", null, MARKERS, null, null, null);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals("Two places", ((TextView) panel.getChildAt(1)).getText().toString());
		assertNotNull(titled("Station"));
		assertNotNull(titled("Tower"));
		assertEquals(-2, ((MapOverlayItem) panel.markerOverlay.getItem(panel.markerOverlay.indexOfCurrent())).getType());
		// the view is centred between the two and spans both
		assertEquals((25047800 + 25034000) / 2, panel.mapView.getMapCenter().getLatitudeE6(), 10);
		assertTrue(panel.mapView.getLongitudeSpan() > 121564500 - 121517000);
		assertTrue(panel.mapView.getZoomLevel() > 10);

		// with no center, markers that all wait for their icons open the panel on them and show
		// when the icons come
		back();
		activity.showMap("Icons", null, "25.1024,121.5485,,%2Fimages%2Fm.png,,Museum,,,m|25.0375,121.4997,,%2Fimages%2Ft.png,,Temple,,,t"
				+ "|25.06,121.52,,%2Fnone.png,,Park,,,p", null, null, null);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals((25102400 + 25037500) / 2, panel.mapView.getMapCenter().getLatitudeE6(), 10);
		assertTrue(panel.mapView.getLatitudeSpan() > 25102400 - 25037500);
		// an icon that is not to be had leaves the plain marker
		assertTrue(waitFor(() -> titled("Museum") != null && titled("Temple") != null && titled("Park") != null));
		assertEquals(panel.markerIcon, titled("Park").getIcon());
	}

	@Test
	public void aTapShowsTheBalloonWhoseTapOpensDirectionsAndBackClosesBalloonThenPanel() {
		activity.showMap("Two", null, MARKERS, null, null, null);
		tap(titled("Station"));
		MapOverlayItem balloon = panel.markerOverlay.getLastItem();
		assertEquals(-3, balloon.getType());
		assertEquals("Station", balloon.getTitle());

		back();
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(-1, titled("Tower").getType());
		tap(titled("Station"));
		tap(panel.markerOverlay.getLastItem());
		Intent directions = shadowOf(activity).getNextStartedActivity();
		assertEquals(Directions.class.getName(), directions.getComponent().getClassName());
		assertEquals("Station", directions.getStringExtra("directions_title"));
		assertEquals("Trains", directions.getStringExtra("directions_snippet"));
		assertEquals("http://127.0.0.1:18080/place/0", directions.getStringExtra("directions_url"));
		assertEquals(25.0478, directions.getDoubleExtra("directions_latitude", 0), 1E-4);

		back();
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void theLocateButtonGoesToTheCurrentLocation() {
		activity.showMap("Two", "25.0478,121.5170", MARKERS, null, null, null);
		panel.getChildAt(2).performClick();
		assertEquals(new GeoPoint(25040000, 121530000), panel.mapView.getMapCenter());
	}

	@Test
	public void theListButtonOpensTheNearbyListWhoseRowsShowDistanceAndImageAndWhosePickIsShown() throws Exception {
		// the Tower's image is not to be had
		activity.showMap("Two", null, MARKERS.replace(",,s|", ",%2Fimages%2Frow.png,s|").replace(",,t", ",http%3A%2F%2F127.0.0.1%3A1%2Fnone.png,t"), null, null, null);
		panel.getChildAt(3).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		ItemListActivity list = Robolectric.buildActivity(ItemListActivity.class, intent).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.itemlistview);
		shadowOf(rows).populateItems();
		View row = rows.getChildAt(MapPanel.nearbyItems.indexOf(titled("Station")));
		assertEquals("Station", ((TextView) row.findViewById(R.id.RowItemTitle)).getText().toString());
		assertEquals("Trains", ((TextView) row.findViewById(R.id.RowItemSnippet)).getText().toString());
		CompassView compass = (CompassView) ((android.view.ViewGroup) row.findViewById(R.id.RowItemCompassContainer)).getChildAt(0);
		assertNotNull(compass.compassDrawable);
		assertEquals("1.6 km", compass.distanceText(titled("Station")));
		ImageView image = (ImageView) row.findViewById(R.id.RowItemImg);
		assertTrue(waitFor(() -> image.getBackground() != null));
		// a Station's row, reused for the Tower, drops the Station's image
		View reused = rows.getAdapter().getView(MapPanel.nearbyItems.indexOf(titled("Station")), null, rows);
		ImageView reusedImage = (ImageView) reused.findViewById(R.id.RowItemImg);
		assertTrue(waitFor(() -> reusedImage.getBackground() != null));
		rows.getAdapter().getView(MapPanel.nearbyItems.indexOf(titled("Tower")), reused, rows);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(reusedImage.getBackground());

		shadowOf(rows).performItemClick(MapPanel.nearbyItems.indexOf(titled("Tower")));
		assertTrue(list.isFinishing());
		shadowOf(activity).receiveResult(intent, shadowOf(list).getResultCode(), null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(titled("Tower").getPoint(), panel.mapView.getMapCenter());
		assertEquals("Tower", panel.markerOverlay.getLastItem().getTitle());
		assertEquals(-3, panel.markerOverlay.getLastItem().getType());
	}

	@Test
	public void theListButtonWithNothingNearShowsTheToast() {
		activity.showMap("Sea", "0,0", null, null, null, null);
		panel.getChildAt(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.mapview_no_inform), ShadowToast.getTextOfLatestToast());
	}
}
