package com.prilaren.android.voicego.net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Opens the upload connections of the recognition streams.
 */
public final class ConnectionFactory {

	private ConnectionFactory() {
	}

	/**
	 * A POST that sends its body in chunks as it is written; a "Transfer-Encoding" request
	 * property alone would leave the body buffered until it is closed.
	 */
	public static URLConnection open(URL url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setUseCaches(false);
		connection.setChunkedStreamingMode(0);
		return connection;
	}

	// the feature frames of the native extractor
	public static String defaultFormat() {
		return "feature";
	}

	public static String contentType(String format) {
		return "application/x-" + format;
	}
}
