/*
 * Runs VoiceGO and MjpegActivity against the local AppServer from TestSupport and checks what
 * reaches its paths and what comes back on screen. Work started by the activities runs off the
 * test thread, so results are polled with waitFor. Hit counts on the server build up across tests,
 * so each test reads a count first and compares against it.
 */
package com.prilaren.android.voicego;

import static com.prilaren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.View;

import appserver.AppServer;

import com.prilaren.TestSupport;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs that talk to the app's servers, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

	private AppServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// The server is shared, so per-path hits and last queries carry over from earlier tests.
		server = TestSupport.server();
		app = RuntimeEnvironment.getApplication();
	}

	private VoiceGO startOnHomePage() {
		VoiceGO activity = Robolectric.buildActivity(VoiceGO.class).setup().get();
		// the host's WebView takes the resume's script as its url; a page load puts it back
		activity.browser.loadUrl(server.url() + "/");
		return activity;
	}

	private static int titled(MapPanel panel, String title) {
		// This counts markers by title, so a marker given by both the page and the server can be
		// shown to appear once.
		int count = 0;
		for (int i = 0; i < panel.markerOverlay.size(); i++) {
			if (title.equals(panel.markerOverlay.getItem(i).getTitle())) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void firstStartRegistersTheDeviceAndLaterStartsKeepItsUid() throws Exception {
		// The device id set here must appear as imei in the registration query.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
		int registrations = server.hits("/register");
		int reports = server.hits("/traffic");
		Robolectric.buildActivity(VoiceGO.class).setup();
		// The traffic report is sent after registration, so its arrival means the uid has been
		// stored.
		assertTrue(waitFor(() -> server.hits("/traffic") > reports));
		String uid = AppPreferences.getDeviceUid(app);
		// A stored uid starts with "u".
		assertTrue(uid.startsWith("u"));
		assertEquals(registrations + 1, server.hits("/register"));
		assertTrue(server.lastQuery("/register").startsWith("provider=Prilaren.Android&imei=358240051111110&platform=Android"));

		int later = server.hits("/traffic");
		// A second start reuses the stored uid: no new registration, and the same uid.
		Robolectric.buildActivity(VoiceGO.class).setup();
		assertTrue(waitFor(() -> server.hits("/traffic") > later));
		assertEquals(registrations + 1, server.hits("/register"));
		assertEquals(uid, AppPreferences.getDeviceUid(app));
	}

	@Test
	public void trafficReportCarriesUidVersionPlatformAndPartner() throws Exception {
		// With a uid already stored, the report carries it unchanged alongside version, platform
		// and partner.
		AppPreferences.setDeviceUid(app, "u42");
		int reports = server.hits("/traffic");
		Robolectric.buildActivity(VoiceGO.class).setup();
		assertTrue(waitFor(() -> server.hits("/traffic") > reports));
		assertEquals("uid=u42&version=1.0&platform=Android&partner=prilaren", server.lastQuery("/traffic"));
	}

	@Test
	public void mapAsksForTheMarkersOfTheVisibleAreaAndShowsThemOnce() throws Exception {
		VoiceGO activity = startOnHomePage();
		int queries = server.hits("/markers");
		// a language that writes decimal commas
		Locale.setDefault(Locale.GERMANY);
		// Taipei 101 is given by the page and again by the server; Kaohsiung widens the view
		activity.showMap("Taipei", "25.04,121.52",
				"25.0340,121.5645,red,,,Taipei+101,,,place1|22.6273,120.3014,green,,,Kaohsiung,,,place6", null, "12", "/markers");
		// The two markers from the page are shown at once, before the server replies.
		assertEquals(View.VISIBLE, activity.mapPanel.getVisibility());
		assertEquals(2, activity.mapPanel.markerOverlay.size());
		// The server's reply adds its markers. "Taipei 101" comes from both sides but must appear
		// only once.
		assertTrue(waitFor(() -> titled(activity.mapPanel, "Longshan Temple") == 1));
		assertTrue(server.hits("/markers") > queries);
		// The center is sent with a decimal point even under the German default locale, along with
		// a span for the visible area.
		assertTrue(server.lastQuery("/markers").startsWith("center=25.04"));
		assertTrue(server.lastQuery("/markers").contains("&span="));
		assertEquals(1, titled(activity.mapPanel, "Taipei Main Station"));
		assertEquals(1, titled(activity.mapPanel, "Taipei 101"));
	}

	@Test
	public void aReplyWithoutMarkersShowsTheNoInformationToast() throws Exception {
		VoiceGO activity = startOnHomePage();
		// With no markers from the page and none in the reply, the no-information toast is shown
		// and the overlay stays empty.
		activity.showMap("Sea", "0,0", null, null, null, "/markers");
		String message = app.getString(R.string.mapview_no_inform);
		assertTrue(waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(0, activity.mapPanel.markerOverlay.size());
	}

	@Test
	public void markerIconsAreDownloadedOnceThenTakenFromTheCacheAfterARestart() throws Exception {
		VoiceGO first = startOnHomePage();
		int downloads = server.hits("/images/pin1.png");
		first.showMap("101", "25.0340,121.5645", null, null, null, "/markers");
		assertTrue(waitFor(() -> titled(first.mapPanel, "Taipei 101") == 1));
		// The icon is fetched once for the first activity.
		assertEquals(downloads + 1, server.hits("/images/pin1.png"));

		VoiceGO second = startOnHomePage();
		// A new activity finds the icon in the cache, so the download count stays the same.
		int cached = server.hits("/images/pin1.png");
		second.showMap("101", "25.0340,121.5645", null, null, null, "/markers");
		assertTrue(waitFor(() -> titled(second.mapPanel, "Taipei 101") == 1));
		assertEquals(cached, server.hits("/images/pin1.png"));
	}

	@Test
	public void mjpegViewerHidesItsSpinnerAndOffersRetryWhenTheStreamBreaks() throws Exception {
		VoiceGO activity = startOnHomePage();
		new BrowserWebViewClient(activity.browser).shouldOverrideUrlLoading(activity.browser.webView,
				"cybAI:mjpeg?url=" + java.net.URLEncoder.encode(server.url() + "/mjpeg?frames=3", "utf-8") + "&title=Camera");
		MjpegActivity viewer = Robolectric.buildActivity(MjpegActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		// The spinner hides once frames arrive. When the stream breaks, a dialog offers retry and
		// a negative button.
		assertTrue(waitFor(() -> viewer.findViewById(R.id.progress).getVisibility() == View.INVISIBLE));
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		View retry = ShadowDialog.getLatestDialog().findViewById(R.id.positive);
		assertEquals(app.getString(R.string.retry), ((android.widget.Button) retry).getText().toString());
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.negative));
	}

	@Test
	public void mjpegStreamThatCannotBeOpenedShowsTheToastAndCloses() throws Exception {
		MjpegActivity viewer = Robolectric.buildActivity(MjpegActivity.class,
				new android.content.Intent(app, MjpegActivity.class).putExtra("url", "http://127.0.0.1:1/none")).setup().get();
		String message = app.getString(R.string.connect_fail);
		assertTrue(waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(waitFor(() -> viewer.isFinishing()));
	}

	@Test
	public void positionComesFromTheLookupWithoutAFixAndFromTheNewestFixWithOne() throws Exception {
		ScanResult hotspot = new ScanResult();
		hotspot.BSSID = "00:11:22:33:44:55";
		hotspot.SSID = "cafe";
		// The scanned hotspot's BSSID must appear in the body of the /loc lookup.
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(hotspot));
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Both providers are enabled but have no fix yet, so the position comes from the lookup.
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// earlier tests' refresh timers may ask too, so only a rise is counted
		int lookups = server.hits("/loc");
		VoiceGO activity = Robolectric.buildActivity(VoiceGO.class).setup().get();

		Location looked = activity.getCurrentLocation();
		assertTrue(server.hits("/loc") > lookups);
		assertTrue(server.lastBody("/loc").length > 0);
		assertTrue(new String(server.lastBody("/loc")).contains("00:11:22:33:44:55"));
		assertEquals(25.0, looked.getLatitude(), 0.1);

		// the fix that arrived last wins, whichever provider gave it
		Location network = new Location(LocationManager.NETWORK_PROVIDER);
		network.setLatitude(23.0);
		shadowOf(manager).simulateLocation(network);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Once the network fix has settled, no further lookups are expected.
		int settled = server.hits("/loc");
		// The short sleep gives the GPS fix a later time than the network fix, so the newest fix
		// wins.
		Thread.sleep(5);
		Location gps = new Location(LocationManager.GPS_PROVIDER);
		gps.setLatitude(24.0);
		shadowOf(manager).simulateLocation(gps);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(24.0, VoiceGO.getDeviceLocation().getLatitude(), 0.001);
		// A fix from a provider triggers no new lookup.
		assertEquals(settled, server.hits("/loc"));
	}
}
