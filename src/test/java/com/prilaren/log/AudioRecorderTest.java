/*
 * Feeds ShadowAudioRecord a ToneSource, opens AudioRecorder at 16000 with a limit of 640 and pulls
 * frames with awaitFrame until it returns null. Each frame must hold 2048 samples and start with
 * the sample the test computes from its index. The level listener must report a peak above 7000,
 * and after release awaitFrame returns null.
 */
package com.prilaren.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prilaren.ToneSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class AudioRecorderTest {

	@Test
	public void framesOf128MillisecondsComeInOrderWithTheirLevelUntilTheTimeLimit() {
		ShadowAudioRecord.setSource(new ToneSource(16000));
		AudioRecorder recorder = new AudioRecorder();
		// A one-element array, so the anonymous listener can keep the highest level it is given.
		final int[] level = { 0 };
		recorder.setLevelListener(new LevelListener() {
			public void onLevel(int value) {
				level[0] = Math.max(level[0], value);
			}
		});
		assertTrue(recorder.open(16000, 640));
		assertTrue(recorder.startRecording());
		int frames = 0;
		for (short[] frame; (frame = recorder.awaitFrame()) != null; frames++) {
			// 2048 samples at 16000 per second is 128 ms, the frame length the test name refers
			// to.
			assertEquals(2048, frame.length);
			// Frame n must start at 8000·sin(n·2048·0.3), for example frame 1 at sin(614.4)·8000,
			// so frames must come in order with none dropped.
			assertEquals((short) (8000 * Math.sin(frames * 2048 * 0.3)), frame[0]);
		}
		// 640 ms is five frames, the last one cut by the limit
		assertTrue(frames >= 4 && frames <= 5);
		assertTrue(level[0] > 7000);
		recorder.release();
		assertNull(recorder.awaitFrame());
	}
}
