package com.prilaren.android.pcmtofea;

public abstract class FeatureExtractor {

	/**
	 * Returns an extractor for 16000 or 8000 Hz, or null for any other
	 * sample rate.
	 */
	public static FeatureExtractor create(int sampleRate) {
		// Only these two rates are supported. Callers must handle null for any other rate, e.g.
		// 44100.
		if (sampleRate == 16000) return new PcmToFea16k();
		if (sampleRate == 8000) return new PcmToFea8k();
		return null;
	}

	public abstract int getSampleRate();
	
	public abstract int start(int startSample, int expectSize);
	
	public abstract int getFeature(byte[] pFea);
	
	public abstract int addSamples(short[] pNewSample);
	
	public abstract boolean isFinished();
}
