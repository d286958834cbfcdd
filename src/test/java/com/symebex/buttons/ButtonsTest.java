/*
 * Checks ViewButton and ButtonGroup behaviour in two ways. The first is through the running app,
 * with taps dispatched to the window's decor view at a button's centre. The result is judged from
 * rendered pixels, pressed state and the fragment shown. The second is a small group built with
 * ButtonGroupFactory, whose client logs every press and release. Colour checks allow a small
 * difference per pixel, and the group tests cover radio, multiple-choice and push behaviour,
 * silent setPressed and the background drawn for each state.
 */
package com.symebex.buttons;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.symebex.beatmaker.ActivityMain;
import com.symebex.beatmaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The buttons as the app uses them (top menu, Export screen, drum editor), with taps sent
 * through the window, plus the group rules.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ButtonsTest {

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Activity start() {
		Activity a = Robolectric.buildActivity(ActivityMain.class).setup().get();
		idle();
		return a;
	}

	/** A finger down and up on the middle of v, sent to the window. */
	private static void tap(Activity a, View v) {
		// v's top-left in window coordinates plus half its size gives its centre; the root then
		// routes the touch by hit-testing, as a real finger would.
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		float x = xy[0] + v.getWidth() / 2f, y = xy[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		View root = a.getWindow().getDecorView();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up event comes 50 ms after the down event.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	private static Bitmap render(View v) {
		Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bmp));
		return bmp;
	}

	/**
	 * True when the summed red, green and blue differences are under 30 and the pixel is mostly
	 * opaque; for example, 0xffd0e0e8 against 0xffcde2ea differs by 3 + 2 + 2 = 7.
	 */
	private static boolean near(int c, int ref) {
		return Math.abs(Color.red(c) - Color.red(ref)) + Math.abs(Color.green(c) - Color.green(ref))
				+ Math.abs(Color.blue(c) - Color.blue(ref)) < 30 && Color.alpha(c) > 200;
	}

	private static ViewButton find(View v, String label) {
		// Returns the first button whose label matches, searching depth-first, or null if none
		// matches.
		if (v instanceof ViewButton && label.equals(((ViewButton) v).txt)) return (ViewButton) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ViewButton b = find(((ViewGroup) v).getChildAt(i), label);
				if (b != null) return b;
			}
		return null;
	}

	private static String screen(Activity a) {
		// Simple class name of the fragment now in the main container.
		return a.getFragmentManager().findFragmentById(R.id.fragments_container).getClass().getSimpleName();
	}

	@Test
	public void topMenuOpensEachScreenAndKeepsItMarked() {
		Activity a = start();
		ViewGroup menu = a.findViewById(R.id.songTitleRL);
		String[] labels = {"Sample 1", "Storage", "Export", "New"};
		String[] screens = {"FragmentDrums", "FragmentMySongs", "FragmentExport", "FragmentNewSong"};
		assertEquals(4, menu.getChildCount());

		// After each tap, only the tapped slot may be pressed and drawn with the light ring.
		for (int i : new int[] {1, 2, 3, 0}) {
			ViewButton b = (ViewButton) menu.getChildAt(i);
			assertEquals(labels[i], b.txt);
			tap(a, b);
			assertEquals(screens[i], screen(a));
			for (int j = 0; j < 4; j++) {
				View o = menu.getChildAt(j);
				assertEquals(i == j, o.isPressed());
				// the latched slot draws a light ring, the others nothing at the left edge
				int edge = render(o).getPixel(2, o.getHeight() / 2);
				assertEquals(i == j, near(edge, 0xffcde2ea));
			}
		}

		// "Storage", not selected: its label is drawn in its colour at its size, inside the button
		ViewButton b = (ViewButton) menu.getChildAt(1);
		assertTrue(b.getWidth() > 0 && b.getHeight() > 0);
		Bitmap bmp = render(b);
		// Counts pixels in the label colour and their vertical extent, which must lie between half
		// and one and a half times the text size.
		int n = 0, top = bmp.getHeight(), bottom = 0;
		for (int y = 0; y < bmp.getHeight(); y++)
			for (int x = 0; x < bmp.getWidth(); x++)
				if (near(bmp.getPixel(x, y), 0xffcde2ea)) {
					n++;
					top = Math.min(top, y);
					bottom = Math.max(bottom, y);
				}
		assertTrue("label pixels: " + n, n > 50);
		float ts = b.getTextSize();
		assertTrue(bottom - top > 0.5f * ts && bottom - top < 1.5f * ts);
	}

	@Test
	public void disabledIgnoresTapsAndReleasablesReportTheirRelease() {
		Activity a = start();
		ViewGroup menu = a.findViewById(R.id.songTitleRL);

		// Export screen: Music Maker Studio is not installed, so Export is disabled
		tap(a, menu.getChildAt(2));
		ViewButton download = find(a.getWindow().getDecorView(), "Download Music Maker Studio");
		ViewButton export = find(a.getWindow().getDecorView(), "Export to Music Maker Studio");
		assertFalse(export.isEnabled());
		// Samples the fill at a fifth of the height in the middle column; the disabled button
		// draws a dark grey that the enabled one does not.
		int fillDisabled = render(export).getPixel(export.getWidth() / 2, export.getHeight() / 5);
		int fillUp = render(download).getPixel(download.getWidth() / 2, download.getHeight() / 5);
		assertTrue(near(fillDisabled, 0xff404040));
		assertFalse(near(fillUp, 0xff404040));
		// A tap on the disabled button starts nothing.
		tap(a, export);
		assertNull(shadowOf(a).getNextStartedActivity());
		tap(a, download);
		assertTrue(shadowOf(a).getNextStartedActivity().getDataString().contains("musicmakerstudio2"));

		// drum editor: More hides the selectors when latched and shows them on its release
		tap(a, menu.getChildAt(0));
		View more = a.findViewById(R.id.moreBtn);
		View selectors = a.findViewById(R.id.selectorsWrapper);
		assertEquals(View.VISIBLE, selectors.getVisibility());
		// More latches on the first tap and releases on the second.
		tap(a, more);
		assertTrue(more.isPressed());
		assertEquals(View.GONE, selectors.getVisibility());
		tap(a, more);
		assertFalse(more.isPressed());
		assertEquals(View.VISIBLE, selectors.getVisibility());

		// Play puts the red ruler on the matrix; its release takes it away
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));	// a playable file
		ViewButton play = find(a.getWindow().getDecorView(), "Play");
		ViewGroup matrix = a.findViewById(R.id.matrix);
		tap(a, play);
		assertTrue(play.isPressed());
		assertEquals(1, rulers(matrix));
		tap(a, play);
		assertFalse(play.isPressed());
		assertEquals(0, rulers(matrix));
	}

	/**
	 * Counts matrix children whose background is a plain red colour, which is how the playback
	 * ruler is found.
	 */
	private static int rulers(ViewGroup matrix) {
		int n = 0;
		for (int i = 0; i < matrix.getChildCount(); i++) {
			if (matrix.getChildAt(i).getBackground() instanceof ColorDrawable
					&& ((ColorDrawable) matrix.getChildAt(i).getBackground()).getColor() == Color.RED) n++;
		}
		return n;
	}

	/* group rules */

	private static class Rec implements ButtonGroupClient {
		/**
		 * Records callbacks in order, as p or r followed by the button id.
		 */
		List<String> log = new ArrayList<>();

		public void onButtonPressed(int groupId, int id) { log.add("p" + id); }

		public void onButtonReleased(int groupId, int id) { log.add("r" + id); }

		/**
		 * Gives four backgrounds with colours 10 to 13, so the colour a button shows tells which
		 * state it draws.
		 */
		public void assignBackground(int groupId, int id, View view) {
			((ViewButton) view).setBgDrawables(new ColorDrawable(10), new ColorDrawable(11), new ColorDrawable(12), new ColorDrawable(13));
		}
	}

	private static ButtonGroup group(GroupType type, Rec rec) {
		RelativeLayout cont = new RelativeLayout(RuntimeEnvironment.getApplication());
		// Builds a group of three buttons labelled A, B and C in a bare RelativeLayout; place adds
		// them to it.
		ButtonGroup g = ButtonGroupFactory.flexible(rec, cont, type, 7, 300, 40, 40, 37, 3,
				.1f, .3f, .1f, .3f, new String[] {"A", "B", "C"}, Color.WHITE, 12, 12, false, false).configureBackground();
		g.place();
		assertEquals(3, cont.getChildCount());
		return g;
	}

	private static int slot(ButtonGroup g, int id) {
		// Index of the background a button shows: its colour minus 10, so 0 for the first drawable
		// passed and 3 for the last.
		return ((ColorDrawable) g.getButton(id).getBackground()).getColor() - 10;
	}

	@Test
	public void radioLatchesOneAndSetPressedIsSilent() {
		Rec rec = new Rec();
		ButtonGroup g = group(GroupType.RADIO, rec);
		g.fakePress(0, true);
		// Pressing a button directly also goes through its group and moves the latch from 0 to 2.
		g.getButton(2).fakePress(true);
		g.fakePress(2, true);	// again: the selected one still reports
		assertEquals(Arrays.asList("p0", "p2", "p2"), rec.log);
		assertFalse(g.getButton(0).isPressed());
		assertTrue(g.getButton(2).isPressed());
		assertEquals(0, slot(g, 0));
		assertEquals(1, slot(g, 2));

		// setPressed latches button 1 without calling the client.
		g.setPressed(true, new int[] {1});
		assertTrue(g.getButton(1).isPressed());
		assertEquals(3, rec.log.size());

		// Disabling switches the button to its fourth background.
		g.setEnabled(false, 1);
		assertEquals(3, slot(g, 1));
	}

	@Test
	public void multipleChoicesToggleAndOnlyReleasablesReportRelease() {
		Rec rec = new Rec();
		ButtonGroup g = group(GroupType.MULTIPLE_CHOICES, rec);
		g.fakePress(1, true);
		g.fakePress(0, true);
		assertTrue(g.getButton(0).isPressed() && g.getButton(1).isPressed());
		// A second press toggles button 1 off without a callback.
		g.fakePress(1, true);
		assertFalse(g.getButton(1).isPressed());
		assertTrue(g.getButton(0).isPressed());
		assertEquals(Arrays.asList("p1", "p0"), rec.log);

		rec = new Rec();
		g = group(GroupType.PUSH, rec);
		// In a push group an ordinary button reports each press and does not stay down; the
		// releasable one latches and reports its release on the next press.
		g.makeButtonReleasable(2);
		g.fakePress(0, true);
		g.fakePress(0, true);
		assertFalse(g.getButton(0).isPressed());
		g.fakePress(2, true);
		assertTrue(g.getButton(2).isPressed());
		g.fakePress(2, true);
		assertEquals(Arrays.asList("p0", "p0", "p2", "r2"), rec.log);
	}

}	// ButtonsTest
