/*
 * setUp places a CandidateListView in an activity at 320 by 120. It fills a CandidatePool with one
 * entry of three candidates, uses the pool as the judge rule and shows that entry's candidates.
 * One draw into a bitmap plus a short looper idle makes the view lay its items out, and the
 * private itemRects array is then read by reflection so touches can aim at item centres. The
 * listener records picked texts and press and release events for the assertions.
 */
package com.prilaren.vogo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A candidate is picked by a touch that goes down and up on it.
 */
@RunWith(RobolectricTestRunner.class)
public class CandidateListViewTest {

	private CandidateListView view;
	/**
	 * Raw lists: picked holds candidate texts, and touches holds strings such as "text down" and
	 * "text up" in event order.
	 */
	private final ArrayList picked = new ArrayList();
	private final ArrayList touches = new ArrayList();
	private Rect[] rects;

	@Before
	public void setUp() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new CandidateListView(activity);
		activity.setContentView(view, new FrameLayout.LayoutParams(320, 120));
		shadowOf(Looper.getMainLooper()).idle();
		CandidatePool pool = new CandidatePool();
		pool.insertCandidates(0, new String[][] { { "\u4e00", "\u4e8c", "\u4e09" } });
		view.setJudgeRule(pool);
		view.setOnSelectListener(new CandidateListener() {
			public void onCandidateSelected(Candidate candidate) {
				picked.add(candidate.getText());
			}

			public void onCandidateTouch(Candidate candidate, boolean pressed) {
				touches.add(candidate.getText() + (pressed ? " down" : " up"));
			}

			public void onCleared() {
			}
		});
		view.setCandidates(pool.getItem(0));
		view.draw(new Canvas(Bitmap.createBitmap(320, 120, Bitmap.Config.ARGB_8888)));
		// The looper is advanced 20 ms past the draw, so delayed work queued by the draw has run
		// before itemRects is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		Field field = CandidateListView.class.getDeclaredField("itemRects");
		field.setAccessible(true);
		rects = (Rect[]) field.get(view);
	}

	/**
	 * Builds an event at the rect's centre, moved dx pixels to the right, with down time and event
	 * time both now; every call here passes 0.
	 */
	private void touch(int action, Rect rect, int dx) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, rect.exactCenterX() + dx, rect.exactCenterY(), 0));
	}

	@Test
	public void aTapPicksTheItemUnderIt() {
		// Down and up both land on rects[1], the second candidate, which is a tap.
		touch(MotionEvent.ACTION_DOWN, rects[1], 0);
		touch(MotionEvent.ACTION_UP, rects[1], 0);
		assertEquals(1, picked.size());
	}

	@Test
	public void aReleaseOnAnotherItemPicksNothing() {
		// The press starts on the first item and ends on the second, so no pick happens, but the
		// first item still gets its release callback.
		touch(MotionEvent.ACTION_DOWN, rects[0], 0);
		touch(MotionEvent.ACTION_UP, rects[1], 0);
		assertEquals(0, picked.size());
		// the press ends with the release all the same
		assertEquals("[\u4e00 down, \u4e00 up]", touches.toString());
	}

	@Test
	public void aNewRuleLaysTheItemsOutForItsCount() throws Exception {
		// The first rule accepts only the ONE text. The second accepts every item, so the layout
		// must grow back to three items after the narrower rule.
		view.setJudgeRule((id, item) -> item.getText().equals("\u4e00"));
		view.setJudgeRule((id, item) -> true);
		Field laid = CandidateListView.class.getDeclaredField("itemRects"), window = CandidateListView.class.getDeclaredField("visibleRect");
		laid.setAccessible(true);
		window.setAccessible(true);
		// Index 2 is the third item, so the array must hold three rects after the second rule.
		Rect third = ((Rect[]) laid.get(view))[2];
		// the window reaches the third row, so its item is drawn
		assertTrue(((Rect) window.get(view)).contains(third.left, third.top + 1));
	}

	@Test
	public void anEmptyListDrawsItsPlaceholder() {
		// A null list is shown as a placeholder. At least one pixel must have red above 0x40 while
		// the corner pixel stays pure black.
		view.setCandidates(null);
		Bitmap shown = Bitmap.createBitmap(320, 120, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shown));
		int lit = 0;
		for (int x = 0; x < 320; x++) {
			for (int y = 0; y < 120; y++) {
				lit += Color.red(shown.getPixel(x, y)) > 0x40 ? 1 : 0;
			}
		}
		assertEquals(Color.BLACK, shown.getPixel(0, 0));
		assertTrue(lit > 0);
	}
}
