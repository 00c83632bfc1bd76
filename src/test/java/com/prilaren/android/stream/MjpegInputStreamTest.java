package com.prilaren.android.stream;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.prilaren.TestSupport;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MjpegInputStreamTest {

	@Test
	public void readsEachFrameByItsContentLengthThenFailsAtTheStreamsEnd() throws Exception {
		MjpegInputStream stream = MjpegInputStream.open(TestSupport.server().url() + "/mjpeg?frames=2");
		assertNotNull(stream.readFrame());
		assertNotNull(stream.readFrame());
		try {
			stream.readFrame();
			fail("the stream has ended");
		} catch (IOException expected) {
		}
	}

	@Test
	public void aStreamThatCannotBeOpenedGivesNull() {
		assertNull(MjpegInputStream.open("http://127.0.0.1:1/none"));
	}
}
