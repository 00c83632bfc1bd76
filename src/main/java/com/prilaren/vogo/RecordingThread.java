/*
 * Records microphone audio on its own thread and feeds each frame to the shared FeatureRecord
 * engine. Every feature the engine yields is passed to the callback. Recording ends on an end
 * point, a stop or cancel request, a timeout, or a failure. The recorder and resources are then
 * released, and the result code is reported through onError, including the non-error outcomes.
 * FeatureRecord.running is true for the whole run.
 */
package com.prilaren.vogo;

import android.os.Message;

import com.prilaren.android.voicego.R;
import com.prilaren.log.AudioRecorder;
import com.prilaren.log.DebugLog;
import com.prilaren.log.LevelListener;

/**
 * Thread to record feature or sample from microphone
 */
final class RecordingThread extends Thread {

	private FeatureRecord owner = null;

	private LevelListener source = null;
	private AudioRecorder recorder = null;

	RecordingThread(FeatureRecord record, LevelListener listener) {
		super();

		owner = record;
		source = listener;
	}

	@Override
	public final void run() {

		// Start recording
		// Result: -3 engine failure, -2 recorder failure, -1 cancelled,
		// 0 end point found, 1 stopped, 2 timeout
		int result;
		// A do-while(false) block: each failing step sets result and breaks straight to the
		// cleanup.
		do {
			FeatureRecord.running = true;
			if (FeatureRecord.engine == null) {
				DebugLog.error("Create Pcm2Fea engine failed");
				result = -3;
				break;
			}

			// Failing to start leaves the recorder null, so cleanup skips it.
			if (FeatureRecord.engine.start(FeatureRecord.engineMode, FeatureRecord.engineOption) < 0) {
				DebugLog.error("Start Pcm2Fea engine failed: %d", 0);
				result = -3;
				break;
			}

			int size;
			// Query feature buffer size
			size = FeatureRecord.engine.getFeature(null);
			if (size > 0) {
				byte[] feature = new byte[size];
				recorder = new AudioRecorder();
				if (recorder.open(FeatureRecord.engine.getSampleRate(), FeatureRecord.bufferMillis)) {
					recorder.setLevelListener(source);
					if (recorder.startRecording()) {
						// The start status is reported only once the microphone is actually
						// recording.
						FeatureRecord.callback.onStatus(FeatureRecord.startStatus);
						// Zero means no request; R.id.VoiceRecorderOK means stop; any other value
						// means cancel.
						if (FeatureRecord.stopRequest == 0) {
							new EmptyHolder();
							for(;;) {
								short[] sample;
								// A null frame ends the loop: it is a clean stop if a stop was
								// requested, otherwise a timeout.
								sample = recorder.awaitFrame();
								if (sample != null) {
									if (FeatureRecord.engine.addSamples(sample) < 0) {
										DebugLog.error("Add sample into engine failed: %d", size);
										result = -3;
										break;
									}

									// Drains every feature available, reusing one buffer, until
									// getFeature returns a negative value.
									size = FeatureRecord.engine.getFeature(feature);
									while (size >= 0) {
										FeatureRecord.callback.onFeatures(feature, FeatureRecord.vadEnabled);
										size = FeatureRecord.engine.getFeature(feature);
									}

									// -3: no more features available for now
									if (size == -3) {
										// When there is no stop request, the loop runs until the
										// engine reports an end point.
										if (FeatureRecord.stopRequest == 0) {
											if (FeatureRecord.engine.isFinished()) {
												FeatureRecord.callback.onStatus(0);
												result = 0;
												DebugLog.warn("End point found");
												break;
											}
										} else if (FeatureRecord.stopRequest == R.id.VoiceRecorderOK) {
											// If the recorder still holds frames, the owner's
											// handler finishes the record with VAD on, and the
											// loop keeps draining. Otherwise the stop request is
											// cleared and the run ends as stopped.
											if (recorder.stopWithFrames()) {
												Message okMsg = owner.handler.obtainMessage(0, 1, 0);
												owner.handler.sendMessageAtFrontOfQueue(okMsg);
												DebugLog.debug("Stop but recorder not clean");
											} else {
												FeatureRecord.resetStopRequest();
												result = 1;
												DebugLog.info("Recording stopped by receiver");
												break;
											}
										} else {
											// A cancel ends the run at once, without draining.
											result = -1;
											DebugLog.info("Recording canceled by receiver");
											break;
										}
									} else {
										// A negative value other than -3 counts as an engine
										// failure.
										DebugLog.error("Get feature buffer size failed: %d, for %d sample with %d sample rate", size, sample.length, FeatureRecord.engine.getSampleRate());
										result = -3;
										break;
									}
								} else {
									if (FeatureRecord.stopRequest == R.id.VoiceRecorderOK) {
										DebugLog.debug("Buffer in reocrder is clean");
										result = 1;
									} else {
										result = 2;
										DebugLog.warn("Recording timeout");
									}
									break;
								}
							}
						} else if (FeatureRecord.stopRequest == R.id.VoiceRecorderOK) {
							result = 1;
							DebugLog.info("Recording stopped by receiver");
						} else {
							result = -1;
							DebugLog.info("Recording canceled by receiver");
						}
					} else {
						DebugLog.error("Start recording failed");
						result = -2;
					}
				} else {
					DebugLog.error("Initiate recorder failed");
					result = -2;
				}
			} else {
				DebugLog.error("Query feature size failed: %d", size);
				result = -3;
				break;
			}
		} while (false);

		// The recorder is stopped and released on every path that created it.
		if (recorder != null) {
			recorder.stopRecording();
			recorder.release();
		}

		// Free recognition resources
		owner.releaseResources();

		// Every outcome, from -3 to 2, is delivered here, including success codes 0 and 1 and
		// timeout 2.
		FeatureRecord.callback.onError(result);

		// The flag is cleared last, after resources are freed and the result is delivered.
		FeatureRecord.running = false;
	}
}
