/*
 * Handles messages from the recording thread. Message 0 finishes the record and sets the VAD flag
 * from arg1. Message 1 turns a sample level into one of five indicator levels.
 */
package com.prilaren.vogo;

import android.os.Handler;
import android.os.Message;

/**
 * Listen to recording thread messages
 */
final class RecordHandler extends Handler {

	private FeatureRecord record;

	RecordHandler(FeatureRecord record) {
		super();

		this.record = record;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch(msg.what) {
		case 0:
			record.finish();
			// The recording thread sends this message with arg1 1 when the recorder still holds
			// frames, so VAD is switched on after finish.
			FeatureRecord.vadEnabled = (msg.arg1 == 1);
			break;
		case 1:
			// Map the sample level to one of five indicator levels
			int level = (msg.arg1 << 5) / 32768;
			// level equals arg1 / 1024, truncated. Example: 16000 gives 15, which maps to 4; 3000
			// gives 2, which maps to 2; anything below 1024 gives 0.
			if (level >= 14) {
				record.indicator.setLevel(4);
			} else if (level >= 5) {
				record.indicator.setLevel(3);
			} else if (level >= 2) {
				record.indicator.setLevel(2);
			} else if (level == 1) {
				record.indicator.setLevel(1);
			} else {
				record.indicator.setLevel(0);
			}
			break;
		default:
			break;
		}
	}
}
