/*
 * Drives ActivityMain under Robolectric: a back press opens either the close confirmation or the
 * rate prompt, and the metronome button opens a seek-bar dialog that sets the song tempo. The
 * rater's stored day count and last day are seeded in default SharedPreferences before start and
 * rewritten between back presses, so the expected prompts depend on the rater reading them on each
 * press. After every action idle drains the main looper, so dialogs have opened or closed before
 * the next assertion runs.
 */
package com.symebex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.symebex.beatmaker.ActivityMain;
import com.symebex.beatmaker.R;
import com.symebex.buttons.ViewText;
import com.symebex.mms.JSONGateway;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The close and rate dialogs on back, and the metronome's seek-bar dialog, through the app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DialogsTest {

	/**
	 * Expected data of the view intent sent by the Rate button.
	 */
	private static final String LINK = "market://details?id=com.symebex.beatmaker";

	private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Rater's state as it stores it, written before the app starts. */
	private static void raterState(int activeDays, String lastDay) {
		// commit writes synchronously, so the values are in place before the activity starts and
		// reads them.
		prefs().edit().putInt("rater_activeDays", activeDays).putString("rater_lastDay", lastDay).commit();
	}

	private static Activity start() {
		Activity a = Robolectric.buildActivity(ActivityMain.class).setup().get();
		idle();
		return a;
	}

	/** Presses back and returns the dialog it opened. */
	private static AlertDialog back(Activity a) {
		a.onBackPressed();
		idle();
		// The latest shown dialog is taken as the one this press opened, and it must be showing.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return (AlertDialog) d;
	}

	private static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		idle();
		// Every press must dismiss the dialog.
		assertFalse(d.isShowing());
	}

	private static boolean isRatePrompt(AlertDialog d) {
		// The rate prompt is told apart from the close dialog by the text "Later" on its neutral
		// button.
		return d.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString().equals("Later");
	}

	@Test
	public void backAsksBeforeClosing() {
		Activity a = start();
		AlertDialog d = back(a);
		assertFalse(isRatePrompt(d));
		press(d, DialogInterface.BUTTON_NEGATIVE);	// No
		assertFalse(a.isFinishing());
		press(back(a), DialogInterface.BUTTON_POSITIVE);	// Yes
		assertTrue(a.isFinishing());
	}

	@Test
	public void startsOnTheSameDayCountOnce() {
		// With the last day already today, starting must not count a new day, so the count stays 2
		// and no prompt appears.
		raterState(2, MyDate.oggiMilano());
		AlertDialog d = back(start());
		assertFalse(isRatePrompt(d));
		assertEquals(2, prefs().getInt("rater_activeDays", 0));
	}

	@Test
	public void ratePromptRateOpensTheStore() {
		// A last day far in the past makes the start count a new day, raising the count from 2 to
		// 3, which the test expects to prompt.
		raterState(2, "2000-01-01");	// today is the third active day
		Activity a = start();
		AlertDialog d = back(a);
		assertTrue(isRatePrompt(d));
		press(d, DialogInterface.BUTTON_POSITIVE);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(LINK, i.getDataString());
		// Writing the count directly stands for many active days passing without restarting the
		// activity.
		prefs().edit().putInt("rater_activeDays", 20).commit();
		assertFalse(isRatePrompt(back(a)));	// never again
	}

	@Test
	public void ratePromptNoIsForGood() {
		raterState(2, "2000-01-01");
		Activity a = start();
		press(back(a), DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(a).getNextStartedActivity());
		prefs().edit().putInt("rater_activeDays", 20).commit();
		assertFalse(isRatePrompt(back(a)));
	}

	@Test
	public void ratePromptLaterWaitsEveryNDays() {
		raterState(2, "2000-01-01");
		Activity a = start();
		press(back(a), DialogInterface.BUTTON_NEUTRAL);
		assertNull(shadowOf(a).getNextStartedActivity());
		AlertDialog d = back(a);
		assertFalse(isRatePrompt(d));	// day 3 again
		press(d, DialogInterface.BUTTON_NEGATIVE);
		prefs().edit().putInt("rater_activeDays", 4).commit();
		d = back(a);
		assertFalse(isRatePrompt(d));
		press(d, DialogInterface.BUTTON_NEGATIVE);
		prefs().edit().putInt("rater_activeDays", 5).commit();
		// After Later on day 3, days 3 and 4 show the plain close dialog and day 5 brings the
		// prompt back.
		assertTrue(isRatePrompt(back(a)));
	}

	// metronome

	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// Down and up share one time at (1, 1) in the view's coordinates, making a tap; idle then
		// runs the click and any dialog it opens.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	private static <T extends View> T find(View v, Class<T> c) {
		// Depth-first search that returns the first view of class c, or null if none is found.
		if (c.isInstance(v)) return c.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), c);
				if (t != null) return t;
			}
		return null;
	}

	private static String text(View v) throws Exception {
		// The label is read from ViewText's private txt field by reflection.
		Field f = ViewText.class.getDeclaredField("txt");
		f.setAccessible(true);
		return (String) f.get(v);
	}

	/** Taps the metronome, moves the bar to value and presses which; returns the dialog. */
	private static AlertDialog setMetronome(Activity a, int value, int which) {
		tap(a.findViewById(R.id.metronomeBtn));
		DialogSeekbar dlg = (DialogSeekbar) a.getFragmentManager().findFragmentByTag("tag_metro");
		AlertDialog d = (AlertDialog) dlg.getDialog();
		SeekBar seek = find(d.getWindow().getDecorView(), SeekBar.class);
		// The bar runs from 0 to 200 for tempos 40 to 240, so progress is the tempo minus 40; 95
		// becomes 55.
		assertEquals(240 - 40, seek.getMax());
		assertEquals(JSONGateway.get_song_metronomo() - 40, seek.getProgress());
		seek.setProgress(value - 40);
		press(d, which);
		return d;
	}

	@Test
	public void metronomeSeekBarSetsTheTempo() throws Exception {
		Activity a = start();
		// The title button of the top menu opens the drum editor on the open song.
		RelativeLayout top = (RelativeLayout) a.findViewById(R.id.songTitleRL);
		tap(top.getChildAt(0));
		View btn = a.findViewById(R.id.metronomeBtn);

		setMetronome(a, 95, DialogInterface.BUTTON_POSITIVE);
		assertEquals(95, JSONGateway.get_song_metronomo());
		assertEquals("M = 95", text(btn));

		// Cancel must leave both the stored tempo and the button label at 95, even though the bar
		// moved to 140.
		setMetronome(a, 180, DialogInterface.BUTTON_NEGATIVE);	// Cancel
		assertEquals(95, JSONGateway.get_song_metronomo());
		assertEquals("M = 95", text(btn));
	}

}	// DialogsTest
