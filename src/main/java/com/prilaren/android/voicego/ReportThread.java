/*
 * Sends one HTTP GET to the configured traffic URL on its own thread. The request carries the uid
 * cookie, version, platform and partner parameters as a query string, plus the app's user agent;
 * the response is not read.
 */
package com.prilaren.android.voicego;

import android.content.Context;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

final class ReportThread
	extends Thread {
	
	private final Context context;
	
	ReportThread(Context context) {
		this.context = context;
	}

	@Override
	public final void run() {
		
		final BasicHttpParams httpParams = new BasicHttpParams();
		// Connecting and waiting for data each give up after 10 seconds.
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 10000);
		
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Only the http scheme is registered, with port 80 as its default.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		
		final ClientConnectionManager cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry); 
		final HttpClient client = new DefaultHttpClient(cm , httpParams);
		
		String urlString = AppConfig.getInstance().getTrafficUrl() + "?"
						+ AppConfig.getUidCookie(context) + "&"
						+ AppConfig.getVersionParam() + "&"
						+ AppConfig.getPlatformParam() + "&"
						+ AppConfig.getInstance().getPartnerParam();
		
		final HttpGet httpget =
				new HttpGet(urlString);
		
		
		httpget.setHeader("User-Agent", AppConfig.getInstance().getUserAgent(context));
		
		final HttpContext localContext = new BasicHttpContext();
		
		try {
			client.execute(httpget, localContext);
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the request is aborted, and the finally block shuts the connection
			// manager down on every path so no connection stays open.
			httpget.abort();
		} finally {
			client.getConnectionManager().shutdown(); 
		}
		
	}

}
