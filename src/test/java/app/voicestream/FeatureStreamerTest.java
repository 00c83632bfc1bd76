package app.voicestream;

import static com.prilaren.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prilaren.TestSupport;

import java.net.URLConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeatureStreamerTest {

	// answers readResponse with a given code and keeps what onFinish reports
	static final class Listener implements UploadCallback {
		final int response;
		volatile Integer finished;

		Listener(int response) {
			this.response = response;
		}

		public void onStreamStart() {
		}

		public int readResponse(URLConnection conn, Object attachment) {
			return response;
		}

		public void onFinish(int exception) {
			finished = exception;
		}
	}

	private static FeatureStreamer streamer(String url, int bufferSize, Listener listener) {
		StreamConfig config = new StreamConfig(url, "app");
		config.domain = "general";
		config.bufferSize = bufferSize;
		return FeatureStreamer.create(RuntimeEnvironment.getApplication(), config, listener);
	}

	private static byte[] bytes(int from, int count) {
		byte[] data = new byte[count];
		for (int i = 0; i < count; i++) {
			data[i] = (byte) (from + i);
		}
		return data;
	}

	@Test
	public void theRingTakesWholeWritesOnlyAndGivesThemBackInOrderAcrossItsEnd() {
		// nobody listens there, so the upload thread ends and leaves the ring to this test
		FeatureStreamer streamer = streamer("http://127.0.0.1:1/stt", 64, new Listener(1));
		assertEquals(-1, streamer.write(bytes(0, 10)));
		streamer.start(null);
		assertEquals(-1, streamer.write(null));
		assertEquals(96, streamer.write(bytes(0, 4000)));
		assertEquals(-1, streamer.write(bytes(0, 100)));
		assertNull(streamer.readChunk(4001));
		assertArrayEquals(bytes(0, 1000), streamer.readChunk(1000));
		assertEquals(96, streamer.write(bytes(4000, 1000)));
		assertArrayEquals(bytes(1000, 4000), streamer.readChunk(0));
		assertNull(streamer.readChunk(0));
	}

	@Test
	public void theUploadReportsTheResponseAsItsResultCode() throws Exception {
		String url = TestSupport.server().url() + "/stt";
		int[][] cases = { { 1, 0 }, { -4, -4 }, { -5, -5 }, { 7, -5 } };
		for (int[] each : cases) {
			Listener listener = new Listener(each[0]);
			FeatureStreamer streamer = streamer(url, 64, listener);
			assertTrue(streamer.start(null));
			streamer.write(bytes(0, 100));
			streamer.finish();
			assertTrue(waitFor(() -> listener.finished != null));
			assertEquals(each[1], listener.finished.intValue());
		}
		Listener stopped = new Listener(1);
		FeatureStreamer streamer = streamer(url, 64, stopped);
		streamer.start(null);
		streamer.stop();
		assertTrue(waitFor(() -> stopped.finished != null));
		assertEquals(1, stopped.finished.intValue());
	}
}
