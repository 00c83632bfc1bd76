package com.prilaren.vogo;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.prilaren.android.pcmtofea.FeatureExtractor;
import com.prilaren.android.voicego.R;
import com.prilaren.log.AudioRecorder;
import com.prilaren.log.DebugLog;
import com.prilaren.log.LevelListener;

/**
 * One recording session: the dialog with its level indicator and OK and Cancel buttons, and the
 * RecordingThread that turns the microphone's samples into features for the callback. Only one
 * session runs at a time, so its settings are static and read by the thread.
 */
public final class FeatureRecord implements View.OnClickListener, LevelListener {

	// the extractor for getSampleRate(), null when its native library cannot load
	static FeatureExtractor engine;
	static int engineMode = 0;
	static int engineOption;
	// the recorder's time limit
	static int bufferMillis;
	static RecognitionCallback callback;
	// reported to the callback once the microphone records
	static int startStatus = 2;
	// 0, the OK button's id, or the Cancel button's id
	static volatile int stopRequest = 0;
	public static volatile boolean running = false;
	static volatile boolean vadEnabled = false;

	private static FeatureRecord current;

	final RecordHandler handler = new RecordHandler(this);
	final RecordingIndicator indicator;
	private final AlertDialog dialog;

	private FeatureRecord(Activity activity) {
		View content = activity.getLayoutInflater().inflate(R.layout.feature_record, null);
		indicator = new RecordingIndicator(activity);
		((ViewGroup) content.findViewById(R.id.VoiceRecorderLevel)).addView(indicator);
		content.findViewById(R.id.VoiceRecorderOK).setOnClickListener(this);
		content.findViewById(R.id.VoiceRecorderCancel).setOnClickListener(this);
		dialog = new AlertDialog.Builder(activity).setTitle(R.string.recording).setView(content).setCancelable(false).create();
	}

	/**
	 * Starts recording for the callback, which is first told onRecordStart(param).
	 * @param seconds the time limit of the recording
	 * @param option handed to the feature engine's start
	 * @return false when a session is running already or the activity is closing
	 */
	public static synchronized boolean start(Activity activity, RecognitionCallback recognitionCallback, int seconds, int option, Object param) {
		if (running || activity.isFinishing()) {
			return false;
		}
		if (engine == null) {
			try {
				engine = FeatureExtractor.create(getSampleRate());
			} catch (Throwable error) {
				DebugLog.exception("Feature engine not available", error);
			}
		}
		running = true;
		callback = recognitionCallback;
		engineOption = option;
		bufferMillis = seconds * 1000;
		vadEnabled = false;
		resetStopRequest();
		callback.onRecordStart(param);
		current = new FeatureRecord(activity);
		current.dialog.show();
		new RecordingThread(current, current).start();
		return true;
	}

	/**
	 * Ends the running recording as the given button does: OK sends what was recorded, Cancel
	 * drops it. The dialog closes either way.
	 */
	public static void press(int buttonId) {
		if (running && stopRequest == 0) {
			stopRequest = buttonId;
			callback.onStatus(buttonId == R.id.VoiceRecorderOK ? 1 : -1);
		}
		if (current != null) {
			current.releaseResources();
		}
	}

	// cancels the running recording
	public static void stop() {
		press(R.id.VoiceRecorderCancel);
	}

	public static int getSampleRate() {
		return AudioRecorder.isSampleRateSupported(16000) ? 16000 : 8000;
	}

	static void resetStopRequest() {
		stopRequest = 0;
	}

	// closes the dialog; runs on the handler's thread
	final void finish() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	// the dialog goes on the handler's thread, keeping the end-point flag as it is
	final void releaseResources() {
		handler.obtainMessage(0, vadEnabled ? 1 : 0, 0).sendToTarget();
	}

	public final void onClick(View view) {
		press(view.getId());
	}

	public final void onLevel(int level) {
		handler.obtainMessage(1, level, 0).sendToTarget();
	}
}
