/*
 * Robolectric tests with native graphics for the chart code: ChartSurfaceView rendered into a
 * bitmap, its drawing thread stopped and restarted through a fake surface holder, GraficoL series
 * operations, AxisConverter mapping, and TouchVectorView gestures. chart builds a laid-out 300x200
 * chart over a ramp, frame renders it synchronously, and px and marks read pixels at chart
 * coordinates through the chart's Axis. The static t is shared by ev and the touch test, which
 * resets it before sending events.
 */
package com.symebex.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {

	/**
	 * Builds a boxed Float list so results can be compared with GraficoL's list fields through
	 * equals.
	 */
	static ArrayList<Float> L(float... v) {
		ArrayList<Float> a = new ArrayList<Float>();
		for (float f : v) a.add(f);
		return a;
	}

	/** A chart 300x200 px laid out in an activity, showing the ramp vals = x, x = 0..10. */
	static ChartSurfaceView chart() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout box = new FrameLayout(a);
		ChartSurfaceView chart = new ChartSurfaceView(a);
		box.addView(chart, new FrameLayout.LayoutParams(300, 200));
		a.setContentView(box);
		chart.setContainer(box);
		// Layout must run before plotting so the chart has its 300x200 size when the axis is
		// fitted.
		shadowOf(Looper.getMainLooper()).idle();
		ArrayList<Float> x = new ArrayList<Float>();
		for (int n = 0; n <= 10; n++) x.add((float) n);
		// The second list is a copy, so x and vals hold equal values without being one list.
		chart.plotGrafico_filled(new GraficoL(x, new ArrayList<Float>(x)));
		return chart;
	}

	static Bitmap frame(ChartSurfaceView chart) {
		Bitmap bmp = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		// Drawing straight onto a bitmap-backed canvas gives a frame without going through a
		// surface.
		chart.doDraw(new Canvas(bmp));
		return bmp;
	}

	static int px(Bitmap bmp, Axis axis, float u, float v) {
		// The casts truncate screen coordinates to pixel indices.
		return bmp.getPixel((int) axis.toScreenX(u), (int) axis.toScreenY(v));
	}

	/** Pixels of the right and bottom margins (ticks and labels) that differ from their background. */
	static int marks(Bitmap bmp, ChartSurfaceView chart) {
		Axis axis = chart.config.axis;
		int n = 0;
		for (int i = 0; i < 300; i++)
			for (int j = 0; j < 200; j++)
				if ((i > axis.toScreenX(10) + 1 || j > axis.toScreenY(0) + 1)
						&& bmp.getPixel(i, j) != chart.config.color_bg_paintable) n++;
		return n;
	}

	@Test
	public void chartDrawsFilledGraphWithTicksAndClearKeepsTicks() {
		ChartSurfaceView chart = chart();
		Bitmap bmp = frame(chart);
		Axis axis = chart.config.axis;
		// fitted to the data, plottable area inside the margins
		assertEquals(10f, axis.xmax, 0);
		assertEquals(10f, axis.ymax, 0);
		assertTrue(axis.toScreenX(10) < 300 - 40 && axis.toScreenY(0) < 200 - 20);
		// (8, 2) lies under the ramp y = x, so it is filled, while (2, 8) lies above it.
		assertEquals(chart.styles.line_fill_color, px(bmp, axis, 8, 2));
		assertEquals(chart.config.color_bg_plottable, px(bmp, axis, 2, 8));
		int marks = marks(bmp, chart);
		assertTrue(marks > 100);

		chart.clear();
		bmp = frame(chart);
		assertEquals(chart.config.color_bg_plottable, px(bmp, axis, 8, 2));
		// Clearing removes the fill, yet the margin count must match exactly, so ticks and labels
		// are redrawn unchanged.
		assertEquals(marks, marks(bmp, chart));
	}

	/**
	 * lockCanvas always hands out the same bitmap canvas, and each post is counted in an
	 * AtomicInteger because the drawing thread increments it while the test thread reads it.
	 */
	static class Frames extends ShadowSurfaceView.FakeSurfaceHolder {
		final AtomicInteger posted = new AtomicInteger();
		final Canvas canvas = new Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
		@Override public Canvas lockCanvas() { return canvas; }
		@Override public void unlockCanvasAndPost(Canvas c) { posted.incrementAndGet(); }
	}

	static void waitForFrames(Frames f, int from) throws InterruptedException {
		// Polls every 10 ms, up to 200 tries (about 2 s), until at least three frames past from
		// have been posted.
		for (int t = 0; t < 200 && f.posted.get() <= from + 2; t++) Thread.sleep(10);
		assertTrue(f.posted.get() > from + 2);
	}

	@Test
	public void freezeStopsDrawingAndResumeRestartsIt() throws Exception {
		ChartSurfaceView chart = chart();
		Frames f = new Frames();
		chart.holder = f;
		chart.surfaceCreated(f);
		waitForFrames(f, 0);
		chart.freeze();
		// The first pause lets a frame already in progress finish, and the count must then stay
		// fixed over the next 100 ms.
		Thread.sleep(50);
		int n = f.posted.get();
		Thread.sleep(100);
		assertEquals(n, f.posted.get());
		chart.resume();
		waitForFrames(f, n);
		chart.surfaceDestroyed(f);
	}

	@Test
	public void graficoLSeriesOperations() {
		GraficoL g = new GraficoL(L(3, 1, 2), L(30, 10, 20));
		assertEquals(L(1, 2, 3), g.sortAscByX().x);
		assertEquals(L(10, 20, 30), g.sortAscByX().vals);
		assertEquals(L(3, 2, 1), g.sortDescByX().x);
		GraficoL h = new GraficoL(L(0, 1, 2, 3), L(5, 7, 5, 1));
		// ties keep their order
		assertEquals(L(3, 0, 2, 1), h.sortAscByY().x);
		assertEquals(L(1, 0, 2, 3), h.sortDescByY().x);
		assertEquals(1f, h.argmax(), 0);
		assertEquals(3f, h.argmin(), 0);

		// The results are indices into g's own order 3, 1, 2, so the sorts above left g unchanged;
		// findXBelow is strict, excluding x = 2 itself.
		assertEquals(Arrays.asList(0, 2), g.findXAbove(1.5f));
		assertEquals(Arrays.asList(1), g.findXBelow(2));
		assertEquals(Arrays.asList(0, 1), g.findXNotEqualTo(2));
		g.writeAtX(2, 99);
		g.writeAtX(7, 5);	// no such x
		// x = 1 sits at index 1 and takes 11, while 7 matches nothing, leaving vals 30, 11, 99.
		g.writeAtX(L(1, 7), L(11, 77));
		assertEquals(L(30, 11, 99), g.vals);
		g.cropXEqualTo(L(2, 9, 3));	// 9 is absent
		// The kept points follow the argument's order, 2 then 3, not g's order 3, 1, 2.
		assertEquals(L(2, 3), g.x);
		assertEquals(L(99, 30), g.vals);
		g.append(5, 50);
		g.union(new GraficoL(L(6), L(60)));
		assertEquals(L(2, 3, 5, 6), g.x);
		assertEquals(L(99, 30, 50, 60), g.vals);
		// decimate(2) keeps indices 0 and 2, and cut(1, 3) keeps indices 1 and 2, so its end is
		// exclusive.
		assertEquals(L(2, 5), g.decimate(2).x);
		assertEquals(L(30, 50), g.cut(1, 3).vals);

		GraficoL c = GraficoL.constant(3, 4);
		assertEquals(L(4, 4, 4), c.vals);
		assertEquals(3, c.size());
		assertEquals(L(0, 0), GraficoL.zero(2).vals);
	}

	@Test
	public void axisConverterMapsMovesAndZooms() {
		AxisConverter ac = new AxisConverter();
		// 10 units over 500 px gives 50 px per unit, so u = 5 sits at 250.
		ac.configAxisByCorners(0, 0, 10, 0, 0, 500);	// u 0..10 on x 0..500
		assertEquals(250f, ac.calcX(5), 1e-3);
		assertEquals(5f, ac.calcU(250), 1e-3);
		ac.moveCamera(100, 0);	// content 100 px right
		assertEquals(350f, ac.calcX(5), 1e-3);
		ac.zoom(2f, 350, 0);	// about the pixel where u = 5 is
		assertEquals(350f, ac.calcX(5), 1e-3);
		// After the zoom about pixel 350, u = 5 stays there and one unit spans 100 px, so u = 6
		// lands at 450.
		assertEquals(450f, ac.calcX(6), 1e-3);
	}

	static long t;

	/** One event with pointers at (x0,y0), (x1,y1)... */
	static MotionEvent ev(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
		}
		t += 10;
		// Down time 0, event time 10 ms past the last; pointer ids run 0..n−1, with unit precision
		// and a touchscreen source.
		return MotionEvent.obtain(0, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	@Test
	public void touchVectorViewPinchesPansAndResizes() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout box = new LinearLayout(a);
		TouchVectorView v = new TouchVectorView(a);
		box.addView(v, new LinearLayout.LayoutParams(320, 300));
		a.setContentView(box);
		shadowOf(Looper.getMainLooper()).idle();
		t = SystemClock.uptimeMillis();

		// pinch, finger 0 still: spans 200 -> 240 (starts the scale) -> 300, focus x 170
		v.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 20, 100));
		// The pointer index is shifted into the action's index bits, marking pointer 1 as the one
		// going down.
		int pdown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		v.dispatchTouchEvent(ev(pdown, 20, 100, 220, 100));
		v.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 20, 100, 260, 100));
		v.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 20, 100, 320, 100));
		// 300 / 240 = 1.25, so the scale counts from the span at which scaling began rather than
		// from 200; calcX(170) = 170 keeps the focus x as a fixed point of the mapping.
		assertEquals(1.25f, v.axis.pixelsOf(1), 1e-3);
		assertEquals(170f, v.axis.calcX(170), 1e-3);
		// Cancelling ends the pinch so the next down starts a fresh gesture.
		v.dispatchTouchEvent(ev(MotionEvent.ACTION_CANCEL, 20, 100, 320, 100));

		// drag in the upper half pans
		float x0 = v.axis.calcX(0), y0 = v.axis.calcY(0);
		// y = 50 lies in the upper half of the 300 px view; the move of 30 and 20 px shifts the
		// mapping by the same amounts.
		v.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 100, 50));
		v.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 130, 70));
		v.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 130, 70));
		assertEquals(x0 + 30, v.axis.calcX(0), 1e-3);
		assertEquals(y0 + 20, v.axis.calcY(0), 1e-3);

		// drag in the lower half changes the height, never below 100 px
		v.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 100, 250));
		v.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 100, 210));
		// Moving up 40 px from 250 gives 300 − 40 = 260.
		assertEquals(260, v.getLayoutParams().height);
		v.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 100, 0));
		v.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 100, 0));
		// The move to y = 0 would give 300 − 250 = 50 px, and the height stays at 260 rather than
		// being set to 100.
		assertEquals(260, v.getLayoutParams().height);
		assertEquals(x0 + 30, v.axis.calcX(0), 1e-3);	// the sash drag did not pan
	}
}
