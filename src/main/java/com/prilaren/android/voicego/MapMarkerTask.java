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

/**
 * Timer job that asks the server for markers in the visible map area and hands the result to the
 * UI side through owner.handler.
 */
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
		// Spans and center come in microdegrees; dividing by 1E6 gives degrees, e.g. 25033000
		// becomes 25.033.
		final float latis = (float) ((owner.mapView
				.getLatitudeSpan()) / 1E6);
		final float lonis = (float) ((owner.mapView
				.getLongitudeSpan()) / 1E6);
		final float mapcenterlat = (float) ((owner.mapView.getMapCenter()
				.getLatitudeE6()) / 1E6);
		final float mapcenterlon = (float) ((owner.mapView.getMapCenter()
				.getLongitudeE6()) / 1E6);
		// the server reads decimal points, whatever the device's language
		final String center_para = String.format(Locale.US, "%f,%f", mapcenterlat,
				mapcenterlon);
		final String span_para = String.format(Locale.US, "%f,%f", latis, lonis);
		final HttpClient httpClient = new DefaultHttpClient();
		try {
			final String temp = owner.baseUrl;
			// No marker source yet, so this tick does nothing.
			if (temp == null) {
				return;
			}
			
			// The parameters are appended directly, so currentXml must already end with "?" or
			// "&".
			String url = String.format("%scenter=%s&span=%s", temp, URLEncoder.encode(
					center_para, "utf-8"), URLEncoder.encode(span_para,
					"utf-8"));
			
			final HttpGet httpGetRequest = new HttpGet(url);


			final HttpResponse httpGetResponse = httpClient
					.execute(httpGetRequest);
			// A non-200 reply or a missing entity ends the tick with no message.
			if (httpGetResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity hreHttpEntity = httpGetResponse.getEntity();
				if (hreHttpEntity != null) {

					final byte[] result = EntityUtils
							.toByteArray(hreHttpEntity);

					final String res = URLDecoder.decode(new String(result,
							"utf-8"), "utf-8");
					final String markers = "markers=";
					// Only a body longer than the "markers=" prefix counts as data; anything else
					// shows the no-information toast.
					if (res.length() > markers.length()
							&& res.startsWith(markers)) {

						String markerXml = res.substring(markers.length());

						owner.handler.postDelayed(new ApplyMarkersRunnable(this,markerXml), 0);
					} else {
						owner.handler.postDelayed(new ShowNoInformToast(this), 0);
					}
				}
			}
		} catch (final Exception e) {
			// Every failure is caught here, since an exception escaping run would end the Timer's
			// thread and stop all later ticks.
			e.printStackTrace();
		} finally {
			// each tick has its own client: its connections go with it
			httpClient.getConnectionManager().shutdown();
		}
	}

}
