/*
 * Posted to the main looper by RecordingIndicator.setLevel, this shows the frame bitmap for the
 * indicator's level at the time it runs. If the level changed several times first, only the latest
 * one is drawn; a level outside 0 to 4 leaves the image unchanged.
 */
package com.prilaren.vogo;

final class LevelUpdater implements Runnable {

	private RecordingIndicator indicator;

	LevelUpdater(RecordingIndicator recordingIndicator) {
		super();

		indicator = recordingIndicator;
	}

	@Override
	public final void run() {
		switch (indicator.level) {
		case 0:
			indicator.setImageBitmap(RecordingIndicator.frame0);
			break;
		case 1:
			indicator.setImageBitmap(RecordingIndicator.frame1);
			break;
		case 2:
			indicator.setImageBitmap(RecordingIndicator.frame2);
			break;
		case 3:
			indicator.setImageBitmap(RecordingIndicator.frame3);
			break;
		case 4:
			indicator.setImageBitmap(RecordingIndicator.frame4);
			break;
		default:
			break;
		}
	}
}
