/*
 * Adapts a native library to FeatureExtractor for 16000 Hz audio: the constructor gets an int
 * handle from createHandle, and each instance method passes that handle and its arguments to the
 * matching static native function and returns its result unchanged.
 */
package com.prilaren.android.pcmtofea;

class PcmToFea16k extends FeatureExtractor {

	static {
		// Runs when the class is first initialized, so the library is loaded before any native
		// method here can be called.
		System.loadLibrary("pcm-to-fea-16k");		
	}
	
	private static native int createHandle();
	
	private static native int startWaveToFea(int handle, int startSample, int expectSize);
	
	private static native int getCharFeature(int handle, byte[] pFea);
	
	private static native int addSample(int handle, short[] pNewSample);
	
	private static native boolean isFinish(int handle);
	
	private int handle;
	
	public PcmToFea16k() {
		handle = createHandle();
	}
	
	@Override
	public final int getSampleRate() {
		return 16000;
	}

	@Override
	public final int start(int startSample, int expectSize) {
		return startWaveToFea(handle, startSample, expectSize);
	}

	@Override
	public final int getFeature(byte[] pFea) {
		return getCharFeature(handle, pFea);
	}

	@Override
	public final int addSamples(short[] pNewSample) {
		return addSample(handle, pNewSample);
	}

	@Override
	public final boolean isFinished() {
		return isFinish(handle);
	}

}
