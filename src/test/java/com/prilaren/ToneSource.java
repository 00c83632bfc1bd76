package com.prilaren;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * A microphone that hears a tone for a while, then silence.
 */
public final class ToneSource implements ShadowAudioRecord.AudioRecordSource {

	private final int toneSamples;
	private int position;

	public ToneSource(int toneSamples) {
		this.toneSamples = toneSamples;
	}

	@Override
	public synchronized int readInShortArray(short[] data, int offset, int size, boolean blocking) {
		for (int i = 0; i < size; i++, position++) {
			data[offset + i] = position < toneSamples ? (short) (8000 * Math.sin(position * 0.3)) : 0;
		}
		return size;
	}
}
