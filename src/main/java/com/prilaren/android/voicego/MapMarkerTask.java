/*
 * Timer task that asks a server for markers around the map's current view and hands them to the
 * map panel. Each run reads the view's center and span, turns microdegrees into degrees, sends
 * them as center and span query parameters and expects a URL-encoded body starting with markers=.
 * A match goes through ApplyMarkersRunnable to loadMarkers; any other 200 body brings a toast
 * through ShowNoInformToast; exceptions are only printed.
 */
package com.prilaren.android.voicego;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

final class MapMarkerTask extends TimerTask {

	final MapPanel owner;

	MapMarkerTask(final MapPanel owner) {
		this.owner = owner;
	}

	/*--------------------------------------------------
	 * @see java.util.TimerTask#run()
	 *-------------------------------------------------*/
	@Override
	public final void run() {
		// The map reports microdegrees; dividing by 1E6 gives degrees, e.g. 51500000 becomes 51.5.
		final float latitudeSpan = (float) ((owner.mapView
				.getLatitudeSpan()) / 1E6);
		final float longitudeSpan = (float) ((owner.mapView
				.getLongitudeSpan()) / 1E6);
		final float mapcenterlat = (float) ((owner.mapView.getMapCenter()
				.getLatitudeE6()) / 1E6);
		final float mapcenterlon = (float) ((owner.mapView.getMapCenter()
				.getLongitudeE6()) / 1E6);
		// the server reads decimal points, whatever the device's language
		final String centerParam = String.format(Locale.US, "%f,%f", mapcenterlat,
				mapcenterlon);
		final String spanParam = String.format(Locale.US, "%f,%f", latitudeSpan, longitudeSpan);
		final HttpClient httpClient = new DefaultHttpClient();
		try {
			final String baseUrl = owner.baseUrl;
			// With no base URL there is nothing to query; the finally block still shuts the client
			// down.
			if (baseUrl == null) {
				return;
			}
			
			// The parameters are appended directly, so baseUrl must already end with "?" or
			// "&".
			String url = String.format("%scenter=%s&span=%s", baseUrl, URLEncoder.encode(
					centerParam, "utf-8"), URLEncoder.encode(spanParam,
					"utf-8"));
			
			final HttpGet httpGetRequest = new HttpGet(url);


			final HttpResponse httpGetResponse = httpClient
					.execute(httpGetRequest);
			// Non-200 responses and missing entities are dropped without any message to the user.
			if (httpGetResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = httpGetResponse.getEntity();
				if (entity != null) {

					final byte[] result = EntityUtils
							.toByteArray(entity);

					final String res = URLDecoder.decode(new String(result,
							"utf-8"), "utf-8");
					final String markers = "markers=";
					// The body has to be longer than the prefix, so a bare markers= counts as no
					// information and gets the toast.
					if (res.length() > markers.length()
							&& res.startsWith(markers)) {

						String markerList = res.substring(markers.length());

						// Results go through the panel's handler instead of being applied on the
						// timer thread.
						owner.handler.postDelayed(new ApplyMarkersRunnable(this,markerList), 0);
					} else {
						owner.handler.postDelayed(new ShowNoInformToast(this), 0);
					}
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			// each tick has its own client: its connections go with it
			httpClient.getConnectionManager().shutdown();
		}
	}

}
