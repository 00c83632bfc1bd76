package com.prilaren.vogo;

/**
 * Interface to communicate with recognizer
 */
public interface RecognitionCallback {

	/**
	 * Notifies voice recognition start and end
	 * @param status recognition status
	 */
	public void onStatus(int status);

	/**
	 * Called when a recording starts
	 * @param param the value given to FeatureRecord.start
	 */
	public void onRecordStart(Object param);

	/**
	 * Send a byte array buffer of feature
	 *
	 * @param feature output feature buffer
	 * @param vad end point flag of feature
	 */
	public void onFeatures(byte[] feature, boolean vad);

	/**
	 * On error callback
	 *
	 * @param err error code
	 */
	public void onError(int err);
}
