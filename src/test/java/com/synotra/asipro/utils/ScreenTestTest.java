/*
 * Tests the touch-test screen's MultiTouchView. setUp starts the ScreenTest activity and takes the
 * view from its content. The helpers build finger MotionEvents with chosen pointer ids and
 * positions, and they record every string the view draws onto a recording Canvas. The tests
 * dispatch gestures and check the drawn texts. "P: a / b" shows the pointers down now and the most
 * seen in the gesture, and each tracked pointer is shown as "Xn"/"Yn" by its id plus one.
 */
package com.synotra.asipro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenTestTest {

	private MultiTouchView view;

	@Before
	public void setUp() {
		// setup() runs the activity through create, start and resume; the exit hint toast is shown
		// by then.
		ScreenTest activity = Robolectric.buildActivity(ScreenTest.class).setup().get();
		assertEquals("Press Back to exit", ShadowToast.getTextOfLatestToast());
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The MultiTouchView is the first child of the activity's content frame.
		view = (MultiTouchView) content.getChildAt(0);
	}

	/** A touch event with the pointers 0, 1, ... at the given x, y pairs. */
	private static MotionEvent event(int action, float... xy) {
		// The ids are 0, 1, ... so that each pointer's id equals its index; the other overload is
		// used where they must differ.
		int[] ids = new int[xy.length / 2];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = i;
		}
		return event(action, ids, xy);
	}

	/** A touch event with the pointers of the given ids at the given x, y pairs. */
	private static MotionEvent event(int action, int[] ids, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = ids[i];
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// The arguments are: down and event time 0; the action; the pointer count, properties and
		// coordinates; no meta or button state; x and y precision 1; device 0; no edge flags;
		// source 0; and no flags.
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** The texts that the view draws. */
	private List<String> drawnTexts() {
		final List<String> texts = new ArrayList<String>();
		// The Canvas keeps no pixels; drawText is overridden only to collect the strings, trimmed
		// because the view may pad them.
		view.draw(new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text.trim());
			}
		});
		return texts;
	}

	@Test
	public void drawsThePointerAndTheCountAfterADownAndAMove() {
		view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 200));
		// The view drops the fraction, so 120.7 is drawn as 120.
		view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 120.7f, 220));
		List<String> texts = drawnTexts();
		assertTrue(texts.toString(), texts.contains("P: 1 / 1"));
		assertTrue(texts.toString(), texts.contains("X1: 120"));
		assertTrue(texts.toString(), texts.contains("Y1: 220"));
	}

	@Test
	public void keepsTrackOfPointersGoingDownAndUp() {
		view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10));
		// The pointer index goes into the action's index bits, so this is pointer 1 going down.
		int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		view.dispatchTouchEvent(event(secondDown, 10, 10, 50, 60));
		List<String> texts = drawnTexts();
		assertTrue(texts.toString(), texts.contains("P: 2 / 2"));
		assertTrue(texts.toString(), texts.contains("X2: 50"));

		int secondUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		view.dispatchTouchEvent(event(secondUp, 10, 10, 55, 65));
		view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 12, 12));
		texts = drawnTexts();
		assertTrue(texts.toString(), texts.contains("P: 1 / 2"));
		// A lifted pointer's coordinates are no longer drawn, while the maximum stays 2.
		assertFalse(texts.toString(), texts.contains("X2: 55"));

		view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 12, 12));
		texts = drawnTexts();
		assertTrue(texts.toString(), texts.contains("P: 0 / 2"));
		// After ACTION_UP no pointer is drawn, yet the maximum of the gesture is kept until the
		// next ACTION_DOWN.
		assertFalse(texts.toString(), texts.contains("X1: 12"));

		// a new gesture starts the count again
		view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 30, 30));
		assertTrue(drawnTexts().contains("P: 1 / 1"));
	}

	@Test
	public void aLiftedPointerIsReleasedByItsIdNotItsIndex() {
		// Index 2 goes down: with three pointers of ids 0, 1 and 2, the gesture's maximum becomes
		// 3.
		int thirdDown = MotionEvent.ACTION_POINTER_DOWN | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		int upAtIndexOne = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10));
		view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 10, 50, 60));
		view.dispatchTouchEvent(event(thirdDown, 10, 10, 50, 60, 90, 100));
		// the middle finger goes up, then the last one, which is now at index 1
		view.dispatchTouchEvent(event(upAtIndexOne, 10, 10, 50, 60, 90, 100));
		// After the middle finger is lifted, id 2 sits at index 1, so the view must map index 1 to
		// id 2 to release the right pointer.
		view.dispatchTouchEvent(event(upAtIndexOne, new int[] { 0, 2 }, 10, 10, 95, 105));
		view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 12, 12));
		List<String> texts = drawnTexts();
		// One finger is left and the maximum is 3; id 2's new position (shown as X3) is gone.
		assertTrue(texts.toString(), texts.contains("P: 1 / 3"));
		assertFalse(texts.toString(), texts.contains("X3: 95"));
	}
}
