/*
 * Robolectric tests that drive ActivityMain's drum editor with synthetic taps and then read the
 * results from static state in DrumsMatrix, JSONGateway and Beater, from pixels of the rendered
 * grid, and from files the app writes. Each UI helper idles the main looper after acting, so
 * posted handlers have run before the next assert. Grid cells are located from
 * DrumsMatrix.snappedTops and rowHeight, and columns from how many column buttons are selected.
 * start() must come before openEditor() and any view lookup, while the aligner and beater tests
 * work on JSONGateway alone and never build the activity.
 */
package com.symebex.beatmaker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.symebex.buttons.ViewButton;
import com.symebex.buttons.ViewText;
import com.symebex.mms.Beater;
import com.symebex.mms.BeaterClient;
import com.symebex.mms.IntervalsAligner;
import com.symebex.mms.JSONGateway;
import com.symebex.music.RealNote;
import com.symebex.utils.DialogOneBtn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drum editor used as a new user would, on "Sample 1" (4/4, 2 bars) and on a new 3/4 song.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DrumsTest {

	/**
	 * Reassigned after recreate(), so later view lookups reach the new instance rather than the
	 * destroyed one.
	 */
	private Activity a;
	private ActivityController<ActivityMain> run;

	private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

	/**
	 * Advances the main looper's clock by ms and runs tasks that fall due, which is what moves
	 * timed playback forward.
	 */
	private static void wait(int ms) { ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS); }

	private void start() {
		// setup() takes the activity through create, start, resume and visible before the first
		// lookup.
		run = Robolectric.buildActivity(ActivityMain.class).setup();
		a = run.get();
		idle();
	}

	/**
	 * A down and an up at the same point and time, in v's own coordinates; the idle afterwards
	 * lets the click's posted work finish.
	 */
	private static void touch(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	private static void tap(View v) { touch(v, 1, 1); }

	/**
	 * Depth-first, parent before children, so buttons come in layout order; btn() indexes into
	 * that order.
	 */
	private static void collect(View v, ArrayList<ViewButton> out) {
		if (v instanceof ViewButton) out.add((ViewButton) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}

	private static ArrayList<ViewButton> btns(View v) {
		ArrayList<ViewButton> out = new ArrayList<ViewButton>();
		collect(v, out);
		return out;
	}

	private ViewButton btn(int wrapperId, int i) { return btns(a.findViewById(wrapperId)).get(i); }

	/**
	 * txt is declared on ViewText, so b must be a ViewText or the reflective get throws.
	 */
	private static String label(ViewButton b) throws Exception {
		java.lang.reflect.Field f = ViewText.class.getDeclaredField("txt");
		f.setAccessible(true);
		return (String) f.get(b);
	}

	/**
	 * Each label is followed by a comma, two columns giving "Kick,Snare," for example.
	 */
	private String header() throws Exception {
		String s = "";
		for (ViewButton b : btns(a.findViewById(R.id.selectedColsWrapper))) s += label(b) + ",";
		return s;
	}

	private void openEditor() { tap(ActivityMain.menuTop.getButton(0)); }

	private ViewGroup matrix() { return (ViewGroup) a.findViewById(R.id.matrix); }

	private Spinner spinner() { return (Spinner) a.findViewById(R.id.spinner); }

	/**
	 * Column width is the grid width divided by the number of selected columns: with 720 px and 6
	 * columns, col 1 is tapped at 1.5 × 120 = 180. Row y is the middle of the snapped row.
	 */
	private void tapCell(int row, int col) {
		View grid = matrix().getChildAt(0);
		touch(grid, (col + .5f) * grid.getWidth() / btns(a.findViewById(R.id.selectedColsWrapper)).size(),
				DrumsMatrix.snappedTops[row] + DrumsMatrix.rowHeight / 2);
	}

	/**
	 * Draws the grid into an off-screen bitmap and tests one pixel at the cell's centre; any
	 * colour other than the bright theme colour counts as unlit.
	 */
	private boolean lit(int row, int col) {
		View grid = matrix().getChildAt(0);
		Bitmap bmp = Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888);
		grid.draw(new Canvas(bmp));
		int x = (int) ((col + .5f) * grid.getWidth() / btns(a.findViewById(R.id.selectedColsWrapper)).size());
		return bmp.getPixel(x, DrumsMatrix.snappedTops[row] + DrumsMatrix.rowHeight / 2) == Globals.COL_THEME_BRIGHT;
	}

	/**
	 * Walks ss[0].tlops[0].ps[0].bs[bar].ns. A step is 24 ticks, so step 3 matches a note whose s
	 * is 72, and the instrument i must equal the drum number as a string.
	 */
	private static boolean hasHit(JSONObject song, int bar, int step, int drum) throws Exception {
		JSONArray bs = song.getJSONArray("ss").getJSONObject(0).getJSONArray("tlops").getJSONObject(0)
				.getJSONArray("ps").getJSONObject(0).getJSONArray("bs");
		JSONArray ns = bs.getJSONObject(bar).getJSONArray("ns");
		for (int n = 0; n < ns.length(); n++)
			if (ns.getJSONObject(n).getInt("s") == 24 * step && ns.getJSONObject(n).getString("i").equals("" + drum)) return true;
		return false;
	}

	/** A new song as the New page makes it: pattern 0 with two bars, one hit (Hi-hat, step 2 of bar 0). */
	private static void newSong(String title, int num, int den) {
		JSONGateway.create_song(title, num, den);
		JSONObject pattern = JSONGateway.create_newPattern(0, 0, 0);
		JSONGateway.add_pattern(0, 0, pattern);
		JSONGateway.add_bar(pattern, JSONGateway.create_newBar(0, 0, 0));
		JSONGateway.add_bar(pattern, JSONGateway.create_newBar(0, 0, 0));
		JSONObject bar = JSONGateway.get_final_bar(0, 0, 0, 0);
		// Start 48 is step 2, and instrument "2" is the Hi-hat column in the default header.
		JSONGateway.add_note(bar, JSONGateway.create_newNote(bar, 48, 24, "2"));
	}

	@Test
	public void titleOpensTheGridWithTheSongsHits() throws Exception {
		start();
		openEditor();
		assertEquals(2, DrumsMatrix.nBars);
		// 16 rows per 4/4 bar over two bars, plus one closing top: 33 entries.
		assertEquals(2 * 16 + 1, DrumsMatrix.snappedTops.length);
		assertEquals("Kick,Snare,Hi-hat,Open HH,Crash,Ride,", header());
		// Sample 1: kick and crash on step 0 of bar 1, open hi-hat on step 14 of bar 2
		assertTrue(lit(0, 0) && lit(0, 4) && lit(16 + 14, 3));
		assertFalse(lit(0, 1) || lit(1, 0));
		assertEquals(2, spinner().getAdapter().getCount());
		assertEquals("Bar 2", spinner().getAdapter().getItem(1));
	}

	@Test
	public void tapTogglesAHitAndLeavingSaves() throws Exception {
		start();
		openEditor();
		// Row 17 is step 1 of bar index 1, and column 1 is Snare, hence drum 1. A second tap on
		// the same cell clears the hit.
		tapCell(16 + 1, 1);
		assertTrue(hasHit(JSONGateway.song, 1, 1, 1) && lit(16 + 1, 1));
		tapCell(16 + 1, 1);
		assertFalse(hasHit(JSONGateway.song, 1, 1, 1) || lit(16 + 1, 1));
		tapCell(3, 5);
		// This hit is checked only in the saved file, which leaving the editor writes.
		tap(ActivityMain.menuTop.getButton(1));	// Storage
		File f = new File(a.getFilesDir(), "songs/Sample 1.txt");
		assertTrue(hasHit(new JSONObject(new String(Files.readAllBytes(f.toPath()), "UTF-8")), 0, 3, 5));
		openEditor();
		assertTrue(lit(3, 5));
	}

	@Test
	public void columnSelectorsAndMore() throws Exception {
		start();
		openEditor();
		tap(btn(R.id.unselectedColsWrapper, 6));	// Tamb.
		tap(btn(R.id.unselectedColsWrapper, 0));	// Clap
		// Tamb. was tapped first but still follows Clap, so the header order does not follow tap
		// order.
		assertEquals("Kick,Snare,Hi-hat,Open HH,Crash,Ride,Clap,Tamb.,", header());
		tap(btn(R.id.selectedColsWrapper, 0));
		assertEquals("Snare,Hi-hat,Open HH,Crash,Ride,Clap,Tamb.,", header());
		// the Clap column of the grid is the Clap drum
		tapCell(0, 5);
		assertTrue(hasHit(JSONGateway.song, 0, 0, 6));
		while (btns(a.findViewById(R.id.selectedColsWrapper)).size() > 1) tap(btn(R.id.selectedColsWrapper, 0));
		assertEquals("Tamb.,", header());
		// Removing the last selected column brings back the default six.
		tap(btn(R.id.selectedColsWrapper, 0));
		assertEquals("Kick,Snare,Hi-hat,Open HH,Crash,Ride,", header());

		View selectors = a.findViewById(R.id.selectorsWrapper);
		assertEquals(View.VISIBLE, selectors.getVisibility());
		tap(a.findViewById(R.id.moreBtn));
		assertEquals(View.GONE, selectors.getVisibility());
		tap(a.findViewById(R.id.moreBtn));
		assertEquals(View.VISIBLE, selectors.getVisibility());
	}

	@Test
	public void zoomChangesTheRowHeight() {
		start();
		openEditor();
		int h = DrumsMatrix.rowHeight;
		tap(a.findViewById(R.id.zoomInBtn));
		assertTrue(DrumsMatrix.rowHeight > h);
		// Two 4/4 bars give 32 rows, each at the new height.
		assertEquals(32 * DrumsMatrix.rowHeight, matrix().getChildAt(0).getHeight());
		tap(a.findViewById(R.id.zoomOutBtn));
		assertEquals(h, DrumsMatrix.rowHeight);
	}

	@Test
	public void addAndImport() throws Exception {
		start();
		newSong("Waltz", 3, 4);
		Globals.saveSong();
		// Waltz is saved before Sample 1 opens, so Import can offer it.
		Globals.openSong(a, "Sample 1");	// the other songs' beats become presets
		openEditor();
		tap(btn(R.id.btnsWrapper, 0));	// Add
		assertEquals(3, DrumsMatrix.nBars);
		assertEquals(3, spinner().getCount());
		// Add appends an empty third bar and selects it (index 2).
		assertEquals(2, spinner().getSelectedItemPosition());
		assertEquals(0, JSONGateway.get_final_bar(0, 0, 0, 2).getJSONArray("ns").length());

		tap(btn(R.id.btnsWrapper, 1));	// Import
		DialogPresetPicker dlg = (DialogPresetPicker) a.getFragmentManager().findFragmentByTag("import");
		assertEquals("Waltz", label(btns(dlg.pickersRL).get(0)));
		tap(btns(dlg.pickersRL).get(0));
		// Picking Waltz appends its two bars, 3 becoming 5; its hi-hat at step 2 lands in bar
		// index 3, row 3 × 16 + 2.
		assertEquals(5, DrumsMatrix.nBars);
		assertEquals(5, spinner().getCount());
		assertTrue(hasHit(JSONGateway.song, 3, 2, 2) && lit(3 * 16 + 2, 2));
	}

	@Test
	public void barPickerAndScrollFollowEachOtherIn3_4() {
		start();
		newSong("Waltz", 3, 4);
		openEditor();
		// 12 rows per 3/4 bar over two bars, plus one: 25 entries.
		assertEquals(2 * 12 + 1, DrumsMatrix.snappedTops.length);
		assertTrue(lit(2, 2));
		View scroll = a.findViewById(R.id.scrolldrums);
		spinner().setSelection(1);	// the last bar too reaches the top
		idle();
		assertEquals(DrumsMatrix.snappedTops[12], scroll.getScrollY());
		// Row 11 lies inside bar 0, so scrolling there moves the picker back to 0.
		scroll.setScrollY(DrumsMatrix.snappedTops[11]);
		idle();
		assertEquals(0, spinner().getSelectedItemPosition());
	}

	@Test
	public void playMovesTheRulerAndStops() throws Exception {
		final ArrayList<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Each data source reports a 60000 ms duration so the player can prepare, and each created
		// player is recorded in creation order.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
		start();
		openEditor();
		ViewButton play = btn(R.id.btnsWrapper, 2);
		tap(play);
		byte[] midi = Files.readAllBytes(new File(a.getFilesDir(), "tmp/play.mid").toPath());
		// Play writes a MIDI file first; its header chunk starts "MThd".
		assertEquals("MThd", new String(midi, 0, 4, "US-ASCII"));
		// The ruler is the matrix's second child and exists only while playing.
		View ruler = matrix().getChildAt(1);
		assertEquals(0, ((ViewGroup.MarginLayoutParams) ruler.getLayoutParams()).topMargin);
		// 100 beats per minute: a beat is 600 ms, 4 semiquaver rows
		wait(610);
		// 610 ms is past one 600 ms beat, four rows. The next 1800 ms make 2410 ms, past four
		// beats (2400 ms), row 16.
		assertEquals(DrumsMatrix.snappedTops[4], ((ViewGroup.MarginLayoutParams) ruler.getLayoutParams()).topMargin);
		wait(1800);
		assertEquals(DrumsMatrix.snappedTops[16], ((ViewGroup.MarginLayoutParams) ruler.getLayoutParams()).topMargin);
		tap(play);	// stop
		assertFalse(Beater.isBeating() || play.isPressed());
		assertEquals(1, matrix().getChildCount());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

		// the bars' end stops it
		tap(play);
		// Two bars of 2400 ms each, plus 10 ms of margin.
		wait(2 * 2400 + 10);
		assertFalse(Beater.isBeating() || play.isPressed());
		assertEquals(1, matrix().getChildCount());

		// losing audio focus stops it
		tap(play);
		AudioManager am = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
		shadowOf(am).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		idle();
		assertFalse(Beater.isBeating() || play.isPressed());
		assertEquals(1, matrix().getChildCount());
		// The third play created players.get(2); the second play's player ran out on its own.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(2)).getState());

		// leaving the editor stops it
		tap(play);
		tap(ActivityMain.menuTop.getButton(1));
		assertFalse(Beater.isBeating());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(3)).getState());
	}

	@Test
	public void playShowsADialogWhenTheFileCannotBePlayed() {
		start();	// no media info: Robolectric's player cannot play the file
		openEditor();
		ViewButton play = btn(R.id.btnsWrapper, 2);
		tap(play);
		assertTrue(a.getFragmentManager().findFragmentByTag("") instanceof DialogOneBtn);
		assertFalse(play.isPressed() || Beater.isBeating());
		assertEquals(1, matrix().getChildCount());	// no ruler
		// With media info available the same tap now starts playback and adds the ruler.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		tap(play);
		assertTrue(play.isPressed() && Beater.isBeating());
		assertEquals(2, matrix().getChildCount());
	}

	@Test
	public void turningThePhoneBuildsTheEditorOnce() throws Exception {
		start();
		openEditor();
		// recreate() replaces the activity, so a must follow it.
		a = run.recreate().get();
		idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.selectorsWrapper).getVisibility());
		// A single set of the three buttons shows the editor was built once.
		assertEquals(3, btns(a.findViewById(R.id.btnsWrapper)).size());	// Add, Import, Play
		tapCell(16 + 1, 1);
		assertTrue(hasHit(JSONGateway.song, 1, 1, 1) && lit(16 + 1, 1));
	}

	@Test
	public void headsetLowersTheVolume() {
		start();
		AudioManager am = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
		int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		assertTrue(am.getStreamVolume(AudioManager.STREAM_MUSIC) > max / 10);
		// State 1 is a plugged headset; the volume must end at or under a tenth of the maximum,
		// and a dialog appears.
		a.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		idle();
		assertTrue(am.getStreamVolume(AudioManager.STREAM_MUSIC) <= max / 10);
		assertTrue(a.getFragmentManager().findFragmentByTag("") instanceof DialogOneBtn);
	}

	@Test
	public void alignerTakesTheBarRangeSortedFromItsFirstBar() throws Exception {
		newSong("R", 3, 4);	// 288 ticks a bar
		JSONObject pattern = JSONGateway.get_pattern(0, 0, 0);
		// The pattern is placed from section bar 1, so its bar index 1 is section bar 2.
		pattern.put("bp", 1);	// the pattern starts at section bar 1
		JSONObject bar = JSONGateway.get_final_bar(0, 0, 0, 1);
		// 288 equals a whole 3/4 bar, so this note starts just past the bar.
		JSONGateway.add_note(bar, JSONGateway.create_newNote(bar, 288, 24, "0"));	// past the bar's end
		JSONGateway.add_note(bar, JSONGateway.create_newNote(bar, 24, 24, "1"));
		JSONGateway.add_note(bar, JSONGateway.create_newNote(bar, 0, 24, "4"));
		JSONGateway.add_bar(pattern, JSONGateway.create_newBar(0, 0, 0));	// section bar 3, empty

		ArrayList<RealNote> reals = IntervalsAligner.realizeSong(0, 0, 1, 2, new boolean[] {true});
		String s = "";
		for (RealNote r : reals) s += r.start + ":" + r.note.spn + ":" + r.note.ticks + " ";
		// hi-hat at 48 in section bar 1; crash, then snare, in section bar 2
		assertEquals("48:42:24 288:49:24 312:38:24 ", s);
		// Section bar 2 keeps its crash and snare; section bar 3 is empty.
		assertEquals(2, IntervalsAligner.realizeSong(0, 0, 2, 3, new boolean[] {true}).size());
		// With false in the array, the same range realizes nothing.
		assertEquals(0, IntervalsAligner.realizeSong(0, 0, 1, 2, new boolean[] {false}).size());
	}

	@Test
	public void beaterCallsEachQuaverOnTime() {
		newSong("B", 6, 8);
		JSONGateway.set_metronomo(60);	// a dotted quarter a second: a quaver every 333.3 ms
		final ArrayList<String> calls = new ArrayList<String>();
		final long t0 = SystemClock.uptimeMillis();
		Beater.checkInAndSetup2(new BeaterClient() {
			public void onQuaver(int q, int c) { calls.add("q" + q + "@" + (SystemClock.uptimeMillis() - t0)); }
			public void onBar(int b, int c) { calls.add("b" + b); }
			public void onSection(int s) {}
			public void onLast() { calls.add("end@" + (SystemClock.uptimeMillis() - t0)); }
		}, 0, 5, 2);
		Beater.start2();
		wait(10000);
		// Two bar calls, 12 quaver calls (6 per 6/8 bar) and one end call.
		assertEquals(2 + 12 + 1, calls.size());
		assertEquals("b5", calls.get(0));
		assertEquals("q0@0", calls.get(1));
		assertEquals("b6", calls.get(7));
		// Bar 6 begins after 6 quavers of 1000/3 ms, at 2000 ms.
		assertEquals("q0@2000", calls.get(8));
		// The twelfth quaver is due at 11 × 1000/3 ≈ 3666.7 ms, and 3666 is expected.
		assertEquals("q5@3666", calls.get(13));
		// The end comes after all 12 quavers: 12 × 1000/3 = 4000 ms.
		assertEquals("end@4000", calls.get(14));
		assertFalse(Beater.isBeating());
	}

}	// DrumsTest
