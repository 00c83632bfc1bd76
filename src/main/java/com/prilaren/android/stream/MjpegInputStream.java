/*
 * Reads a motion-JPEG HTTP response as a series of frames. readFrame marks the stream and scans
 * for the JPEG start marker to measure the part header. It takes Content-Length from that header,
 * or else scans to the end marker, then resets and reads the header and image bytes in order
 * before decoding them to a Bitmap.
 */
package com.prilaren.android.stream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Properties;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class MjpegInputStream extends DataInputStream {

	private final byte[] startMarker = { (byte) 0xFF, (byte) 0xD8 };
	private final byte[] endMarker = { (byte) 0xFF, (byte) 0xD9 };

	private int contentLength = -1;

	private static final int BUFFER_SIZE = 40100;

	private MjpegInputStream(InputStream in) {
		super(new BufferedInputStream(in, BUFFER_SIZE));
	}

	/**
	 * Returns how many bytes were read up to and including the marker, or -1 if none ends within
	 * BUFFER_SIZE bytes; for example 60 header bytes then the marker give 62.
	 */
	private static int findMarker(DataInputStream in, byte[] marker)
			throws IOException {
		int matched = 0;
		for (int i = 0; i < BUFFER_SIZE; i++) {
			byte b = (byte) in.readUnsignedByte();
			if (b == marker[matched]) {
				if (++matched == marker.length) {
					return i + 1;
				}
			} else {
				// the byte that breaks a match may start the marker itself, as a fill 0xFF does
				matched = (b == marker[0]) ? 1 : 0;
			}
		}
		return -1;
	}

	private byte[] readBytes(int length) throws IOException {
		if (length < 0) {
			throw new IOException("Invalid frame length: " + length);
		}
		byte[] chunk = new byte[Math.min(length, BUFFER_SIZE)];
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
		int remaining = length;
		while (remaining > 0) {
			int n = read(chunk, 0, Math.min(chunk.length, remaining));
			if (n < 0) {
				throw new EOFException();
			}
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	/**
	 * Returns null when the request throws; the response body is wrapped whatever its status.
	 */
	public static MjpegInputStream open(String url) {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse res = client.execute(new HttpGet(URI.create(url)));
			return new MjpegInputStream(res.getEntity().getContent());
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public final Bitmap readFrame() throws IOException {
		// The first scan reads at most BUFFER_SIZE bytes, within this mark limit, so reset returns
		// to where this frame began.
		mark(BUFFER_SIZE);
		byte[] buffer;

		int startIdx = findMarker(this, startMarker);
		if (startIdx < 0) {
			startIdx = -1;
		} else {
			startIdx -= startMarker.length;
		}
		reset();
		// With no start marker found, startIdx is -1 and readBytes throws.
		buffer = readBytes(startIdx);

		try {
			ByteArrayInputStream headerIn = new ByteArrayInputStream(buffer);
			Properties props = new Properties();
			// Lines like "Content-Length: 1234" parse as key and value, as Properties also splits
			// on a colon; a missing key makes parseInt throw and falls back to the end-marker
			// scan.
			props.load(headerIn);
			contentLength = Integer.parseInt(props
					.getProperty("Content-Length"));
		} catch (NumberFormatException nfe) {
			// Counted from the start marker, so this length covers both markers.
			contentLength = findMarker(this, endMarker);
		}
		reset();
		if (contentLength < 0) {
			throw new IOException("Invalid frame length: " + contentLength);
		}
		skipBytes(startIdx);
		buffer = readBytes(contentLength);

		return BitmapFactory.decodeStream(new ByteArrayInputStream(buffer));
	}
}
