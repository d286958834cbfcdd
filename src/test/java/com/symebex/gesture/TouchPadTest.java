/*
 * Checks under Robolectric that a drag starting on a child of a pad inside MyScrollView goes to
 * the TouchPadClient claimed on touch-down, with the scroll position held, that a cancel reaches
 * the client as a lift, and that a drag no client claims scrolls the view. Every event enters
 * through the scroll view's dispatchTouchEvent via touch, and the anonymous client writes into the
 * moves and ups fields. Later assertions therefore count totals left by the earlier gestures, so
 * the steps must stay in this order.
 */
package com.symebex.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TouchPadTest {
	final ArrayList<Integer> moves = new ArrayList<Integer>();
	int ups;
	long t = SystemClock.uptimeMillis();

	void touch(View v, int action, float x, float y) {
		// Arguments are evaluated left to right, so the down time is the old t and the event time
		// 10 ms later; recycle returns the event to the pool once dispatch has finished.
		MotionEvent ev = MotionEvent.obtain(t, t += 10, action, x, y, 0);
		v.dispatchTouchEvent(ev);
		ev.recycle();
	}

	@Test
	public void dragFromClientReachesPadAndLocksScrollUntilFingerUp() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		MyScrollView scroll = new MyScrollView(a);
		RelativeLayout pad = new RelativeLayout(a);
		View key = new View(a);
		pad.addView(key, new RelativeLayout.LayoutParams(100, 100));
		scroll.addView(pad, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 2000));
		a.setContentView(scroll);
		// Idling runs layout, which gives the key its 100x100 bounds at the pad's top-left so that
		// (50, 50) lands on it.
		shadowOf(Looper.getMainLooper()).idle();

		final TouchPad touchPad = new TouchPad(pad, scroll);
		final TouchPadClient client = new TouchPadClient() {
			@Override public void onFingerMove(int nPixels) { moves.add(nPixels); }
			@Override public void onFingerUp() { ups++; }
		};
		// The client takes the drag on its own touch-down and lets the touch go on to the pad.
		key.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				if (e.getActionMasked() == MotionEvent.ACTION_DOWN) touchPad.actionDown(client, false);
				return false;
			}
		});

		touch(scroll, MotionEvent.ACTION_DOWN, 50, 50);
		touch(scroll, MotionEvent.ACTION_MOVE, 50, 110);
		touch(scroll, MotionEvent.ACTION_MOVE, 50, 20);
		assertEquals(0, scroll.getScrollY());
		touch(scroll, MotionEvent.ACTION_UP, 50, 20);
		// The expected values are offsets from the down point, not step-to-step changes: 110 − 50
		// = 60 and 20 − 50 = −30.
		assertEquals(Arrays.asList(60, -30), moves);
		assertEquals(1, ups);

		// a drag that the system cancels ends as a lift does: the client hears it, and scrolling is back
		touch(scroll, MotionEvent.ACTION_DOWN, 50, 50);
		touch(scroll, MotionEvent.ACTION_CANCEL, 50, 50);
		assertEquals(2, ups);

		// a drag that no client took scrolls the view, and the pad reports nothing
		touch(scroll, MotionEvent.ACTION_DOWN, 200, 400);
		touch(scroll, MotionEvent.ACTION_MOVE, 200, 300);
		touch(scroll, MotionEvent.ACTION_MOVE, 200, 200);
		touch(scroll, MotionEvent.ACTION_UP, 200, 200);
		assertTrue(scroll.getScrollY() > 0);
		assertEquals(2, moves.size());
		assertEquals(2, ups);
	}
}
