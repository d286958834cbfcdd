/*
 * Exercises the song features end to end on a Robolectric ActivityMain. Most tests start the
 * activity, tap top-menu buttons and Storage actions, and answer dialogs. They then check the song
 * files in the app's files dir, the shared Music/Beat Maker folder, JSONGateway's static state and
 * the title button. The helpers find views by walking the view tree from a container id and read
 * ViewText's private label by reflection. They drain the main looper after each tap, so handlers
 * and dialogs have run before the asserts. Two tests call JSONGateway and Statics directly to
 * check MIDI bytes and the song model without any UI.
 */
package com.symebex.beatmaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.symebex.buttons.ViewButton;
import com.symebex.buttons.ViewText;
import com.symebex.mms.JSONGateway;
import com.symebex.mms.Statics;
import com.symebex.music.RealNote;
import com.symebex.utils.Scrambler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Songs, storage, backups, MIDI and the new-song and export screens, used as a new user would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SongsTest {

	/**
	 * MIDI exports, backups and saved_bars.txt are all checked in a "Beat Maker" folder of the
	 * public Music directory.
	 */
	private static File music(String name) {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Beat Maker/" + name);
	}

	private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

	private static Activity start() {
		Activity a = Robolectric.buildActivity(ActivityMain.class).setup().get();
		idle();
		return a;
	}

	/**
	 * Each song is stored as its title plus .txt in a songs folder of the app's private files dir;
	 * the tests read these files to check titles and deletions.
	 */
	private static File song(String title) {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "songs/" + title + ".txt");
	}

	private static String read(File f) throws Exception { return new String(Files.readAllBytes(f.toPath()), "UTF-8"); }

	/**
	 * Sends a down and an up at (1,1) straight to v, skipping window hit-testing, then idles so
	 * the click handlers have run.
	 */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	/**
	 * Depth-first walk that adds v and every descendant of type c in child order; callers index
	 * the result, so the order of buttons in a layout decides which action is which.
	 */
	private static <T extends View> void collect(View v, Class<T> c, ArrayList<T> out) {
		if (c.isInstance(v)) out.add(c.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), c, out);
	}

	private static <T extends View> ArrayList<T> all(Activity a, int id, Class<T> c) {
		ArrayList<T> out = new ArrayList<T>();
		collect(a.findViewById(id), c, out);
		return out;
	}

	/**
	 * ViewText keeps its label in a private field, so reflection reads it.
	 */
	private static String text(ViewText v) throws Exception {
		Field f = ViewText.class.getDeclaredField("txt");
		f.setAccessible(true);
		return (String) f.get(v);
	}

	private static String title() throws Exception { return text(ActivityMain.menuTop.getButton(0)); }

	/** Top menu: 0 title, 1 Storage, 2 Export, 3 New. */
	private static void menu(int id) { tap(ActivityMain.menuTop.getButton(id)); }

	/** The song rows of Storage, by title. */
	private static ElementSong row(Activity a, String title) {
		// Matches the row's displayed text exactly and returns null when no row matches, which the
		// tests use to check removals.
		for (ElementSong e : all(a, R.id.list, ElementSong.class))
			if (e.getText().toString().equals(title)) return e;
		return null;
	}

	/**
	 * If the title is not listed, row returns null and this throws.
	 */
	private static void select(Activity a, String title) { row(a, title).performClick(); idle(); }

	/** Storage actions: Open, Delete, Copy, Export to Midi, Save backup, Import backup. */
	private static ViewButton action(Activity a, int n) {
		// Actions 0 to 2 sit in the first bottom wrapper and 3 to 5 in the second; for example, n
		// = 4 gives the second wrapper's button at index 1, which is Save backup.
		return all(a, n < 3 ? R.id.bottomWrapper_1 : R.id.bottomWrapper_2, ViewButton.class).get(n % 3);
	}

	private static boolean[] enabled(Activity a) {
		boolean[] out = new boolean[6];
		for (int n = 0; n < 6; n++) out[n] = action(a, n).isEnabled();
		return out;
	}

	private static AlertDialog dialog() { return (AlertDialog) ShadowDialog.getLatestDialog(); }

	private static String message() { return shadowOf(dialog()).getMessage().toString(); }

	/** Types text in the open input dialog and presses OK. */
	private static void input(String text) {
		AlertDialog d = dialog();
		ArrayList<EditText> ets = new ArrayList<EditText>();
		// Walks the dialog's window to find the input field; the first EditText gets the text.
		collect(d.getWindow().getDecorView(), EditText.class, ets);
		ets.get(0).setText(text);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void firstStartImportsTheSamplesOnceThenOpensTheLastSong() throws Exception {
		// On a fresh install the two samples are imported and the first one is opened.
		start();
		assertEquals("Sample 1", JSONGateway.get_song_title());
		assertEquals("Sample 1", title());
		assertTrue(song("Sample 2").exists());
		// the drum editor reads the groove
		tap(ActivityMain.menuTop.getButton(0));
		assertEquals(2, JSONGateway.get_bars(JSONGateway.song, 0, 0, 0).length());
		assertTrue(DrumsMatrix.nBars == 2);

		// Makes Sample 2 the last opened song; deleting Sample 1 then shows that a second start
		// does not import the samples again.
		assertTrue(Globals.openSong(ActivityMain.thisActivity, "Sample 2"));
		song("Sample 1").delete();
		// Files persist across starts within one test, so this acts as a relaunch.
		start();
		assertEquals("Sample 2", JSONGateway.get_song_title());
		assertEquals("Sample 2", title());
		assertFalse(song("Sample 1").exists());	// not imported again
	}

	@Test
	public void storageSelectionEnablesTheActions() {
		Activity a = start();
		menu(1);
		assertEquals(2, all(a, R.id.list, ElementSong.class).size());
		// With nothing selected, only Save backup and Import backup are usable.
		assertArrayEquals(new boolean[]{false, false, false, false, true, true}, enabled(a));
		select(a, "Sample 2");
		assertArrayEquals(new boolean[]{true, true, true, true, true, true}, enabled(a));
		// Clicking the selected row again clears the selection.
		select(a, "Sample 2");	// unchecks
		assertArrayEquals(new boolean[]{false, false, false, false, true, true}, enabled(a));
	}

	@Test
	public void openCopyRenameAndDelete() throws Exception {
		Activity a = start();
		menu(1);
		select(a, "Sample 2");
		tap(action(a, 0));	// Open
		assertEquals("Sample 2", JSONGateway.get_song_title());
		assertEquals("Sample 2", title());
		// Open also switches the screen to the drum editor.
		assertTrue(a.getFragmentManager().findFragmentById(R.id.fragments_container) instanceof FragmentDrums);

		menu(1);
		select(a, "Sample 1");
		// Copy names the new song "Copy of" plus the source title and lists it at once; copying
		// the same song again collides with that name and shows an error instead.
		tap(action(a, 2));	// Copy
		assertEquals("Copy of Sample 1", new JSONObject(read(song("Copy of Sample 1"))).getString("title"));
		assertNotNull(row(a, "Copy of Sample 1"));
		select(a, "Sample 1");
		tap(action(a, 2));
		assertEquals("The song \"Copy of Sample 1\" already exists.", message());

		// A long click on a row asks for a new name; renaming a song that is not open moves its
		// file and leaves the title unchanged.
		row(a, "Copy of Sample 1").performLongClick();
		idle();
		input("Rock");
		assertFalse(song("Copy of Sample 1").exists());
		assertEquals("Rock", new JSONObject(read(song("Rock"))).getString("title"));
		assertEquals("Sample 2", title());

		// Renaming the open song also updates the title button and the gateway's title.
		row(a, "Sample 2").performLongClick();	// the open song
		idle();
		input("Funk");
		assertEquals("Funk", title());
		assertEquals("Funk", JSONGateway.get_song_title());
		menu(1);	// reopening the song switched to the editor
		assertNotNull(row(a, "Funk"));
		assertNull(row(a, "Sample 2"));

		select(a, "Funk");
		// Deleting the open song clears JSONGateway.song and resets the title to "//".
		tap(action(a, 1));	// Delete
		assertFalse(song("Funk").exists());
		assertNull(row(a, "Funk"));
		assertNull(JSONGateway.song);
		assertEquals("//", title());
	}

	@Test
	public void exportToMidiWritesAStandardMidiFile() throws Exception {
		Activity a = start();
		menu(1);
		select(a, "Sample 1");
		// Action 3 exports the selected song as MIDI and reports the path in a dialog.
		tap(action(a, 3));
		File f = music("Sample 1.mid");
		assertTrue(message().contains("Beat Maker/Sample 1.mid"));

		DataInputStream in = new DataInputStream(new FileInputStream(f));
		// Standard MIDI header: chunk length 6, format 0, one track and 96 ticks per quarter note.
		assertEquals(0x4D546864, in.readInt());	// MThd
		assertEquals(6, in.readInt());
		assertEquals(0, in.readShort());	// format 0
		assertEquals(1, in.readShort());
		assertEquals(96, in.readShort());
		assertEquals(0x4D54726B, in.readInt());	// MTrk
		byte[] trk = new byte[in.readInt()];
		in.readFully(trk);
		// End of file right after the track, so the file holds exactly one track chunk.
		assertEquals(-1, in.read());
		// tempo 100 bpm = 600000 us, then 4/4
		assertArrayEquals(new byte[]{0, -1, 0x51, 3, 0x09, 0x27, (byte) 0xC0, 0, -1, 0x58, 4, 4, 2, 24, 8},
				java.util.Arrays.copyOf(trk, 15));
		// Note events begin after the 15 bytes of tempo and time-signature meta events; each event
		// is a variable-length delta followed by three bytes.
		int p = 15, tick = 0, ons = 0, offs = 0, lastOn = -1;
		// Stops when the byte after a delta is 0xFF, which starts the end-of-track meta event.
		while (trk[p + 1] != -1) {
			int d = 0;
			// Reads a variable-length delta: 7 bits per byte, continuing while the top bit is set,
			// which makes a Java byte negative; for example, 0x83 0x00 gives 3 << 7 = 384.
			do d = (d << 7) | (trk[p] & 0x7F); while (trk[p++] < 0);
			tick += d;
			// 0x99 is note-on and 0x89 is note-off on channel 10, the General MIDI drum channel;
			// every note-on must carry velocity 127.
			if (trk[p] == (byte) 0x99) { ons++; lastOn = tick; assertEquals(127, trk[p + 2]); }
			else { assertEquals((byte) 0x89, trk[p]); offs++; }
			p += 3;
		}
		assertArrayEquals(new byte[]{0, -1, 0x2F, 0}, java.util.Arrays.copyOfRange(trk, p, trk.length));
		assertEquals(26, ons);	// every hit of both bars
		assertEquals(26, offs);
		// One 4/4 bar is 384 ticks at 96 per quarter, and a sixteenth is 24 ticks, so the last hit
		// starts on the 15th sixteenth of bar 2, at tick 720.
		assertEquals(384 + 14 * 24, lastOn);	// the open hi-hat closing bar 2
	}

	@Test
	public void midiOfAnEmptyListIn68HasTheDottedQuarterBeat() throws Exception {
		// The song created here supplies the 6/8 meter that the written header must reflect.
		JSONGateway.create_song("x", 6, 8);
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "x.mid");
		Statics.writeToMidiFile(new ArrayList<RealNote>(), f);
		// a beat of 144 ticks at 100 bpm: 400000 us per quarter; 6/8; end of track
		byte[] trk = java.util.Arrays.copyOfRange(Files.readAllBytes(f.toPath()), 18, 41);
		// The range 18 to 41 skips the 14-byte header and the MTrk tag, leaving the 4-byte length
		// 19 and the 19 track bytes; a dotted quarter is 1.5 × 96 = 144 ticks, and 6/8 is written
		// as 6 and 3, the denominator as a power of two.
		assertArrayEquals(new byte[]{0, 0, 0, 19, 0, -1, 0x51, 3, 0x06, 0x1A, (byte) 0x80, 0, -1, 0x58, 4, 6, 3, 24, 8, 0, -1, 0x2F, 0}, trk);
	}

	@Test
	public void songModelClipsChordsToThePatternAndFollowsLinksById() throws Exception {
		JSONGateway.create_song("x", 4, 4);
		// Ticks in one bar of the 4/4 song; the chord below spans four of these.
		int bar = JSONGateway.barTicks();
		// one chord of 4 bars under a 1-bar pattern at bar 1: the pattern gets 1 bar of it
		JSONGateway.set_chords(0, new JSONArray().put(JSONGateway.make_chord("C", 4 * bar)));
		JSONObject pattern = JSONGateway.create_newPattern(0, 0, 1);
		JSONGateway.add_bar(pattern, JSONGateway.create_newBar(0, 0, pattern));
		JSONGateway.add_pattern(0, 0, pattern);
		// Only the part of the chord under the one-bar pattern is returned, so its length is cut
		// to one bar.
		JSONArray chords = JSONGateway.chordsOfPattern(0, 0, 0);
		assertEquals(1, chords.length());
		assertEquals(bar, JSONGateway.get_chord_ticks(chords.getJSONObject(0)));

		// swapped sections, so ids are no longer positions: the copy comes from the linked section
		JSONGateway.add_section(JSONGateway.create_newSection());	// id 1
		// After the swap, position 1 holds the section with id 0, so the loop flag set at position
		// 1 belongs to id 0.
		JSONGateway.swap_sections(0, 1);
		JSONGateway.set_trackLoop_loopEnabled(1, 2, true);	// in section id 0
		JSONObject linked = JSONGateway.create_newSection();	// id 2
		linked.put(JSONGateway.LINKED_TO, 0);
		JSONGateway.add_section(linked);
		// Unlocking a loop in the linked section copies it from the section with id 0, found by id
		// rather than by position, so the enabled flag carries over.
		JSONGateway.unlock_trackLoop(2, 2);
		assertTrue(JSONGateway.get_trackLoop_loopEnabled(JSONGateway.get_trackLoop(2, 2)));
	}

	@Test
	public void backupThenImportOnAnInstallThatLostTheSongs() throws Exception {
		Activity a = start();
		menu(1);
		tap(action(a, 4));	// Save backup
		assertTrue(message().startsWith("2/2 grooves have been exported"));
		// The backup file is scrambled, so it is descrambled before being parsed as JSON with a
		// songs array.
		String txt = new String(Scrambler.descramble(Files.readAllBytes(music("backup").toPath())), "UTF-8");
		assertEquals(2, new JSONObject(txt).getJSONArray("songs").length());

		// Deleting both song files stands for an install that lost them; importing restores both
		// rows and their contents.
		song("Sample 1").delete();
		song("Sample 2").delete();
		tap(action(a, 5));	// Import backup
		assertTrue(message().startsWith("2/2 grooves have been imported"));
		assertNotNull(row(a, "Sample 1"));
		assertNotNull(row(a, "Sample 2"));
		assertEquals("Sample 2", new JSONObject(read(song("Sample 2"))).getString("title"));
	}

	@Test
	public void newSongNeedsANameAndAMeter() throws Exception {
		Activity a = start();
		menu(3);
		// Create stays disabled until a new name and a meter are both set.
		ArrayList<ViewButton> b = all(a, R.id.container, ViewButton.class);	// Name, Time Signature, Create
		assertFalse(b.get(2).isEnabled());
		tap(b.get(0));
		// An empty name is ignored; an existing name shows an error and keeps the label Name.
		input("");	// ignored
		tap(b.get(0));
		input("Sample 1");
		assertEquals("The song \"Sample 1\" already exists.", message());
		assertEquals("Name", text(b.get(0)));
		tap(b.get(0));
		input("Waltz");
		assertFalse(b.get(2).isEnabled());
		tap(b.get(1));
		// Item 1 of the meter list is 3/4, which enables Create.
		shadowOf(dialog()).clickOnItem(1);	// 3/4
		idle();
		assertEquals("3/4", text(b.get(1)));
		assertTrue(b.get(2).isEnabled());

		tap(b.get(2));	// Create
		JSONObject s = new JSONObject(read(song("Waltz")));
		assertEquals(3, s.getInt("tnum"));
		// The new song gets two bars at 0, 0, 0 and is opened in the drum editor.
		assertEquals(2, JSONGateway.get_bars(s, 0, 0, 0).length());
		assertEquals("Waltz", JSONGateway.get_song_title());
		assertEquals("Waltz", title());
		assertTrue(a.getFragmentManager().findFragmentById(R.id.fragments_container) instanceof FragmentDrums);

		menu(3);
		// Cancel on the New screen returns to Storage.
		tap(all(a, R.id.outOfPageActionsContainer, ViewButton.class).get(0));	// Cancel
		assertTrue(a.getFragmentManager().findFragmentById(R.id.fragments_container) instanceof FragmentMySongs);
	}

	@Test
	public void exportNeedsTheCompanionApp() throws Exception {
		Activity a = start();
		menu(2);
		ArrayList<ViewButton> b = all(a, R.id.container, ViewButton.class);	// Download, Export
		assertFalse(b.get(1).isEnabled());
		// Without the companion app, Export is disabled and Download opens its store page.
		tap(b.get(0));
		assertEquals("market://details?id=com.symebex.musicmakerstudio2", shadowOf(a).getNextStartedActivity().getDataString());

		PackageInfo p = new PackageInfo();
		p.packageName = "com.symebex.musicmakerstudio2";
		// Registering the package makes the companion app appear installed.
		shadowOf(a.getPackageManager()).installPackage(p);
		menu(1);
		select(a, "Sample 1");
		tap(action(a, 1));	// deletes the open song
		// Clearing saved_bars and starting again acts as a new process with no open song.
		JSONGateway.saved_bars = null;	// a new process, which then opens no song
		a = start();
		menu(2);
		b = all(a, R.id.container, ViewButton.class);
		// Once the app is installed, Download is disabled.
		assertFalse(b.get(0).isEnabled());
		// Export writes saved_bars.txt to the shared folder and starts the companion's import
		// activity, passing the directory, folder and file name as extras.
		tap(b.get(1));
		JSONObject bars = new JSONObject(read(music("saved_bars.txt")));
		assertEquals(1, bars.getJSONArray("pres").length());
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(new ComponentName("com.symebex.musicmakerstudio2", "com.symebex.musicmakerstudio2.ActivityImportBars"), i.getComponent());
		assertEquals(Environment.DIRECTORY_MUSIC, i.getStringExtra("directory"));
		assertEquals("Beat Maker", i.getStringExtra("folder"));
		assertEquals("saved_bars.txt", i.getStringExtra("filename"));
	}

}	// SongsTest
