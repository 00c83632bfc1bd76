/*
 * Drives VoGoInput against the TestSupport server. ShadowAudioRecord is fed a ToneSource and the
 * record button starts capture behind a dialog holding a RecordingIndicator; features are streamed
 * to /stt, and the recognised text is inserted into editText with one candidate-pool entry per
 * character. The helpers share the common steps: open builds the screen with starting text and
 * field id, speak waits for one full recognition, recordUntilStreaming waits until the stream
 * reaches the server, and assertStopped checks that a cancel left the text unchanged. lateServer
 * forwards to the same server but holds each reply for two seconds. field reads private members by
 * reflection.
 */
package com.prilaren.vogo;

import static com.prilaren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.voicestream.StreamConfig;

import appserver.AppServer;

import com.prilaren.TestSupport;
import com.prilaren.ToneSource;
import com.prilaren.android.voicego.R;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The speech-to-text screen, from the record button to the text, its candidates and the result.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechTest {

	private AppServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
	}

	/**
	 * Only the starting text and field id are passed; without a domain extra the upload uses
	 * vr_domain=general, as the first test checks.
	 */
	private static VoGoInput open(String text) {
		return Robolectric.buildActivity(VoGoInput.class, new Intent().putExtra("original_text_in_form", text)
				.putExtra("text_id_of_stt", "q")).setup().get();
	}

	// half a second of tone, then silence until the end point
	private static void speak(VoGoInput input) throws Exception {
		ShadowAudioRecord.setSource(new ToneSource(8000));
		input.findViewById(R.id.rec_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(((ViewGroup) dialog.findViewById(R.id.VoiceRecorderLevel)).getChildAt(0) instanceof RecordingIndicator);
		// The text must become the kept prefix "Hi ", then one or more characters from the
		// bracketed set, then the final character in the pattern.
		assertTrue(waitFor(() -> input.editText.getText().toString().matches("Hi [\u3007\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\u4e03\u516b\u4e5d]+\u5e40")));
		// Waits for both the dialog closing and the static FeatureRecord.running flag clearing, so
		// the next step starts with no capture running.
		assertTrue(waitFor(() -> !dialog.isShowing() && !FeatureRecord.running));
		// the cursor moves that follow the insertion
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	// a minute of tone: recording goes on until it is stopped
	private Dialog recordUntilStreaming(VoGoInput input) throws Exception {
		ShadowAudioRecord.setSource(new ToneSource(16000 * 60));
		// Counting hits first lets the wait end on the first new /stt request rather than an
		// earlier one.
		int streams = server.hits("/stt");
		input.findViewById(R.id.rec_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(waitFor(() -> server.hits("/stt") > streams));
		return dialog;
	}

	// recording and stream have stopped: the dialog is gone and no text comes
	private static void assertStopped(VoGoInput input, Dialog dialog) throws Exception {
		assertTrue(waitFor(() -> !dialog.isShowing() && !FeatureRecord.running));
		// A real second of sleep, then a second of looper time, gives any late reply and its
		// posted insertion the chance to arrive before the text is compared with "Hi ".
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("Hi ", input.editText.getText().toString());
	}

	// the stand-in's recognition, its reply held back for two seconds
	private HttpServer lateServer() throws Exception {
		// Port 0 takes any free port, which the cancel test reads back through
		// getAddress().getPort().
		HttpServer late = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		late.createContext("/", exchange -> {
			// Sends the same path and query to the main server, posts the received body, reads the
			// whole reply and only then waits two seconds before copying the content type and
			// bytes back with status 200.
			HttpURLConnection forward = (HttpURLConnection) new URL(server.url() + exchange.getRequestURI()).openConnection();
			forward.setDoOutput(true);
			forward.getOutputStream().write(exchange.getRequestBody().readAllBytes());
			byte[] reply = forward.getInputStream().readAllBytes();
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			exchange.getResponseHeaders().set("Content-Type", forward.getContentType());
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		late.start();
		return late;
	}

	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	public void speakingInsertsTheRecognisedTextWithItsCandidates() throws Exception {
		VoGoInput input = open("Hi ");
		speak(input);
		assertTrue(server.lastQuery("/stt").contains("vr_domain=general&vr_data_type=feat"));
		// "Hi " fills positions 0 to 2, so the first recognised character's entry is at 3, with
		// three candidates, while the entry for the leading H is not recognised.
		assertEquals(CandidateEntry.CANDIDATE_TYPE_RECOG, input.candidatePool.getItem(3).getType());
		assertEquals(3, input.candidatePool.getItem(3).size());
		assertFalse(input.candidatePool.getItem(0).getType() == CandidateEntry.CANDIDATE_TYPE_RECOG);
		// a keyboard edit that deletes two characters at once takes their two entries
		input.editText.getText().delete(0, 2);
		assertEquals(CandidateEntry.CANDIDATE_TYPE_RECOG, input.candidatePool.getItem(1).getType());
	}

	@Test
	public void aTouchedCandidateReplacesTheCharacterAtTheCursor() throws Exception {
		VoGoInput input = open("Hi ");
		speak(input);
		String before = input.editText.getText().toString();
		// with the keyboard off, a tap on the result's second character puts the caret there
		Layout layout = input.editText.getLayout();
		// getPrimaryHorizontal(4) and (5) are the left edges of characters 4 and 5, so x is the
		// middle of character 4, the result's second character after "Hi " and the first
		// recognised one; y sits one pixel above the first baseline.
		float x = input.editText.getTotalPaddingLeft() + (layout.getPrimaryHorizontal(4) + layout.getPrimaryHorizontal(5)) / 2;
		float y = input.editText.getTotalPaddingTop() + layout.getLineBaseline(0) - 1;
		long now = SystemClock.uptimeMillis();
		input.editText.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		input.editText.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		assertEquals(4, input.editText.getSelectionStart());
		assertTrue(waitFor(() -> input.candidateList.getVisibility() == View.VISIBLE));
		// the screen draws the list, which lays its items out
		input.candidateList.draw(new Canvas(Bitmap.createBitmap(input.candidateList.getWidth(), input.candidateList.getHeight(), Bitmap.Config.ARGB_8888)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		Rect[] rects = (Rect[]) field(input.candidateList, "itemRects");
		Candidate[] items = (Candidate[]) field(input.candidateList, "items");
		Integer[] visible = (Integer[]) field(input.candidateList, "visibleIndices");
		// visibleIndices maps drawn slots to indices in items, so its last slot gives both the
		// last drawn rect and its candidate. Padding is added to turn the rect into the list's
		// touch coordinates.
		Rect last = rects[visible.length - 1];
		x = last.exactCenterX() + input.candidateList.getPaddingLeft();
		y = last.exactCenterY() + input.candidateList.getPaddingTop();
		input.candidateList.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		input.candidateList.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		String picked = items[visible[visible.length - 1]].getText();
		// The picked text replaces exactly the character at 4: before[0..4) + picked +
		// before[5..].
		assertEquals(before.substring(0, 4) + picked + before.substring(5), input.editText.getText().toString());
	}

	@Test
	public void doneReturnsTheTextAndTheFieldIdWith257() {
		VoGoInput input = open("hello");
		input.findViewById(R.id.out_btn).performClick();
		// Done returns result code 257 with the text as a CharSequence under
		// VoGoInput.resultAction and the field id under text_id_of_stt, and the screen finishes.
		assertEquals(257, shadowOf(input).getResultCode());
		assertEquals("hello", shadowOf(input).getResultIntent().getCharSequenceExtra(VoGoInput.resultAction).toString());
		assertEquals("q", shadowOf(input).getResultIntent().getStringExtra("text_id_of_stt"));
		assertTrue(input.isFinishing());
	}

	@Test
	public void backspaceRemovesAtTheCursorOrBeforeItWithTheKeyboardOn() {
		VoGoInput input = open("abcd");
		// With the keyboard off, delete removes the character at the caret: in "abcd" with the
		// caret at 1, b goes, leaving "acd".
		input.editText.setSelection(1);
		input.findViewById(R.id.del_btn).performClick();
		assertEquals("acd", input.editText.getText().toString());

		input.findViewById(R.id.ime_btn).performClick();
		assertTrue(input.imeToggle.isChecked());
		assertTrue(input.editText.isTextEditor());
		// With the keyboard on, delete removes the character before the caret: in "acd" with the
		// caret at 2, c goes, leaving "ad".
		input.editText.setSelection(2);
		input.findViewById(R.id.del_btn).performClick();
		assertEquals("ad", input.editText.getText().toString());
	}

	@Test
	public void cancelInTheDialogStopsRecordingAndStream() throws Exception {
		VoGoInput input = open("Hi ");
		Dialog dialog = recordUntilStreaming(input);
		dialog.findViewById(R.id.VoiceRecorderCancel).performClick();
		assertStopped(input, dialog);
	}

	@Test
	public void cancellingTheProgressStopsRecordingAndStreamAndDropsALateReply() throws Exception {
		VoGoInput input = open("Hi ");
		Dialog recording = recordUntilStreaming(input);
		// the progress that an end point would bring, cancelled with Back
		input.showProgressDialog(true);
		input.progressDialog.cancel();
		assertStopped(input, recording);

		// after the end point, Cancel in the progress drops the reply that comes later, and a new
		// recording still gets its text
		HttpServer late = lateServer();
		((StreamConfig) field(input.recognizer, "config")).url = "http://127.0.0.1:" + late.getAddress().getPort() + "/stt";
		ShadowAudioRecord.setSource(new ToneSource(8000));
		input.findViewById(R.id.rec_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(waitFor(() -> input.progressDialog != null && input.progressDialog.isShowing()));
		input.progressDialog.cancel();
		assertStopped(input, dialog);
		// The url is not restored, so this recognition also passes through the delayed server
		// before it is stopped.
		speak(input);
		late.stop(0);
	}

	@Test
	public void aFailedRecognitionShowsItsMessage() throws Exception {
		VoGoInput input = open("");
		// After 600 ms the dialog's OK ends recording. The reply's failure message is shown as the
		// stt_fail_please_retry toast, and the empty text stays empty.
		ShadowAudioRecord.setSource(new ToneSource(0));
		input.findViewById(R.id.rec_btn).performClick();
		Thread.sleep(600);
		ShadowDialog.getLatestDialog().findViewById(R.id.VoiceRecorderOK).performClick();
		String message = input.getString(R.string.stt_fail_please_retry);
		assertTrue(waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("", input.editText.getText().toString());
	}
}
