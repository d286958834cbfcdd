/*
 * Holds a song and its bar and chord presets as org.json trees in static fields, with static
 * getters, setters, factories and editing helpers over them. A song holds sections, and each
 * section holds a chord loop of timed chords plus track loops (six as built here). Track loops
 * hold patterns placed at a section bar, patterns hold bars, and bars hold notes and
 * transformations. An object with "lnk" is locked and borrows content from the object with that id
 * in the same array: get_final_* methods follow such links, while plain get_* methods return what
 * is stored. A bar lasts tnum*384/tden ticks, and song must be set before the song-level methods
 * run.
 */
package com.symebex.mms;

import android.content.Context;

import com.symebex.mms.Statics.SectionType;
import com.symebex.music.FullNote;
import com.symebex.music.RealNote;
import com.symebex.utils.FileGateway;
import com.symebex.utils.Json;
import com.symebex.utils.Numpi;
import com.symebex.utils.UtilsConversions;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONGateway {

	/**
	 * The document read and written by the section, track, pattern, tempo and track-info methods
	 * that take no song argument. It is null until setSong or create_song assigns it, so those
	 * methods need one of them to run first.
	 */
	public static JSONObject song;
	/**
	 * Bar presets, as an object whose "pres" array holds preset objects with "n", "bs", "tnum" and
	 * "tden". It is assigned by load_saved_bars, firstTime_load_saved_bars, init_patterns_presets
	 * or create_bars_presets, and the pattern preset methods need one of these to have run.
	 */
	public static JSONObject saved_bars;
	/**
	 * Chord presets in the same shape, each entry holding "n" and "cs". It is assigned by
	 * load_saved_chords, firstTime_load_saved_chords, init_chords_presets or
	 * create_chords_presets.
	 */
	public static JSONObject saved_chords;
	/**
	 * Instrument table read through its "is" array; each entry gives a "t" string and "l" and "h"
	 * spn bounds. The program-number lookups use an entry's position in that array as its program.
	 */
	public static JSONObject instruments;

	/**
	 * Values stored under "lg" in a note. A note without "lg" has no legato, and get_note_legato
	 * reports that case as -1, which differs from both constants.
	 */
	public static final int PRE_LEGATO = 0;
	public static final int POST_LEGATO = 1;

	/**
	 * Pattern ids at or below -1000000 count as loop patterns in isLoop, and isDependent leaves
	 * such patterns out even when they carry a link.
	 */
	public static final int BASE_LOOP_PATTERNS = 1000000;

	/**
	 * make_song stores this under "ve" when create_song builds a new document.
	 */
	public static final int CURRENT_VERSION = 1;

	private static final int PPQN = 96;
	/**
	 * Ticks in a whole note. barTicks is tnum*PPUN/tden, so 4/4 gives 384, and 3/4 and 6/8 both
	 * give 288. PPQN, 96, is a quarter of it.
	 */
	private static final int PPUN = 384;

	// 6 canali di voci
	private static final int INIT_MIDI_PROGRAM[] = { -1, 0, 33, 24, 91, 18 };

	/**
	 * Defaults for new songs and sections: each track info starts at volume 100, the song
	 * metronome value at 100, a section at 16 bars, and a chord loop with one Cmaj chord lasting
	 * one bar.
	 */
	private static final int INIT_VOLUME = 100;
	private static final int INIT_METRONOMO = 100;
	private static final int INIT_SECTION_NBARS = 16;
	private static final String INIT_CHORDLOOP_CHORD = "Cmaj";

	// Keys
	public static final String TITLE = "title";
	/**
	 * Several keys share a string. "t" serves CHORD_TICKS, NOTE_TICKS, TICKS and TIMBRO; "n"
	 * serves NAME and CHORD_NAME; "s" serves NOTE_START and START; "mv" serves MOVE and
	 * CHORD_MOVE. A value written with one constant is therefore read back through any of its
	 * twins, as set_chordTicks and get_chord_ticks do.
	 */
	public static final String VERSION = "ve";
	public static final String TEMPO_NUM = "tnum";
	public static final String TEMPO_DEN = "tden";
	public static final String SECTIONS = "ss";
	public static final String CHORDS = "cs";
	public static final String CHORD_LOOP = "clop";
	private static final String CHORD_MOVE = "mv";
	private static final String CHORD_NAME = "n";
	private static final String CHORD_TICKS = "t";
	private static final String CHORD_ORI_START = "os";
	public static final String TRACK_LOOPS = "tlops";
	public static final String LOOP_ENABLED = "le";
	public static final String PATTERNS = "ps";
	public static final String BARS = "bs";
	private static final String BAR_POS = "bp";
	public static final String NOTES = "ns";
	private static final String NOTE_START = "s";
	private static final String NOTE_TICKS = "t";
	private static final String NOTE_INTERVAL = "i";
	private static final String TXS = "xs";
	private static final String TX_TYPE_CHORD_MOVE = "xmv";
	public static final String PRESETS = "pres";
	public static final String ID = "id";
	public static final String LINKED_TO = "lnk";
	private static final String NAME = "n";
	private static final String HI_SPN = "h";
	private static final String LO_SPN = "l";
	public static final String TYPE = "type";
	private static final String INSTRUMENTS = "is";
	private static final String TIMBRO = "t";
	private static final String NBARS = "nb";
	private static final String TRACKS_INFOS = "ti";
	private static final String VOLUME = "vo";
	private static final String MIDI_PROGRAM = "mp";
	private static final String LEGATO = "lg";
	private static final String START = "s";
	public static final String METRONOMO = "met";
	public static final String TICKS = "t";
	public static final String VALUE = "v";
	private static final String MOVE = "mv";

	
	
	
	/**
	 * Linear scan that returns the first object whose "id" equals id, or null if there is none.
	 * Entries that are not objects are skipped after the exception is printed. An object with no
	 * "id" reads as -1 through get_id, so asking for -1 can match it.
	 */
	public static JSONObject findReallyById(JSONArray jarray, int id) {
		JSONObject jobj;
		
		int N = jarray.length();
		for (int nn=0; nn<N; nn++) {
			try {
				jobj = jarray.getJSONObject(nn);
				if (get_id(jobj) == id)
					return jobj;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	
	
	/**
	 * Returns the first object whose "n" string equals name, or null. Presets are found by name
	 * this way, so duplicate names resolve to the earliest entry.
	 */
	public static JSONObject findByName(JSONArray jarray, String name) {
		JSONObject jobj;
		
		int N = jarray.length();
		for (int nn=0; nn<N; nn++) {
			try {
				jobj = jarray.getJSONObject(nn);
				if (get_name(jobj).equals(name))
					return jobj;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	
	
	/**
	 * Returns the object at a position, or null when the position is out of range or holds no
	 * object. get_last relies on that null for an empty array.
	 */
	public static JSONObject findByPos(JSONArray jarray, int id) {
		JSONObject jobj = null;
		try {
			jobj = jarray.getJSONObject(id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobj;
	}

	
	
	/**
	 * Returns the position of the first object with the given id, or -1 when there is none.
	 * removeElemById and replaceElemById pass that result on unchecked, so the id must be present.
	 */
	public static int findPosById(JSONArray jarray, int id) {
		int N = jarray.length();
		JSONObject jobj;

		for (int nn=0; nn<N; nn++) {
			try {
				jobj = jarray.getJSONObject(nn);
				if (get_id(jobj) == id)
					return nn;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}



	/**
	 * Returns the position of the first object whose "n" equals name, or -1.
	 */
	public static int findPosByName(JSONArray jarray, String name) {
		int N = jarray.length();
		JSONObject jobj;

		for (int nn = 0; nn < N; nn++) {
			try {
				jobj = jarray.getJSONObject(nn);
				if (get_name(jobj).equals(name))
					return nn;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}



	/**
	 * Parses the text from TextFileReader.readSong into song and returns true. When the reader
	 * gives null or the text is not valid JSON, it returns false and song keeps its previous
	 * value.
	 */
	public static boolean setSong(Context ctx, String songname) {
		String txt;

		boolean result = false;
		try {
			txt = TextFileReader.readSong(ctx, songname);
			if (txt != null) {
				song = new JSONObject(txt);
				result = true;
			}
		} catch (JSONException e) {
			result = false;
		}
		
		return result;
	}

	
	
	public static void set_title(JSONObject jobj, String title) {
		try {
			jobj.put(TITLE, title);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	
	/**
	 * Stores the metronome value at the top level of the current song.
	 */
	public static void set_metronomo(int metronomo) {
		try {
			song.put(METRONOMO, metronomo);
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}

	
	
	public static void set_id(JSONObject jobj, int id) {
		try {
			jobj.put(ID, id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	
	public static void set_link(JSONObject jobj, int link) {
		try {
			jobj.put(LINKED_TO, link);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Stores the string that Statics.typeStr maps the enum to, the same form make_section writes
	 * and get_section_type returns. It writes on the section at sectionPos without following that
	 * section's link.
	 */
	public static void set_section_type(int sectionPos, SectionType type) {
		JSONObject jobj;
		String valueStr;

		jobj = get_section(sectionPos);
		try {
			valueStr = Statics.typeStr.get(type);
			jobj.put(TYPE, valueStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Changes the stored bar count of the section at sectionPos. get_section_ticks reads it, and
	 * get_section_nBars reads it through the final section.
	 */
	public static void set_section_nBars(int sectionPos, int nBars) {
		JSONObject jobj;

		jobj = get_section(sectionPos);
		try {
			jobj.put(NBARS, nBars);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Replaces the section's chord loop object; unlock_chordLoop installs its copy through this.
	 */
	public static void set_chordLoop(int sectionPos, JSONObject chordLoop) {
		JSONObject jobj;
		
		jobj = get_section(sectionPos);
		try {
			jobj.put(CHORD_LOOP, chordLoop);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	
	/**
	 * Stores the array under "cs" of the stored section's chord loop. add_chords passes back the
	 * same array it appended to.
	 */
	public static void set_chords(int sectionPos, JSONArray chords) {
		JSONObject jobj;
		
		jobj = get_chordLoop(sectionPos);
		try {
			jobj.put(CHORDS, chords);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}



	/**
	 * Edits the chord object inside the array, then puts that same object back at chordPos.
	 * chordPos must exist, since findByPos gives null otherwise.
	 */
	public static void set_chordName(int sectionPos, int chordPos, String chordName) {
		JSONArray jarray;
		JSONObject jobj;

		jarray = get_chords(sectionPos);
		jobj = findByPos(jarray, chordPos);
		try {
			jobj.put(CHORD_NAME, chordName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		replaceElemByPos(jarray, chordPos, jobj);
	}
	
	
	
	public static void set_chordName(JSONObject chord, String chordName) {
		try {
			chord.put(CHORD_NAME, chordName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Sets the chord length in ticks. TICKS and CHORD_TICKS are both "t", so get_chord_ticks sees
	 * the new value, and the loop length from get_chords_ticks changes by the difference.
	 */
	public static void set_chordTicks(int sectionPos, int chordPos, int ticks) {
		JSONArray jarray;
		JSONObject jobj;

		jarray = get_chords(sectionPos);
		jobj = findByPos(jarray, chordPos);
		try {
			jobj.put(TICKS, ticks);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		replaceElemByPos(jarray, chordPos, jobj);
	}
	
	
	
	public static void set_chordTicks(JSONObject chord, int ticks) {
		try {
			chord.put(TICKS, ticks);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	
	/**
	 * Puts a section object at sectionPos of the song's sections array, overwriting what was
	 * there. A position equal to the length appends.
	 */
	public static void set_section(int sectionPos, JSONObject section) {
		replaceElemByPos(get_song_sections(), sectionPos, section);
	}

	
	
	/**
	 * Replaces the track loop at trackPos in the stored section's own track loops, without
	 * resolving section links.
	 */
	public static void set_trackLoop(int sectionPos, int trackPos, JSONObject trackLoop) {
		JSONArray jarray = get_trackLoops(sectionPos);
		replaceElemByPos(jarray, trackPos, trackLoop);
	}

	
	
	public static void set_pattern(int sectionPos, int trackPos, int patternPos, JSONObject pattern) {
		replaceElemByPos(get_patterns(sectionPos, trackPos), patternPos, pattern);
	}

	
	
	/**
	 * Overwrites the bar at barPos in the pattern at patternPos; unlock_bar swaps a locked bar for
	 * its copy through this.
	 */
	public static void set_bar(int sectionPos, int trackPos, int patternPos, int barPos, JSONObject bar) {
		replaceElemByPos(get_bars(sectionPos, trackPos, patternPos), barPos, bar);
	}

	
	
	/**
	 * Replaces the notes array of the bar located through stored positions, with no link
	 * resolution.
	 */
	public static void set_notes(int sectionPos, int trackPos,
			int patternPos, int barPos, JSONArray notes) {
		JSONObject jobj;
		
		jobj = get_bar(sectionPos, trackPos, patternPos, barPos);
		try {
			jobj.put(NOTES, notes);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	
	public static void set_bar_notes(JSONObject bar, JSONArray notes) {
		try {
			bar.put(NOTES, notes);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Same write as set_bar_notes; clear_bar_notes goes through this one.
	 */
	public static void set_notes(JSONObject bar, JSONArray notes) {
		try {
			bar.put(NOTES, notes);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	
	public static void set_pattern_bars(JSONObject pattern, JSONArray bars) {
		try {
			pattern.put(BARS, bars);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	

	/**
	 * Sets the section bar where the pattern starts. get_pattern_start multiplies it by barTicks
	 * to get the pattern's start tick.
	 */
	public static void set_pattern_barPos(JSONObject pattern, int barPos) {
		try {
			pattern.put(BAR_POS, barPos);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	

	public static void set_note_interval(String interval, JSONObject note) {
		try {
			note.put(NOTE_INTERVAL, interval);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	
	public static void set_note_start(int start, JSONObject note) {
		try {
			note.put(NOTE_START, start);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	
	public static void set_note_ticks(int ticks, JSONObject note) {
		try {
			note.put(NOTE_TICKS, ticks);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	
	/**
	 * Putting null under "lg" removes the key in org.json, so hasLegato becomes false and
	 * get_note_legato returns -1.
	 */
	public static void remove_note_legato(JSONObject note) {
		try {
			note.put(LEGATO, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Marks the note with PRE_LEGATO (0). isPreLegato and isPostLegato tell the two values apart,
	 * and a later set replaces the earlier value.
	 */
	public static void set_note_preLegato(JSONObject note) {
		try {
			note.put(LEGATO, PRE_LEGATO);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	
	public static void set_note_postLegato(JSONObject note) {
		try {
			note.put(LEGATO, POST_LEGATO);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Writes "mv", the same key make_chordMoveTx uses for its move, so get_tx_move reads it back.
	 */
	public static void set_tx_move(int move, JSONObject tx) {
		try {
			tx.put(MOVE, move);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	
	public static void set_chord_ticks(int ticks, JSONObject chord) {
		try {
			chord.put(CHORD_TICKS, ticks);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	
	/**
	 * Stores the start tick under "os", which get_tx_oriStart reads back.
	 */
	public static void set_chord_oriStart(int oriStart, JSONObject chord) {
		try {
			chord.put(CHORD_ORI_START, oriStart);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	

	public static void set_chord_move(int move, JSONObject chord) {
		try {
			chord.put(CHORD_MOVE, move);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}



	public static void set_name(JSONObject obj, String name) {
		try {
			obj.put(NAME, name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	
	public static void set_trackLoop_loopEnabled(JSONObject obj, boolean loopEnabled) {
		try {
			obj.put(LOOP_ENABLED, loopEnabled);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	
	
	public static void set_trackLoop_loopEnabled(int sectionPos, int trackPos, boolean loopEnabled) {
		JSONObject trackLoop;
		
		// il metodo stringa lo chiedo SEMPRE agli originali
		trackLoop = get_trackLoop(sectionPos, trackPos);
		// Writes to the stored section's track loop at trackPos. The getter with the same
		// arguments reads from get_final_section_trackLoop instead.
		set_trackLoop_loopEnabled(trackLoop, loopEnabled);
	}
	
	
	
	/**
	 * Empties the chord presets list. saved_chords must already exist, unlike init_chords_presets,
	 * which builds a new object first.
	 */
	public static void clear_chords_presets() {
		try {
			saved_chords.put(PRESETS, new JSONArray());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	
	public static void clear_bars_presets() {
		try {
			saved_bars.put(PRESETS, new JSONArray());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	
	/**
	 * Replaces saved_chords with a fresh object holding an empty "pres" array, dropping any loaded
	 * presets.
	 */
	public static void init_chords_presets() {
		saved_chords = new JSONObject();
		try {
			saved_chords.put(PRESETS, new JSONArray());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	
	public static void init_patterns_presets() {
		saved_bars = new JSONObject();
		try {
			saved_bars.put(PRESETS, new JSONArray());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	
	/**
	 * Track infos live at song level under "ti", one per track, so volume and program apply to
	 * that track in every section.
	 */
	public static void set_trackinfo_volume(int trackPos, int volume) {
		JSONObject object = get_trackInfo(trackPos);
		try {
			object.put(VOLUME, volume);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	
	public static void set_trackinfo_program(int trackPos, int program) {
		JSONObject object = get_trackInfo(trackPos);
		try {
			object.put(MIDI_PROGRAM, program);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	
	/**
	 * Reads saved_bars.txt from internal storage through FileGateway and parses it into
	 * saved_bars. A missing file reaches the caller as FileNotFoundException, while bad JSON is
	 * printed and leaves saved_bars unchanged.
	 */
	public static void load_saved_bars(Context ctx) throws FileNotFoundException {
		String txt;
		
		try {
			txt = FileGateway.readInternalTextFile(ctx, "saved_bars.txt");
			saved_bars = new JSONObject(txt);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Loads the bar presets from TextFileReader.readSavedBars instead of the internal file. A
	 * parse failure is printed and leaves saved_bars as it was.
	 */
	public static void firstTime_load_saved_bars(Context ctx) {
		String txt;

		txt = TextFileReader.readSavedBars(ctx);
		try {
			saved_bars = new JSONObject(txt);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Same as load_saved_bars, for saved_chords.txt and saved_chords.
	 */
	public static void load_saved_chords(Context ctx) throws FileNotFoundException {
		String txt;
		
		try {
			txt = FileGateway.readInternalTextFile(ctx, "saved_chords.txt");
			saved_chords = new JSONObject(txt);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	
	public static void firstTime_load_saved_chords(Context ctx) {
		String txt;

		txt = TextFileReader.readSavedChords(ctx);
		try {
			saved_chords = new JSONObject(txt);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	
	/**
	 * Looks up the position of id and overwrites that slot. The id must exist, since a missing one
	 * yields position -1.
	 */
	public static void replaceElemById(JSONArray jarray, int id,
			JSONObject newObj) {
		replaceElemByPos(jarray, findPosById(jarray, id), newObj);
	}

	
	
	/**
	 * Overwrites in place through JSONArray.put(index, value). The array object stays the same, so
	 * references callers hold still see the change, and an index equal to the length appends.
	 */
	public static void replaceElemByPos(JSONArray jarray, int pos,
			JSONObject newObj) {
		try {
			jarray.put(pos, newObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Returns the next free id in one array: Numpi.max of all ids plus one, or 0 for an empty
	 * array. With ids 0, 3 and 1 it returns 4. Ids are unique only within their array, and links
	 * are resolved within the array that holds both objects.
	 */
	private static int nextId(JSONArray jarray) {
		int N = jarray.length();
		int[] ids;
		int maxid;
		JSONObject jobj;
		
		if (N == 0)
			return 0;

		else {
			// An entry that cannot be read keeps 0 in ids, and one without "id" contributes -1
			// through get_id.
			ids = new int[N];
			for (int nn=0; nn<N; nn++) {
				try {
					jobj = jarray.getJSONObject(nn);
					ids[nn] = get_id(jobj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			maxid = Numpi.max(ids);
		}
		
		return maxid+1;
	}
	
	
	
	/**
	 * Builds an unlinked section for the current song's meter: a fresh section id, 16 bars, type
	 * UNKNOWN, one Cmaj chord lasting one bar, and six empty unlocked track loops. The section is
	 * returned, not added; callers place it with add_section or insert_section.
	 */
	public static JSONObject create_newSection() {
		int id;
		int nbars;
		SectionType type;
		JSONObject chordLoop;
		JSONArray trackLoops;
		
		// massima posizione attuale della matrice
		// e aggiunta di trackLoops
		id = nextId(get_song_sections());
		nbars = INIT_SECTION_NBARS;
		type = SectionType.UNKNOWN;
		chordLoop = create_chordLoop();
		trackLoops = create_trackLoops();
		
		return make_section(id, nbars, type, chordLoop, trackLoops);
	}

	
	
	/**
	 * Builds a one-chord loop whose only chord lasts barTicks(). It reads the current song's
	 * tempo, so song must be set; for a 3/4 song the chord lasts 288 ticks.
	 */
	public static JSONObject create_chordLoop() {
		JSONArray chords;
		JSONObject out = new JSONObject();
		
		try {
			chords = new JSONArray();
			chords.put(make_chord(INIT_CHORDLOOP_CHORD, barTicks()));
			out.put(CHORDS, chords);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return out;
	}

	
	
	/**
	 * Builds six track loops with ids 0 to 5, equal to their positions, each unlocked, with loop
	 * disabled and no patterns. The count matches the six-track scans in
	 * sectionContainsAtLeastOneMasterLoop and sectionContainsOnlyLockedLoops.
	 */
	public static JSONArray create_trackLoops() {
		JSONArray jarray;
		int N;
		
		jarray = new JSONArray();
		N = 6;
		for (int nn=0; nn<N; nn++)
			jarray.put(make_trackLoop(nn, false, new JSONArray()));
		
		return jarray;
	}
	

	
	/**
	 * Builds one track info per track, taking the program from INIT_MIDI_PROGRAM by position and
	 * volume 100. Track 0 gets program -1 and the others the listed numbers.
	 */
	public static JSONArray create_tracksInfos() {
		JSONArray jarray;
		int N;
		
		jarray = new JSONArray();
		N = 6;
		for (int nn=0; nn<N; nn++)
			jarray.put(make_trackInfo(INIT_MIDI_PROGRAM[nn], INIT_VOLUME));
		
		return jarray;
	}

	
	
	/**
	 * Builds a new empty pattern starting at section bar sectionBarPos, with an id fresh within
	 * this track loop's patterns. It has no bars until some are added.
	 */
	public static JSONObject create_newPattern(int sectionPos, int trackPos, int sectionBarPos) {
		int id;
		JSONArray bars;
		
		id = nextId(get_patterns(sectionPos, trackPos));
		bars = new JSONArray();
		
		return make_pattern(id, sectionBarPos, bars);
	}

	
	
	/**
	 * Builds a locked pattern linked to the id of the pattern at masterPatternPos, taken as given.
	 * If that pattern is itself locked, the new one extends a chain, which get_final_link still
	 * follows.
	 */
	public static JSONObject create_newLockePattern(int sectionPos, int trackPos,
			int sectionBarPos, int masterPatternPos) {
		int id;
		JSONObject masterPattern;
		
		masterPattern = get_pattern(sectionPos, trackPos, masterPatternPos);
		id = nextId(get_patterns(sectionPos, trackPos));
		
		return make_lockedPattern(id, sectionBarPos, masterPattern);
	}
	
	
	
	/**
	 * Builds a locked pattern linked to master's id as given, with an id fresh within the stored
	 * track loop's patterns.
	 */
	public static JSONObject create_newLockedPattern(int sectionPos, int trackPos,
			int barPos, JSONObject master) {
		int id;
		
		id = nextId(get_patterns(sectionPos, trackPos));
		
		return make_lockedPattern(id, barPos, master);
	}



	/**
	 * Unlike the overloads above, this one follows linkedTo to the final master first, so the new
	 * pattern links directly to an unlocked pattern. isDependent and givePatternNames look only
	 * one link deep, so a direct link lets them reach the master.
	 */
	public static JSONObject create_newLockedPattern(int sectionPos,
			int trackPos, int barPos, int linkedTo) {
		int id;
		JSONArray patterns;
		int finalLink;
		
		patterns = get_patterns(sectionPos, trackPos);
		id = nextId(patterns);
		finalLink = get_final_link(patterns, linkedTo);
		
		return make_lockedPattern(id, barPos, finalLink);
	}
	


	/**
	 * Follows "lnk" from object to object in jarray, starting at id firstLink, until it reaches an
	 * unlocked object, and returns that object's id. With A id 2 unlocked, B id 5 linked to 2 and
	 * C id 7 linked to 5, starting at 7 gives 2. The loop ends only at an unlocked object, so the
	 * ids must exist and must not form a cycle.
	 */
	static int get_final_link(JSONArray jarray, int firstLink) {
		int link;
		JSONObject jobj;
		
		link = firstLink;
		while (true) {
			jobj = findReallyById(jarray, link);
			if (isLocked(jobj))
				link = get_link(jobj);
			else
				break;
		}
		return link;
	}

	
	/**
	 * Builds a chord with an empty name and zero ticks. It adds nothing to a loop's length until
	 * set_chordTicks gives it one.
	 */
	public static JSONObject create_newChord(int sectionPos) {
		String name = "";
		int ticks = 0;
		
		return make_chord(name, ticks);
	}
	
	
	
	/**
	 * Builds a new bar with an id fresh within the pattern's stored bars, plus empty notes and
	 * transformation lists. The bar is returned, not added.
	 */
	public static JSONObject create_newBar(int sectionPos, int trackPos, int patternPos) {
		int id;
		JSONArray notes;
		JSONArray txs;
		
		id = nextId(get_bars(sectionPos, trackPos, patternPos));
		notes = new JSONArray();
		txs = new JSONArray();
		
		return make_bar(id, notes, txs);
	}
	
	
	
	public static JSONObject create_newBar(int sectionPos, int trackPos, JSONObject pattern) {
		int id;
		JSONArray notes;
		JSONArray txs;
		
		id = nextId(get_pattern_bars(pattern));
		notes = new JSONArray();
		txs = new JSONArray();
		
		return make_bar(id, notes, txs);
	}

	
	/**
	 * Builds a new note whose id is fresh within the bar's notes; start and ticks are tick values,
	 * and interval is stored as given.
	 */
	public static JSONObject create_newNote(int sectionPos, int trackPos,
			int patternPos, int barPos, int start, int ticks, String interval) {
		int id;
		
		id = nextId(get_notes(sectionPos, trackPos, patternPos, barPos));
		return make_note(id, start, ticks, interval);
	}

	
	public static JSONObject create_newNote(JSONObject bar, int start, int ticks, String interval) {
		int id;
		
		id = nextId(get_bar_notes(bar));
		return make_note(id, start, ticks, interval);
	}

	
	/**
	 * Names the chord heard at each 24-tick step across one bar, starting sectionTime ticks into
	 * the section and wrapping around the loop. In 4/4 a bar has 384 ticks, giving 16 names. With
	 * Cmaj 192 and G 192 the loop is 384 ticks, so at sectionTime 0 steps 0 to 7 give Cmaj and
	 * steps 8 to 15 give G. chordsVal is the modulo divisor, so the loop must have positive total
	 * ticks.
	 */
	public static String[] getChordNames(JSONArray chords, int sectionTime) {
		String[] chordNames;

		int chordsVal;
		int barTicks = barTicks();
		final int CHORD_DENS = 24;
		
		chordNames = new String[barTicks/CHORD_DENS];
		chordsVal = get_chords_ticks(chords);
		for (int nn=0; nn<chordNames.length; nn++) {
			chordNames[nn] = JSONGateway.chordNameAtTicks(chords, (nn*CHORD_DENS+sectionTime)%chordsVal);
		}
		return chordNames;
	}
	
	
	
	/**
	 * create_song uses this because barTicks() reads the song still being built. The one-bar
	 * length comes from the given meter instead: 3/4 gives 3*384/4 = 288 ticks.
	 */
	private static JSONObject create_chordLoop_forNewSong(int tempoNum, int tempoDen) {
		JSONObject chordLoop;
		JSONArray chords;
		
		chordLoop = new JSONObject();
		chords = new JSONArray();
		chords.put(make_chord(INIT_CHORDLOOP_CHORD, tempoNum*PPUN/tempoDen));
		try {
			chordLoop.put(CHORDS, chords);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return chordLoop;
	}
	
	

	/**
	 * Replaces song with a new document: one VERSE section with id 0 and 16 bars, a one-bar Cmaj
	 * chord loop, six empty track loops, six track infos, metronome 100 and version 1. Nothing is
	 * written to storage here.
	 */
	public static void create_song(String title, int tempoNum, int tempoDen) {
		JSONArray sections;
		JSONObject chordLoop;
		JSONObject section;
		JSONArray newTrackLoops;
		JSONArray tracksInfos;
		
		sections = new JSONArray();
		chordLoop = create_chordLoop_forNewSong(tempoNum, tempoDen);
		newTrackLoops = create_trackLoops();
		section = JSONGateway.make_section(0, INIT_SECTION_NBARS, SectionType.VERSE, chordLoop, newTrackLoops);
		sections.put(section);
		tracksInfos = create_tracksInfos();
		song = make_song(title, tempoNum, tempoDen, INIT_METRONOMO, sections, tracksInfos, CURRENT_VERSION);
	}
	


	public static JSONObject make_song(String title, int tempoNum, int tempoDen,
			int metronomo, JSONArray sections, JSONArray tracksInfos, int version) {
		JSONObject out = new JSONObject();
		try {
			out.put(TITLE, title);
			out.put(TEMPO_NUM, tempoNum);
			out.put(TEMPO_DEN, tempoDen);
			out.put(METRONOMO, metronomo);
			out.put(SECTIONS, sections);
			out.put(TRACKS_INFOS, tracksInfos);
			out.put(VERSION, version);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}


	
	/**
	 * The section type is stored as its Statics.typeStr string. The section holds its own chord
	 * loop and track loops and no "lnk", so it is unlocked.
	 */
	public static JSONObject make_section(int id, int nbars, SectionType type,
			JSONObject chordLoop, JSONArray trackLoops) {
		String valueStr;
		JSONObject out = new JSONObject();
		try {
			out.put(ID, id);
			out.put(NBARS, nbars);
			valueStr = Statics.typeStr.get(type);
			out.put(TYPE, valueStr);
			out.put(CHORD_LOOP, chordLoop);
			out.put(TRACK_LOOPS, trackLoops);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}



	public static JSONObject make_chord(String name, int ticks) {
		JSONObject out = new JSONObject();
		try {
			out.put(CHORD_NAME, name);
			out.put(CHORD_TICKS, ticks);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}



	public static JSONObject make_trackLoop(int id, boolean loopEnabled, JSONArray patterns) {
		JSONObject out = new JSONObject();
		try {
			out.put(ID, id);
			out.put(LOOP_ENABLED, loopEnabled);
			out.put(PATTERNS, patterns);
		} catch (JSONException e) {
			e.printStackTrace();
			out = null;
		}
		return out;
	}



	public static JSONObject make_pattern(int id, int barPos, JSONArray bars) {
		JSONObject out = new JSONObject();
		try {
			out.put(ID, id);
			out.put(BAR_POS, barPos);
			out.put(BARS, bars);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}



	/**
	 * A locked pattern carries only its own id, its bar position and the master's id under "lnk",
	 * with no "bs". Its bars are read from the master through get_final, and the overload below
	 * takes the link id directly.
	 */
	public static JSONObject make_lockedPattern(int id, int barPos, JSONObject master) {
		JSONObject out = new JSONObject();
		try {
			out.put(ID, id);
			out.put(BAR_POS, barPos);
			out.put(LINKED_TO, get_id(master));
		} catch (JSONException e) {
			e.printStackTrace();
			out = null;
		}
		return out;
	}
	
	

	public static JSONObject make_lockedPattern(int id, int barPos,
			int lockedTo) {
		JSONObject out = new JSONObject();
		try {
			out.put(ID, id);
			out.put(BAR_POS, barPos);
			out.put(LINKED_TO, lockedTo);
		} catch (JSONException e) {
			e.printStackTrace();
			out = null;
		}
		return out;
	}
	

	
	/**
	 * A bar has its own id, a notes array and a transformations array under "xs". It has no "lnk",
	 * so it is unlocked.
	 */
	public static JSONObject make_bar(int id, JSONArray notes, JSONArray txs) {
		JSONObject out = new JSONObject();
		try {
			out.put(ID, id);
			out.put(NOTES, notes);
			out.put(TXS, txs);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}



	public static JSONObject make_note(int id, int start, int ticks, String interval) {
		JSONObject out = new JSONObject();
		try {
			out.put(ID, id);
			out.put(NOTE_START, start);
			out.put(NOTE_TICKS, ticks);
			out.put(NOTE_INTERVAL, interval);
		} catch (JSONException e) {
			e.printStackTrace();
			out = null;
		}
		return out;
	}


	
	/**
	 * A transformation of type "xmv" records a chord's start tick under "os" and a move under
	 * "mv"; txTypeChordMove recognizes it by that type.
	 */
	public static JSONObject make_chordMoveTx(int oriStart, int move) {
		JSONObject out = new JSONObject();
		try {
			out.put(TYPE, TX_TYPE_CHORD_MOVE);
			out.put(CHORD_ORI_START, oriStart);
			out.put(CHORD_MOVE, move);
		} catch (JSONException e) {
			e.printStackTrace();
			out = null;
		}
		
		return out;
	}
	
	
	
	public static JSONObject make_trackInfo(int program, int volume) {
		JSONObject out = new JSONObject();
		try {
			out.put(MIDI_PROGRAM, program);
			out.put(VOLUME, volume);
		} catch (JSONException e) {
			e.printStackTrace();
			out = null;
		}
		
		return out;
	}
	
	/**
	 * Returns the "id" value, or -1 after printing when there is none. Linked copies from
	 * make_linkedCopy have no id and read as -1.
	 */
	public static int get_id(JSONObject jobj) {
		int out = -1;
		try {
			out = jobj.getInt(ID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}
	
	
	
	/**
	 * Returns the object at pos or, when that object is locked, the unlocked master at the end of
	 * its link chain, looked up in the same array. Unlocked objects come back unchanged.
	 */
	public static JSONObject get_final(JSONArray jarray, int pos) {
		JSONObject jobj;
		
		jobj = findByPos(jarray, pos);
		if (isLocked(jobj))
			jobj = findReallyById(jarray, get_final_link(jarray, get_link(jobj)));
		
		return jobj;
	}
	
	
	
	/**
	 * Returns the position of the final master of an object, which is expected to be locked.
	 */
	public static int findPosOfMaster(JSONArray jarray, JSONObject jobj) {
		return findPosById(jarray, get_final_link(jarray, get_link(jobj)));
	}

	
	
	/**
	 * Position form of get_final: returns pos itself for an unlocked object, otherwise the
	 * position of the end of its link chain.
	 */
	public static int findPosOfMaster(JSONArray jarray, int pos) {
		JSONObject jobj;
		int out;
		
		jobj = findByPos(jarray, pos);
		if (isLocked(jobj))
			out = findPosById(jarray, get_final_link(jarray, get_link(jobj)));
		else
			out = pos;
		
		return out;
	}

	
	
	/**
	 * Object-based get_final: resolves the given object's link within the array passed as within,
	 * so the object's position need not be known.
	 */
	private static JSONObject get_final(JSONObject of, JSONArray within) {
		return isLocked(of)
				?findReallyById(within, get_final_link(within, get_link(of)))
				:of;
	}
	
	
	
	public static String get_type(JSONObject jobj) {
		String out = null;
		try {
			out = jobj.getString(TYPE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}

	
	
	public static String get_name(JSONObject jobj) {
		String out = null;
		try {
			out = jobj.getString(NAME);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}

	
	
	/**
	 * Returns the "lnk" id, or -1 after printing when the object is not locked.
	 */
	public static int get_link(JSONObject jobj) {
		int out = -1;
		try {
			out = jobj.getInt(LINKED_TO);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}

	
	
	public static String get_song_title() {
		String out = null;
		try {
			out = song.getString(TITLE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}

	
	
	public static int get_tempo_num() {
		int out = -1;
		try {
			out = song.getInt(TEMPO_NUM);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}
	
	/**
	 * Reads the meter from a preset instead of the song, so presets saved in another meter can be
	 * measured with barTicks(preset).
	 */
	public static int get_tempo_num(JSONObject preset) {
		int out = -1;
		try {
			out = preset.getInt(TEMPO_NUM);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}


	
	public static int get_tempo_den() {
		int out = -1;
		try {
			out = song.getInt(TEMPO_DEN);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}
	

	public static int get_tempo_den(JSONObject preset) {
		int out = -1;
		try {
			out = preset.getInt(TEMPO_DEN);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}


	
	public static int get_song_metronomo() {
		int out = -1;
		
		try {
			out = song.getInt(METRONOMO);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}

	

	public static JSONArray get_song_sections() {
		JSONArray out = null;
		try {
			out = song.getJSONArray(SECTIONS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}


	
	public static JSONObject get_section(int sectionPos) {
		JSONArray jarray;
		
		jarray = get_song_sections();
		return findByPos(jarray, sectionPos);
	}

	

	/**
	 * Returns the section at sectionPos or, when it is locked, its final master; the get_final_*
	 * chain below starts here.
	 */
	public static JSONObject get_final_section(int sectionPos) {
		return get_final(get_song_sections(), sectionPos);
	}
	

	
	/**
	 * Returns the patterns of the track loop at trackPos in the final section. The track loop
	 * itself is taken as stored, with no link lookup of its own.
	 */
	public static JSONArray get_final_patterns(int sectionPos, int trackPos) {
		return get_patterns(get_final_section(sectionPos), trackPos);
	}
	

	
	/**
	 * Resolves two levels: the section link first, then the pattern link within that section's
	 * patterns.
	 */
	public static JSONObject get_final_pattern(int sectionPos, int trackPos, int patternPos) {
		return get_final(get_final_patterns(sectionPos, trackPos), patternPos);
	}



	/**
	 * Reads the bar position from the pattern at patternPos itself, not from its master. A locked
	 * pattern keeps its own placement while borrowing the master's bars.
	 */
	public static int get_pattern_barPos(int sectionPos, int trackPos, int patternPos) {
		return get_pattern_barPos(
				findByPos(get_final_patterns(sectionPos, trackPos), patternPos));
	}
	
	/**
	 * Counts the pattern's bars on its master when it is locked, since a locked pattern stores no
	 * bars.
	 */
	public static int get_final_pattern_nBars(int sectionPos, int trackPos, int patternPos) {
		return get_pattern_nBars(
				get_final(get_final_patterns(sectionPos, trackPos),	patternPos));
	}
	
	
	
	public static int get_final_pattern_nBars(int sectionPos, int trackPos, JSONObject pattern) {
		return get_pattern_nBars(
				get_final(pattern, get_final_patterns(sectionPos, trackPos)));
	}

	
	
	public static int get_final_pattern_nBars(JSONObject pattern, JSONArray patterns) {
		return get_pattern_nBars(
				get_final(pattern, patterns));
	}


	
	/**
	 * Returns the bars of the final pattern of the final section, the bars actually used at this
	 * position.
	 */
	public static JSONArray get_final_bars(int sectionPos, int trackPos, int patternPos) {
		return get_pattern_bars(get_final_pattern(sectionPos, trackPos, patternPos));
	}
	

	
	/**
	 * Adds a third level: the bar at barPos, or its master within the same bars array when the bar
	 * is locked.
	 */
	public static JSONObject get_final_bar(int sectionPos, int trackPos,
			int patternPos, int barPos) {
		return get_final(get_final_bars(sectionPos, trackPos, patternPos), barPos);
	}



	public static int get_pattern_barPos(JSONObject pattern) {
		int out = -1;
		try {
			out = pattern.getInt(BAR_POS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}



	/**
	 * Returns the chord loop of the section at sectionPos as stored, with no link lookup.
	 */
	public static JSONObject get_chordLoop(int sectionPos) {
		JSONObject jobj;
		JSONObject out = null;
		
		jobj = get_section(sectionPos);
		try {
			out = jobj.getJSONObject(CHORD_LOOP);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}
	
	
	
	public static JSONArray get_chords(int sectionPos) {
		JSONObject jobj;
		JSONArray out = null;
		
		jobj = get_chordLoop(sectionPos);
		try {
			out = jobj.getJSONArray(CHORDS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}



	public static JSONArray get_section_chords(JSONObject section) {
		return get_chords(get_section_chordLoop(section));
	}

	
	
	/**
	 * Returns the same chords as get_final_chords, reached through the final section.
	 */
	public static JSONArray get_final_section_chords(int sectionPos) {
		JSONObject jobj;
		JSONArray out = null;
		
		jobj = get_final_section(sectionPos);
		jobj = get_section_chordLoop(jobj);
		try {
			out = jobj.getJSONArray(CHORDS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}



	public static JSONArray get_final_chords(int sectionPos) {
		return get_chords(get_section_chordLoop(get_final_section(sectionPos)));
	}
	
	public static JSONArray get_chords(JSONObject chordLoop) {
		JSONArray out = null;
		
		try {
			out = chordLoop.getJSONArray(CHORDS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}
	
	
	
	
	
	/**
	 * Returns the track loops of the stored section at sectionPos. Unlike
	 * get_final_section_trackLoop, it follows no link.
	 */
	public static JSONArray get_trackLoops(int sectionPos) {
		JSONObject jobj;
		JSONArray out = null;
		
		jobj = get_section(sectionPos);
		try {
			out = jobj.getJSONArray(TRACK_LOOPS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}

	
	
	public static JSONObject get_trackLoop(int sectionPos, int trackPos) {
		JSONArray jarray;
		JSONObject out = null;
		
		jarray = get_trackLoops(sectionPos);
		try {
			out = jarray.getJSONObject(trackPos);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}


	
	public static JSONObject get_final_section_trackLoop(int sectionPos, int trackPos) {
		return get_section_trackLoop(get_final_section(sectionPos), trackPos);
	}


	public static JSONArray get_trackLoop_patterns(JSONObject trackLoop) {
		JSONArray out = null;
		
		try {
			out = trackLoop.getJSONArray(PATTERNS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}
	

	
	public static boolean get_trackLoop_loopEnabled(JSONObject trackLoop) {
		boolean out = false;
		
		try {
			out = trackLoop.getBoolean(LOOP_ENABLED);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}

	
	
	/**
	 * Reads "le" from the final section's track loop, so a locked section reports its master's
	 * value.
	 */
	public static boolean get_trackLoop_loopEnabled(int sectionPos, int trackPos) {
		JSONObject trackLoop;

		trackLoop = get_final_section_trackLoop(sectionPos, trackPos);
		return get_trackLoop_loopEnabled(trackLoop);
	}


	
	public static JSONArray get_patterns(JSONObject seq) {
		JSONArray out = null;
		try {
			out = seq.getJSONArray(PATTERNS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}
	


	public static JSONArray get_patterns(JSONObject section, int trackPos) {
		JSONObject seq;
		
		seq = get_section_trackLoop(section, trackPos);
		return get_patterns(seq);
	}
	
	/**
	 * Returns the patterns of the track loop at trackPos in the section as stored; the insert,
	 * add, remove and create methods work on this array.
	 */
	public static JSONArray get_patterns(int sectionPos, int trackPos) {
		JSONObject seq;
		
		seq = get_trackLoop(sectionPos, trackPos);
		return get_patterns(seq);
	}


	
	public static JSONObject get_pattern(int sectionPos, int trackPos, int patternPos) {
		JSONArray jarray;
		
		jarray = get_patterns(sectionPos, trackPos);
		return findByPos(jarray, patternPos);
	}
	
	
	
	public static JSONObject get_chord(int sectionPos, int chordPos) {
		JSONArray jarray;
		
		jarray = get_chords(sectionPos);
		return findByPos(jarray, chordPos);
	}

	
	
	/**
	 * Returns the bars of the stored pattern at patternPos. A locked pattern has no "bs", so the
	 * exception is printed and null returned; get_final_bars reads the master's bars instead.
	 */
	public static JSONArray get_bars(int sectionPos, int trackPos, int patternPos) {
		JSONArray out = null;
		JSONObject jobj;
		
		jobj = get_pattern(sectionPos, trackPos, patternPos);
		try {
			out = jobj.getJSONArray(BARS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}



	public static JSONArray get_notes(int sectionPos, int trackPos,
			int patternPos, int barPos) {
		JSONArray out = null;
		JSONObject jobj;
		
		jobj = get_bar(sectionPos, trackPos, patternPos, barPos);
		try {
			out = jobj.getJSONArray(NOTES);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}
	
	
	/**
	 * Finds the note by id, not by position, among the bar's notes.
	 */
	public static JSONObject get_note(int sectionPos, int trackPos,
			int patternPos, int barPos, int noteId) {
		JSONObject jobj;
		JSONObject out = null;
		JSONArray notes;
		
		jobj = get_bar(sectionPos, trackPos, patternPos, barPos);
		try {
			notes = jobj.getJSONArray(NOTES);
			out = findReallyById(notes, noteId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}
	
	
	public static JSONObject get_note(JSONObject bar, int noteId) {
		JSONObject out = null;
		JSONArray notes;
		
		try {
			notes = bar.getJSONArray(NOTES);
			out = findReallyById(notes, noteId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}


	
	/**
	 * Returns the transformations ("xs") of the bar located through stored positions.
	 */
	public static JSONArray get_txs(int sectionPos, int trackPos,
			int patternPos, int barPos) {
		JSONArray out = null;
		JSONObject jobj;

		jobj = get_bar(sectionPos, trackPos, patternPos, barPos);
		try {
			out = jobj.getJSONArray(TXS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}


	
	
	
	
	public static JSONObject get_bar(int sectionPos, int trackPos,
			int patternPos, int barPos) {
		JSONArray jarray;
		
		jarray = get_bars(sectionPos, trackPos, patternPos);
		return findByPos(jarray, barPos);
	}
	
	
	
	/**
	 * Returns 0 when "nb" is absent.
	 */
	public static int get_nBars(JSONObject section) {
		int out = 0;
		
		try {
			out = section.getInt(NBARS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}
	
	
	
	public static int get_section_nBars(int sectionPos) {
		return get_nBars(get_final_section(sectionPos));
	}

	
	
	/**
	 * Returns the section's length in ticks, or 0 for a non-positive bar count; 16 bars of 4/4
	 * give 16*384 = 6144.
	 */
	public static int get_section_ticks(JSONObject section) {
		int nBars = get_nBars(section);
		if (nBars > 0)
			return nBars*barTicks();
		else
			return 0;
	}

	
	
	public static String get_section_type(JSONObject section) {
		String out = null;
		try {
			out = section.getString(TYPE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}

	

	public static JSONArray get_section_trackLoops(JSONObject jobj) {
		JSONArray out = null;
		try {
			out = jobj.getJSONArray(TRACK_LOOPS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}



	/**
	 * Returns the track loop at trackPos of the given section object, or null when that position
	 * is out of range.
	 */
	public static JSONObject get_section_trackLoop(JSONObject jobj, int trackPos) {
		JSONArray loops;

		loops = get_section_trackLoops(jobj);
		return findByPos(loops, trackPos);
	}
	
	

	public static JSONObject get_section_chordLoop(JSONObject jobj) {
		JSONObject out = null;
		try {
			out = jobj.getJSONObject(CHORD_LOOP);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}
	

	
	public static String get_chord_name(JSONObject jobj) {
		String out = null;
		try {
			out = jobj.getString(CHORD_NAME);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}

	
	
	public static int get_chord_ticks(JSONObject jobj) {
		int out = 0;
		try {
			out = jobj.getInt(CHORD_TICKS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}


	
	public static int get_chord_move(JSONObject jobj) {
		int out = 0;
		try {
			out = jobj.getInt(CHORD_MOVE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}

	
	public static JSONArray get_pattern_bars(JSONObject pattern) {
		JSONArray out = null;

		try {
			out = pattern.getJSONArray(BARS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}



	public static JSONArray get_bar_notes(JSONObject bar) {
		JSONArray out = null;

		try {
			out = bar.getJSONArray(NOTES);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}
	
	
	
	/**
	 * Replaces the bar's notes with a new empty array and returns that array, so the caller can
	 * fill it directly.
	 */
	public static JSONArray clear_bar_notes(JSONObject bar) {
		JSONArray notes;

		notes = new JSONArray();
		set_notes(bar, notes);
		return notes;
	}



	public static int get_note_start(JSONObject note) {
		int out = -1;

		try {
			out = note.getInt(NOTE_START);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}

	
	
	public static int get_note_ticks(JSONObject note) {
		int out = -1;

		try {
			out = note.getInt(NOTE_TICKS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}



	public static String get_note_interval(JSONObject note) {
		String out = null;

		try {
			out = note.getString(NOTE_INTERVAL);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}



	public static String get_note_name(JSONObject note) {
		String out = null;

		try {
			out = note.getString(NAME);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}



	/**
	 * Returns PRE_LEGATO or POST_LEGATO when set, or -1 when the note has no "lg".
	 */
	public static int get_note_legato(JSONObject note) {
		if (note.has(LEGATO)) {
			try {
				return note.getInt(LEGATO);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	
	
	public static int get_tx_oriStart(JSONObject tx) {
		int out = -1;

		try {
			out = tx.getInt(CHORD_ORI_START);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}
	

	
	public static int get_tx_move(JSONObject tx) {
		int out = 0;

		try {
			out = tx.getInt(CHORD_MOVE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}

	
	
	public static JSONArray get_bar_txs(JSONObject bar) {
		JSONArray out = null;

		try {
			out = bar.getJSONArray(TXS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}
	
	
	
	public static JSONArray get_tracksInfos() {
		JSONArray out = null;

		try {
			out = song.getJSONArray(TRACKS_INFOS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}
	
	
	
	/**
	 * Returns the track info at trackPos from the song-level "ti" array, or null when out of
	 * range.
	 */
	public static JSONObject get_trackInfo(int trackPos) {
		JSONArray tracksInfos;
		
		tracksInfos = get_tracksInfos();
		return findByPos(tracksInfos, trackPos);
	}

	
	
	/**
	 * Returns 0 when the track info has no "vo".
	 */
	public static int get_trackinfo_volume(int trackPos) {
		int out = 0;
		JSONObject object = get_trackInfo(trackPos);
		try {
			out = object.getInt(VOLUME);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}



	public static int get_trackinfo_program(int trackPos) {
		int out = 0;
		JSONObject object = get_trackInfo(trackPos);
		try {
			out = object.getInt(MIDI_PROGRAM);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}



	/**
	 * Removes the first object with the given id. The id must be present, since a missing one
	 * gives position -1.
	 */
	public static void removeElemById(JSONArray jarray, int id, JSONObject parent, String pairname) {
		int pos;
		
		pos = findPosById(jarray, id);
		removeElemByPos(jarray, pos, parent, pairname);
	}


	
	/**
	 * Copies the array into a list, removes pos, and stores the rebuilt array under pairname in
	 * parent, which must be the object holding jarray under that key. The parent then holds a
	 * different array object, so arrays fetched before the call should be fetched again.
	 */
	public static void removeElemByPos(JSONArray jarray, int pos, JSONObject parent, String pairname) {
		ArrayList<JSONObject> list = UtilsConversions.jarray_2_arraylist(jarray);
		list.remove(pos);
		JSONArray array = UtilsConversions.arraylist_2_jarray(list);
		try {
			parent.put(pairname, array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Removes a section without touching other sections. sectionContainsAtLeastOneMasterLoop
	 * reports whether other sections link to it.
	 */
	public static void remove_section(int sectionPos) {
		removeElemByPos(get_song_sections(), sectionPos, song, SECTIONS);
	}
	

	
	public static void remove_pattern_preset(int presetPos) {
		removeElemByPos(get_patterns_presets(), presetPos, saved_bars, PRESETS);
	}



	public static void remove_chords_preset(int presetPos) {
		removeElemByPos(get_chords_presets(), presetPos, saved_chords, PRESETS);
	}

	
	
	/**
	 * Removes the pattern from the stored section's track loop; patternHasDependents reports
	 * whether other patterns link to it.
	 */
	public static void remove_pattern(int sectionPos, int trackPos, int patternPos) {
		removeElemByPos(get_patterns(sectionPos, trackPos), patternPos, get_trackLoop(sectionPos, trackPos), PATTERNS);
	}

	
	
	public static void remove_pattern_by_id(int sectionPos, int trackPos, int patternId) {
		removeElemById(get_patterns(sectionPos, trackPos), patternId, get_trackLoop(sectionPos, trackPos), PATTERNS);
	}

	
	
	public static void remove_chord(int sectionPos, int chordPos) {
		removeElemByPos(get_chords(sectionPos), chordPos, get_chordLoop(sectionPos), CHORDS);
	}

	
	
	public static void remove_bar(int sectionPos, int trackPos,
			int patternPos, int barPos) {
		removeElemByPos(get_bars(sectionPos, trackPos, patternPos), barPos, get_pattern(sectionPos, trackPos, patternPos), BARS);
	}

	
	
	public static void remove_bar(int sectionPos, JSONObject pattern, int barPos) {
		removeElemByPos(get_pattern_bars(pattern), barPos, pattern, BARS);
	}

	
	
	public static void remove_note_by_id(int sectionPos, int trackPos,
			int patternPos, int barPos, int noteId) {
		JSONArray notes = get_notes(sectionPos, trackPos, patternPos, barPos);
		removeElemById(notes, noteId, get_bar(sectionPos, trackPos, patternPos, barPos), NOTES);
	}
	
	
	public static void remove_note_by_id(JSONObject bar, int noteId) {
		JSONArray notes = get_bar_notes(bar);
		removeElemById(notes, noteId, bar, NOTES);
	}



	public static void add_field(String fieldname, int value) {
		try {
			song.put(fieldname, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}



	public static void add_section(JSONObject section) {
		// Appends to the existing sections array in place.
		get_song_sections().put(section);
	}



	public static void add_pattern(int sectionPos, int trackPos,
			JSONObject pattern) {
		get_patterns(sectionPos, trackPos).put(pattern);
	}

	
	public static void add_chord(int sectionPos, JSONObject chord) {
		get_chords(sectionPos).put(chord);
	}

	
	/**
	 * Appends Json.deepCopy of each new chord after the existing ones, then stores the same array
	 * back in the chord loop.
	 */
	public static void add_chords(int sectionPos, JSONArray newChords) {
		JSONArray chords;
		int N;
		JSONObject chord;

		chords = get_chords(sectionPos);
		N = newChords.length();
		for (int nn=0; nn<N; nn++) {
			chord = findByPos(newChords, nn);
			chords.put(Json.deepCopy(chord));
		}
		set_chords(sectionPos, chords);
	}

	
	public static void add_bar(JSONObject pattern, JSONObject bar) {
		get_pattern_bars(pattern).put(bar);
	}

	
	/**
	 * Appends the bar objects from newBars as they are, with no Json.deepCopy.
	 */
	public static void add_bars(JSONObject pattern, JSONArray newBars) {
		JSONArray bars;
		
		bars = get_pattern_bars(pattern);
		for (int nn=0; nn<newBars.length(); nn++)
			bars.put(findByPos(newBars, nn));
	}
	
	
	public static void add_bars(int sectionPos, int trackPos, int patternPos,
			JSONArray newBars) {
		add_bars(get_pattern(sectionPos, trackPos, patternPos), newBars);
	}

	
	public static void add_notes(int sectionPos, int trackPos,
			int patternPos, int barPos, JSONObject notes) {
		get_notes(sectionPos, trackPos, patternPos, barPos).put(notes);
	}
	
	
	public static void add_note(JSONObject bar, JSONObject note) {
		get_bar_notes(bar).put(note);
	}
	
	

	public static void add_tx(int sectionPos, int trackPos,
			int patternPos, int barPos, JSONObject tx) {
		get_txs(sectionPos, trackPos, patternPos, barPos).put(tx);
	}
	

	public static void add_tx(JSONArray txs, JSONObject tx) {
		txs.put(tx);
	}
	



	public static void add_patternPreset(JSONObject preset) {
		get_patterns_presets().put(preset);
	}



	public static void add_chordsPreset(JSONObject preset) {
		get_chords_presets().put(preset);
	}
	
	
	
	/**
	 * Appends the preset's chords after the section's existing chords, lengthening the loop by
	 * their total ticks.
	 */
	public static void import_chords_preset(int sectionPos, JSONObject preset) {
		JSONArray chords;

		chords = get_preset_chords(preset);
		add_chords(sectionPos, chords);
	}
	
	

	/**
	 * Writes newChords over the old loop from tick insertTicks. The part before insertTicks comes
	 * from resizeChords, which repeats the loop if needed. Then come newChords, then what remains
	 * of the old loop after insertTicks plus the new chords' length. With old A 384 and B 384, new
	 * X 192 and insertTicks 384, the result is A 384, X 192, B 192, still 768 ticks.
	 */
	public static JSONArray overwriteChords(JSONArray curChords,
			JSONArray newChords, int insertTicks) {
		JSONArray a, c, b, out;

		a = resizeChords(curChords, insertTicks);
		c = maskChordsAtBeginning(curChords, get_chords_ticks(newChords)+insertTicks);
		b = Json.deepCopy(newChords);
		out = a;
		Json.addAll(out, b);
		Json.addAll(out, c);
		return out;
	}
	
	
	/**
	 * Same rebuild as removeElemByPos, but inserting elem before pos; parent then holds a new
	 * array under pairname.
	 */
	private static void insertElemByPos(JSONArray jarray, int pos,
			JSONObject parent, String pairname, JSONObject elem) {
		ArrayList<JSONObject> list = UtilsConversions.jarray_2_arraylist(jarray);
		list.add(pos, elem);
		JSONArray array = UtilsConversions.arraylist_2_jarray(list);
		try {
			parent.put(pairname, array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	
	/**
	 * Appending at the end uses put on the existing array. Any other position goes through
	 * insertElemByPos, which stores a new array in song.
	 */
	public static void insert_section(int sectionPos, JSONObject section) {
		JSONArray jarray;
		int N;
		
		jarray = get_song_sections();
		N= jarray.length();
		if (sectionPos == N)
			add_section(section);
		else
			insertElemByPos(jarray, sectionPos, song, SECTIONS, section);
	}



	/**
	 * Same append-or-rebuild split as insert_section, inside the stored section's track loop.
	 */
	public static void insert_pattern(int sectionPos, int trackPos,
			int patternPos, JSONObject pattern) {

		JSONArray jarray;
		int N;
		
		jarray = get_patterns(sectionPos, trackPos);
		N= jarray.length();
		if (patternPos == N)
			add_pattern(sectionPos, trackPos, pattern);
		else
			insertElemByPos(jarray, patternPos, get_trackLoop(sectionPos, trackPos), PATTERNS, pattern);
	}



	public static void insert_chord(int sectionPos, int chordPos, JSONObject chord) {
		JSONArray jarray;
		int N;
		
		jarray = get_chords(sectionPos);
		N= jarray.length();
		if (chordPos == N)
			add_chord(sectionPos, chord);
		else
			insertElemByPos(jarray, chordPos, get_chordLoop(sectionPos), CHORDS, chord);
	}



	/**
	 * Reads pos1 before overwriting it so that value is not lost. Both positions must hold
	 * objects.
	 */
	private static void swap(JSONArray jarray, int pos1, int pos2) {
		JSONObject tmp;
		
		try {
			tmp = jarray.getJSONObject(pos1);
			jarray.put(pos1, jarray.getJSONObject(pos2));
			jarray.put(pos2, tmp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}



	public static void swap_sections(int pos1, int pos2) {
		JSONArray jarray;
		
		jarray = get_song_sections();
		swap(jarray, pos1, pos2);
	}



	public static void swap_patterns(int sectionPos, int trackPos, int pos1, int pos2) {
	}



	public static void swap_chords(int sectionPos, int pos1, int pos2) {
		JSONArray chords;
		
		chords = get_chords(sectionPos);
		swap(chords, pos1, pos2);
	}



	public static void swap_bars(int sectionPos, int trackPos,
			int patternPos, int pos1, int pos2) {
		JSONArray bars;
		
		bars = get_bars(sectionPos, trackPos, patternPos);
		swap(bars, pos1, pos2);
	}


	
	/**
	 * A linked copy holds only "lnk" with the source's id. It has no "id" of its own, so get_id on
	 * it gives -1.
	 */
	public static JSONObject make_linkedCopy(JSONObject jobj) {
		JSONObject out = new JSONObject();
		try {
			out.put(LINKED_TO, get_id(jobj));
		} catch (JSONException e) {
			e.printStackTrace();
			out = null;
		}
		return out;
	}



	/**
	 * An object is locked when the "lnk" key is present, whatever its value.
	 */
	public static boolean isLocked(JSONObject jobj) {
		return jobj.has(LINKED_TO);
	}



	public static boolean hasLegato(JSONObject note) {
		return note.has(LEGATO);
	}
	
	
	
	public static boolean isPreLegato(JSONObject note) {
		if (note.has(LEGATO)) {
			try {
				return note.getInt(LEGATO) == PRE_LEGATO;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	
	
	public static boolean isPostLegato(JSONObject note) {
		if (note.has(LEGATO)) {
			try {
				return note.getInt(LEGATO) == POST_LEGATO;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}



	/**
	 * Loop patterns are marked by ids at or below -1000000: -1000003 counts, -5 does not.
	 */
	public static boolean isLoop(JSONObject pattern) {
		return get_id(pattern) <= -JSONGateway.BASE_LOOP_PATTERNS;
	}



	public static boolean isThereAnySection() {
		return nSections() > 0;
	}



	/**
	 * True when this section is unlocked and another section refers to its id, as a whole locked
	 * section, through an unlocked section's chord loop link, or through a track loop link of
	 * another unlocked section. A locked section gives false at once.
	 */
	public static boolean sectionContainsAtLeastOneMasterLoop(int sectionPos) {
		JSONArray sections;
		JSONObject section, aSection;
		
		sections = get_song_sections();
		try {
			section = sections.getJSONObject(sectionPos);
			if (!isLocked(section)) {
				int sectionId = get_id(section);
				for (int nn=0; nn<sections.length(); nn++) {
					if (nn != sectionPos) {
						aSection = findByPos(sections, nn);
						if (isLocked(aSection)) {
							if (sectionId == get_link(aSection))
								return true;
						}
						else {
							// get_link returns -1 for a chord loop with no "lnk", so only real
							// links match when section ids are non-negative.
							if (sectionId == get_link(get_chordLoop(nn)))
								return true;
						}
					}
				}
				
				for (int nn=0; nn<sections.length(); nn++) {
					aSection = findByPos(sections, nn);
					if (!isLocked(aSection)) {
						// Checks the six track loops. The nn != sectionPos test sits inside this
						// loop, so the section's own track loops are skipped.
						for (int jj=0; jj<6; jj++) {
							if (nn != sectionPos) {
								if (sectionId == get_link(
										get_trackLoop(nn, jj))) {
									return true;
								}
							}
						}
					}
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}



	/**
	 * True when the pattern is unlocked and another pattern in the same track loop links to it
	 * directly, loop patterns excluded. A locked pattern gives false.
	 */
	public static boolean patternHasDependents(int sectionPos, int trackPos, int patternPos) {
		int id;
		JSONObject pattern, aPattern;
		JSONArray patterns;
		
		pattern = get_pattern(sectionPos, trackPos, patternPos);
		if (!isLocked(pattern)) {
			id = get_id(pattern);
			patterns = get_patterns(sectionPos, trackPos);
			for (int nn=0; nn<patterns.length(); nn++) {
				if (nn != patternPos) {
					aPattern = findByPos(patterns, nn);
					if (isDependent(aPattern, id))
						return true;
				}
			}
		}
		return false;
	}
	
	
	
	/**
	 * Returns the ids, not positions, of the patterns linked directly to masterId, in array order;
	 * isDependent leaves loop patterns out.
	 */
	public static ArrayList<Integer> findDependents(JSONArray patterns, int masterId) {
		ArrayList<Integer> idList;
		JSONObject pattern;

		idList = new ArrayList<Integer>();
		for (int nn=0; nn<patterns.length(); nn++) {
			pattern = findByPos(patterns, nn);
			if (isDependent(pattern, masterId))
				idList.add(get_id(pattern));
		}
		return idList;
	}
	

	
	private static boolean isDependent(JSONObject pattern, int masterId) {
		return isLocked(pattern)
				&& !isLoop(pattern)
				&& get_link(pattern) == masterId;
	}


	
	/**
	 * Returns the section bar positions that show the same bar as the one at sectionBarPos: locked
	 * bars in the same pattern that link to it, and the same offset inside every pattern linked to
	 * this pattern. With the pattern at bar 4 and sectionBarPos 6, the offset is 2, so a dependent
	 * pattern placed at bar 12 adds 14.
	 */
	public static ArrayList<Integer> findDependentBars(int sectionPos,
			int trackPos, int sectionBarPos) {
		ArrayList<Integer> out = new ArrayList<Integer>();
		JSONArray patterns;
		int patternId, barId, barPos, localBarPos;
		int patternPos, patternBarPos;
		JSONObject pattern, dependentPattern, bar;
		ArrayList<Integer> dependentPatterns;
		JSONArray bars;

		patterns = get_patterns(sectionPos, trackPos);

		// pattern e barra alla posizione richiesta
		patternPos = findPatternContainingSectionBarPos(sectionPos, trackPos, sectionBarPos);
		// sectionBarPos must fall inside a pattern; otherwise the position is -1 and no pattern is
		// found.
		pattern = findByPos(patterns, patternPos);

		patternBarPos = get_pattern_barPos(pattern);
		barPos = sectionBarPos - patternBarPos;
		patternId = get_id(pattern);

		bars = get_pattern_bars(pattern);
		bar = findByPos(bars, barPos);
		barId = get_id(bar);


		// barra bloccata
		for (int nn=0; nn<bars.length(); nn++) {
			// Locked bars match by their link to the bar's id; the position reported is the
			// pattern start plus the bar index.
			bar = findByPos(bars, nn);
			if (isLocked(bar)) {
				if (get_link(bar) == barId)
					out.add(patternBarPos+nn);
			}
		}
		
		// pattern bloccato
		dependentPatterns = findDependents(patterns, patternId);

		// A dependent pattern borrows the master's bars, so the same offset from its own start is
		// affected.
		for (int nn=0; nn<dependentPatterns.size(); nn++) {
			dependentPattern = findReallyById(patterns, dependentPatterns.get(nn));
			localBarPos = get_pattern_barPos(dependentPattern) + barPos;
			out.add(localBarPos);
		}
		
		return out;
	}
	

	
	/**
	 * True when the bar is unlocked and another bar in the same pattern links directly to its id.
	 */
	public static boolean barHasDependents(int sectionPos, int trackPos,
			int patternPos, int barPos) {
		int id;
		JSONObject bar, aBar;
		
		bar = get_bar(sectionPos, trackPos, patternPos, barPos);
		if (!isLocked(bar)) {
			id = get_id(bar);

			JSONArray bars = get_bars(sectionPos, trackPos, patternPos);
			for (int nn=0; nn<bars.length(); nn++) {
				if (nn != barPos) {
					aBar = findByPos(bars, nn);
					if (isLocked(aBar)) {
						if (id == get_link(aBar))
							return true;
					}
				}
			}
		}
		return false;
	}



	/**
	 * Same test as barHasDependents, but returns the dependent bar objects themselves in array
	 * order; the result is empty for a locked bar.
	 */
	public static JSONArray getBarDependents(int sectionPos, int trackPos,
			int patternPos, int barPos) {
		int id;
		JSONObject bar, aBar;
		JSONArray out = new JSONArray();
		JSONArray bars;

		bar = get_bar(sectionPos, trackPos, patternPos, barPos);
		if (!isLocked(bar)) {
			id = get_id(bar);

			bars = get_bars(sectionPos, trackPos, patternPos);
			for (int nn=0; nn<bars.length(); nn++) {
				if (nn != barPos) {
					aBar = findByPos(bars, nn);
					if (isLocked(aBar)) {
						if (id == get_link(aBar))
							out.put(aBar);
					}
				}
			}
		}
		return out;
	}


	
	/**
	 * True when the section is locked, or when its chord loop and all six track loops are locked;
	 * false as soon as an unlocked part is found.
	 */
	public static boolean sectionContainsOnlyLockedLoops(int sectionPos) {
		JSONArray sections;
		JSONObject section;
		
		sections = get_song_sections();
		try {
			section = sections.getJSONObject(sectionPos);
			if (isLocked(section))
				return true;
			else {
				if (isLocked(get_chordLoop(sectionPos))) {
					for (int nn=0; nn<6; nn++) {
						if (!isLocked(get_trackLoop(sectionPos, nn)))
							return false;
					}
				}
				else
					return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}

	
	
	public static boolean txTypeChordMove(JSONObject tx) {
		return get_type(tx).equals(TX_TYPE_CHORD_MOVE);
	}

	
	
	public static boolean presetIncludesChords(JSONObject preset) {
		return preset.has(CHORDS);
	}



	/**
	 * True when a bar preset with exactly that name exists.
	 */
	public static boolean savedbars_exists(String presetName) {
		return get_pattern_preset(presetName) != null;
	}

	public static boolean savedchords_exists(String presetName) {
		return get_chords_preset(presetName) != null;
	}

	



	public static int nSections() {
		return get_song_sections().length();
	}



	/**
	 * Counts the patterns of the final section's track loop.
	 */
	public static int nPatterns(int sectionPos, int trackPos) {
		return get_final_patterns(sectionPos, trackPos).length();
	}

	
	
	public static int get_final_section_nChords(int sectionPos) {
		return get_final_section_chords(sectionPos).length();
	}

	
	
	/**
	 * Counts the bars of the pattern at patternPos in the given track loop, measured on its master
	 * when locked.
	 */
	public static int get_final_pattern_nBars(JSONObject trackLoop, int patternPos) {
		JSONObject jobj;
		JSONArray patterns;

		patterns = get_trackLoop_patterns(trackLoop);
		jobj = get_final(patterns, patternPos);
		return get_pattern_nBars(jobj);
	}
	

	
	/**
	 * Counts the bars stored in the pattern. This expects an unlocked pattern, since a locked one
	 * has no "bs".
	 */
	public static int get_pattern_nBars(JSONObject pattern) {
		JSONArray bars;

		bars = get_pattern_bars(pattern);
		return bars.length();
	}

	
	
	/**
	 * Returns the extent of a track loop in bars: the largest barPos plus bar count over its
	 * patterns, with locked patterns measured on their masters. A 4-bar pattern at bar 0 and a
	 * locked copy of it at bar 8 give max(4, 12) = 12; no patterns give 0.
	 */
	public static int get_trackLoop_nBars(JSONObject trackLoop) {
		int out;
		JSONArray patterns;
		int N;
		int[] a;
		int barPos, nBars;
		JSONObject pattern, master;
		
		patterns = get_trackLoop_patterns(trackLoop);
		N = patterns.length();
		if (N == 0)
			out = 0;
		else {
			a = new int[N];
			for (int nn=0; nn<N; nn++) {
				pattern = findByPos(patterns, nn);
				barPos = get_pattern_barPos(pattern);
				if (isLocked(pattern)) {
					master = get_final(patterns, nn);
					nBars = get_pattern_nBars(master);
				}
				else
					nBars = get_pattern_nBars(pattern);
				a[nn] = barPos + nBars;
			}
			out = Numpi.max(a);
		}
		return out;
	}

	
	
	/**
	 * Returns the pattern's start tick within the section, its bar position times barTicks: bar 4
	 * in 3/4 gives 4*288 = 1152.
	 */
	public static int get_pattern_start(int sectionPos, int trackPos, int patternPos) {
		int barTicks;
		
		barTicks = barTicks();
		return (get_pattern_barPos(sectionPos, trackPos, patternPos) * barTicks);
	}

	
	
	public static JSONObject get_lastPattern(int sectionPos, int trackPos) {
		JSONArray jarray;
		
		jarray = get_patterns(sectionPos, trackPos);
		return get_last(jarray);
	}


	
	public static JSONObject get_lastPattern(JSONObject trackLoop) {
		JSONArray jarray;
		
		jarray = get_trackLoop_patterns(trackLoop);
		return get_last(jarray);
	}


	
	/**
	 * Returns null for a null array. An empty array asks findByPos for position -1, which also
	 * yields null.
	 */
	private static JSONObject get_last(JSONArray jarray) {
		return jarray != null ? findByPos(jarray, jarray.length()-1) : null;
	}

	
	
	public static int get_trackLoop_nBars(int sectionPos, int trackPos) {
		return get_trackLoop_nBars(get_trackLoop(sectionPos, trackPos));
	}

	
	
	/**
	 * Treats 6, 9 and 12 as compound meters and groups them in threes: 6/8 gives 2 beats, 12/8
	 * gives 4, and 3/4 stays 3.
	 */
	public static int beatsPerBar() {
		int value;
		
		value = JSONGateway.get_tempo_num();
		if (isTernary(value))
			return value/3;
		else
			return value;
	}



	/**
	 * Returns three subdivisions per beat for 6, 9 or 12, and two otherwise.
	 */
	public static int quaversPerBeat() {
		int value;
		
		value = JSONGateway.get_tempo_num();
		return isTernary(value) ? 3 : 2;
	}
	

	
	/**
	 * Returns tnum for 6, 9 or 12 and twice tnum otherwise: 6/8 gives 6, 4/4 gives 8.
	 */
	public static int cromePerBar() {
		int value;
		
		value = JSONGateway.get_tempo_num();
		return isTernary(value) ? value : 2*value;
	}


	
	/**
	 * Turns a tick length into a fraction of a whole note. It divides ticks and 384 by 3, then
	 * halves both while both are even and either exceeds 4. 96 ticks go from 32/128 down to 1/4,
	 * and 144 ticks from 48/128 down to 3/8. Ticks not divisible by 3 lose their remainder in the
	 * first division.
	 */
	public static String ticks2value(int ticks) {
		int num = ticks;
		int den = PPUN;
		final int PREC = 3;
		num /= PREC;
		den /= PREC;
		while (num%2 == 0 && den%2 == 0 && (num > 4 || den > 4)) {
			num /= 2;
			den /= 2;
		}
		return Integer.toString(num) + "/" + Integer.toString(den);
	}
	

	
	/**
	 * Returns ticks per beat: 4/4 gives 384/4 = 96, 6/8 gives 288/2 = 144.
	 */
	public static int beatTicks() {
		return barTicks()/beatsPerBar();
	}



	public static int beatNum() {
		int value;
		
		value = JSONGateway.get_tempo_num();
		return isTernary(value) ? 3 : 1;
	}



	/**
	 * Returns the bar length in ticks from the current song's meter, using integer arithmetic, so
	 * 5/8 gives 5*384/8 = 240.
	 */
	public static int barTicks() {
		return JSONGateway.get_tempo_num()*PPUN/JSONGateway.get_tempo_den();
	}
	

	
	/**
	 * Returns the integer quotient of the meter: 4/4 gives 1, 3/4 gives 0, 6/4 gives 1.
	 */
	public static int barValue() {
		return JSONGateway.get_tempo_num()/JSONGateway.get_tempo_den();
	}



	public static int barTicks(JSONObject preset) {
		return JSONGateway.get_tempo_num(preset)*PPUN/JSONGateway.get_tempo_den(preset);
	}

	
	
	/**
	 * Only the numerators 6, 9 and 12 count, and the denominator is not looked at, so 6/4 is also
	 * compound here.
	 */
	private static boolean isTernary(int tempoNum) {
		return tempoNum == 6 || tempoNum == 9 || tempoNum == 12;
	}

	
	
	/**
	 * Returns the position of the pattern covering sectionBarPos, where a pattern covers [barPos,
	 * barPos + nBars) with nBars taken from the master for locked patterns; -1 when none covers
	 * it. With patterns over bars 0 to 3 and 8 to 11, bar 9 gives 1 and bar 5 gives -1.
	 */
	public static int findPatternContainingSectionBarPos(int sectionPos, int trackPos, int sectionBarPos) {
		int nPatterns;
		int barPos, nBars;
		
		int out = -1;
		
		nPatterns = nPatterns(sectionPos, trackPos);
		for (int nn=0; nn<nPatterns; nn++) {
			barPos = get_pattern_barPos(sectionPos, trackPos, nn);
			nBars = get_final_pattern_nBars(sectionPos, trackPos, nn);
			if (sectionBarPos >= barPos && sectionBarPos < barPos+nBars) {
				out = nn;
				break;
			}
		}
		return out;
	}



	/**
	 * Counts the leading patterns that end at or before sectionBarPos and stops at the first that
	 * does not. That count is the insertion position for a bar there when patterns are in bar
	 * order: patterns over bars 0 to 3, 4 to 7 and 12 to 15 give 2 for bar 10.
	 */
	public static int findPatternPosForThisBar(int sectionPos, int trackPos, int sectionBarPos) {
		int nPatterns;
		int barPos, nBars;
		
		int out = 0;
		
		nPatterns = nPatterns(sectionPos, trackPos);
		for (int nn=0; nn<nPatterns; nn++) {
			barPos = get_pattern_barPos(sectionPos, trackPos, nn);
			nBars = get_final_pattern_nBars(sectionPos, trackPos, nn);
			if (sectionBarPos >= barPos+nBars)
				out++;
			else
				break;
		}
		return out;
	}


	
	/**
	 * Returns the bar index within the covering pattern, or -1 when none covers sectionBarPos; bar
	 * 6 in a pattern starting at bar 4 gives 2.
	 */
	public static int findBarAtSectionBarPos(int sectionPos, int trackPos, int sectionBarPos) {
		int patternPos;
		JSONObject pattern;
		
		patternPos = findPatternContainingSectionBarPos(sectionPos, trackPos, sectionBarPos);
		if (patternPos >= 0) {
			pattern = get_pattern(sectionPos, trackPos, patternPos);
			return (sectionBarPos - get_pattern_barPos(pattern));
		}
		else
			return -1;
	}
	
	
	
	/**
	 * Returns the chords sounding during the pattern, trimmed to its span. It walks the stored
	 * chord loop cyclically from tick 0, so a pattern lying past the loop's end still gets chords.
	 */
	public static JSONArray chordsOfPattern(int sectionPos,
			int trackPos, int patternPos) {
		JSONArray chords, out;
		JSONObject chord;
		int ix, last, N;
		int tk, ticks;
		int start, stop;
		
		chords = get_chords(sectionPos);
		out = new JSONArray();
		
		start = get_pattern_start(sectionPos, trackPos, patternPos);
		stop = start+get_final_pattern_nBars(sectionPos, trackPos, patternPos)*barTicks();
		ticks = 0;
		ix = 0;
		N = chords.length();
		// With chords A 384 and B 384 in 4/4 and a 2-bar pattern at bar 1, start is 384 and stop
		// 1152. A ends exactly at start and is skipped, B is copied whole, and the wrapped A is
		// cut to 1152-768 = 384. The loop needs positive total ticks for ticks to reach stop.
		while (ticks < stop) {
			chord = findByPos(chords, ix);
			last = ix+1;
			if (last == N)
				last = 0;
			
			// Chords ending at or before start are skipped. The one that crosses start is kept
			// only for its part after start and before stop.
			if (ticks < start) {
				tk = get_chord_ticks(chord);
				if (ticks+tk > start) {
					out.put(make_chord(get_chord_name(chord), Math.min(ticks+tk, stop)-start));
				}
				ticks += tk;
			}
			else {
				tk = get_chord_ticks(chord);
				// A chord ending before stop is copied whole. The one reaching stop is rebuilt
				// from its name and stop-ticks only, so its other keys are not carried over.
				if (ticks+tk < stop)
					out.put(Json.deepCopy(chord));
				else
					out.put(make_chord(get_chord_name(chord), stop-ticks));
				ticks += get_chord_ticks(chord);
			}
			ix = last;
		}
		
		return out;
	}

	
	
	/**
	 * Returns the stored section's chords whose start tick lies in the bar's tick span. A chord
	 * starting before the bar and running into it is left out, and chords are added as the same
	 * objects, untrimmed and without wrapping. With A 192, B 384, C 192 and a 4/4 bar at section
	 * bar 1 (ticks 384 to 768), only C, starting at 576, is returned.
	 */
	public static JSONArray chordsWithinBar(int sectionPos, int trackPos,
			int patternPos, int barPos) {
		JSONArray chords, out;
		JSONObject chord;
		int absStart, absStop;
		int ticks;
		int nn;
		int[] ends;

		chords = get_chords(sectionPos);
		out = new JSONArray();

		ends = sectionStartStopOfBar(sectionPos, trackPos, patternPos, barPos);
		absStart = ends[0];
		absStop = ends[1];

		ticks = 0;
		nn = 0;
		while (nn < chords.length()) {
			chord = findByPos(chords, nn);
			if (ticks < absStart)
				ticks += get_chord_ticks(chord);
			else if (ticks >= absStop)
				break;
			else {
				out.put(chord);
				ticks += get_chord_ticks(chord);
			}
			nn++;
		}
		return out;
	}
	
	
	
	/**
	 * Returns the tick length of a bar preset in its own meter: 2 bars saved in 6/8 give 2*288 =
	 * 576.
	 */
	public static int measure_pattern_preset_ticks(JSONObject preset) {
		int barTicks = barTicks(preset);
		return get_pattern_bars(preset).length()*barTicks;
	}

	
	
	public static int get_final_section_trackLoop_nBars(int sectionPos, int trackPos) {
		JSONObject trackLoop;
		
		trackLoop = get_final_section_trackLoop(sectionPos, trackPos);
		return get_trackLoop_nBars(trackLoop);
	}


	
	/**
	 * Sums the section's chord lengths, the period after which its chord loop repeats.
	 */
	public static int get_chordLoop_ticks(int sectionPos) {
		JSONArray chords;
		JSONObject chord;
		int ticks;
		
		ticks = 0;
		chords = get_chords(sectionPos);
		try {
			for (int nn=0; nn<chords.length(); nn++) {
				chord = chords.getJSONObject(nn);
				ticks += get_chord_ticks(chord);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ticks;
	}

	
	
	public static int get_chordLoop_ticks(JSONObject chordLoop) {
		JSONArray chords;
		
		chords = get_chords(chordLoop);
		return get_chords_ticks(chords);
	}



	public static int get_chords_ticks(JSONArray chords) {
		JSONObject chord;
		int ticks;
		
		ticks = 0;
		try {
			for (int nn=0; nn<chords.length(); nn++) {
				chord = chords.getJSONObject(nn);
				ticks += get_chord_ticks(chord);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ticks;
	}



	/**
	 * Replaces the section's chord loop with Json.deepCopy of the chord loop of the section its
	 * "lnk" names. That section is taken as given, not followed further along a chain, and this
	 * section keeps its own "lnk".
	 */
	public static void unlock_chordLoop(int sectionPos) {
		int linkedTo;
		JSONObject toCopy, deepCopy;
		JSONArray sections;
		
		sections = get_song_sections();
		linkedTo = get_link(get_section(sectionPos));
		toCopy = get_section_chordLoop(findReallyById(sections, linkedTo));
		deepCopy = Json.deepCopy(toCopy);
		
		set_chordLoop(sectionPos, deepCopy);
	}



	/**
	 * Same as unlock_chordLoop for one track loop: the copy of the linked section's track loop at
	 * trackPos replaces this section's own one at trackPos.
	 */
	public static void unlock_trackLoop(int sectionPos, int trackPos) {
		int linkedTo;
		JSONObject toCopy, deepCopy;
		
		linkedTo = get_link(get_section(sectionPos));
		toCopy = get_section_trackLoop(findReallyById(get_song_sections(), linkedTo), trackPos);
		deepCopy = Json.deepCopy(toCopy);
		
		set_trackLoop(sectionPos, trackPos, deepCopy);
	}



	/**
	 * Replaces the locked section with Json.deepCopy of the section its "lnk" names and gives the
	 * copy nextId(sections). That id is above every id in the array, so it differs from its
	 * source's.
	 */
	public static void unlock_section(int sectionPos) {
		int linkedTo;
		JSONObject toCopy, deepCopy;
		JSONArray sections;
		
		linkedTo = get_link(get_section(sectionPos));
		sections = get_song_sections();
		toCopy = JSONGateway.findReallyById(sections, linkedTo);
		deepCopy = Json.deepCopy(toCopy);
		try {
			deepCopy.put(ID, nextId(sections));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		set_section(sectionPos, deepCopy);
	}



	public static void unlock_pattern(int sectionPos, int trackPos,
			int patternPos) {
		JSONObject toCopy, pattern;
		JSONArray jarray;
		
		// The pattern is changed in place. The master must be looked up
		// before "lnk" is removed. Without "lnk", get_final_pattern returns this pattern, and a
		// pattern made by make_lockedPattern has no bars of its own. The pattern keeps its id and
		// bar position.
		pattern = get_pattern(sectionPos, trackPos, patternPos);
		toCopy = get_final_pattern(sectionPos, trackPos, patternPos);
		jarray = Json.deepCopy(get_pattern_bars(toCopy));
		set_pattern_bars(pattern, jarray);
		pattern.remove(LINKED_TO);
	}



	/**
	 * Replaces the locked bar with a copy of the bar its "lnk" names, giving it an id fresh in
	 * that pattern's bars. For any track but 0, it then passes the pattern and its master's bar
	 * position to IntervalsAligner.regenMasterBarsOfUnlockedPattern.
	 */
	public static void unlock_bar(int sectionPos, int trackPos,
			int patternPos, int barPos) {
		int linkedTo;
		JSONObject toCopy, deepCopy;
		JSONArray bars;
		
		linkedTo = get_link(get_bar(sectionPos, trackPos, patternPos, barPos));
		bars = get_bars(sectionPos, trackPos, patternPos);
		toCopy = findReallyById(bars, linkedTo);
		deepCopy = Json.deepCopy(toCopy);
		try {
			deepCopy.put(ID, nextId(bars));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		set_bar(sectionPos, trackPos, patternPos, barPos, deepCopy);
		if (trackPos != 0) {
			JSONArray patterns;
			JSONObject masterPattern, pattern;
			int masterBarPos;
			
			patterns = get_patterns(sectionPos, trackPos);
			masterPattern = get_final(patterns, patternPos);
			masterBarPos = get_pattern_barPos(masterPattern);
			pattern  = findByPos(patterns, patternPos);
			IntervalsAligner.regenMasterBarsOfUnlockedPattern(sectionPos,
					trackPos, pattern, masterBarPos);
		}
	}

	
	
	/**
	 * Builds display names numbered per section type in song order, reading each type through the
	 * section's final master. With types VERSE, CHORUS, VERSE, the names are the type strings
	 * followed by 1, 1 and 2. Counters start at 0 for every enum value, so each first occurrence
	 * gets 1.
	 */
	public static String[] giveSectionNames() {
		JSONArray sections;
		JSONObject section;
		int N;
		final int INIT_COUNT_VALUE = 0;
		HashMap<SectionType, Integer> counters;
		String valueStr, name;
		String[] names;
		SectionType section_type;
		
		sections = get_song_sections();
		N = sections.length();
		counters = new HashMap<SectionType, Integer>();
		names = new String[N];
		
		// init dei contatori
		for (SectionType type : SectionType.values())
			counters.put(type, INIT_COUNT_VALUE);
		
		for (int nn=0; nn < N; nn++) {
			section = JSONGateway.get_final_section(nn);
			valueStr = get_section_type(section);
			section_type = Statics.typeEnum.get(valueStr);
			counters.put(section_type, counters.get(section_type)+1);
			name = Statics.typeStr.get(section_type);
			name += " "+String.valueOf(counters.get(section_type));
			names[nn] = name;
		}
		return names;
	}

	
	
	/**
	 * Keeps only the names at unlocked positions, so the numbering still counts all sections: an
	 * unlocked, a locked and an unlocked verse give names ending in 1 and 3.
	 */
	public static String[] giveMasterSectionNames() {
		String[] trunk;
		int N;
		int[] ix;
		String[] out;
		int nn;
		
		trunk = giveSectionNames();
		ix = findMasterSections();
		N = ix.length;
		out = new String[N];
		nn = 0;

		for (int i : ix) {
			out[nn] = trunk[i];
			nn++;
		}
		
		return out;
	}
	
	
	
	public static int[] findMasterSections() {
		JSONArray sections;

		sections = get_song_sections();
		return UtilsConversions.ints2ints(
				findMasters(sections));
	}
	
	
	
	/**
	 * Returns the positions of the unlocked objects; ix always equals nn here.
	 */
	private static ArrayList<Integer> findMasters(JSONArray jarray) {
		JSONObject jobj;
		ArrayList<Integer> out;
		int nn;
		int ix;
		
		out = new ArrayList<Integer>();
		ix = 0;
		for (nn=0; nn<jarray.length(); nn++) {
			jobj = findByPos(jarray, nn);
			if (!isLocked(jobj))
				out.add(ix);
			ix++;
		}
		return out;
	}



	/**
	 * Unlocked patterns get "Group 1", "Group 2" and so on in order, then each locked pattern
	 * takes the name at the position its "lnk" id points to. Patterns [master, master, locked to
	 * the first] give Group 1, Group 2, Group 1.
	 */
	public static String[] givePatternNames(int sectionPos, int trackPos) {
		String[] names;
		int N;
		int count;
		JSONArray patterns;
		JSONObject pattern;
		boolean locked;
		
		count = 1;
		patterns = get_patterns(sectionPos, trackPos);
		N = patterns.length();
		names = new String[N];

		for (int nn=0; nn<N; nn++) {
			pattern = findByPos(patterns, nn);
			if (!isLocked(pattern)) {
				names[nn] = "Group "+Integer.toString(count);
				count++;
			}
		}
		
		for (int nn=0; nn<N; nn++) {
			pattern = findByPos(patterns, nn);
			locked = isLocked(pattern);
			if (locked)
				names[nn] = names[findPosById(patterns, get_link(pattern))];
		}
		return names;
	}

	
	
	/**
	 * Returns the name of the chord covering tick ticks from the loop start, without wrapping.
	 * With A 384 and B 192, tick 400 gives B, and tick 576 or later gives null.
	 */
	public static String chordNameAtTicks(JSONArray chords, int ticks) {
		JSONObject jobj;
		int start;
		int N;

		N = chords.length();
		start = 0;
		try {
			for (int nn=0; nn<N; nn++) {
				jobj = chords.getJSONObject(nn);
				start += get_chord_ticks(jobj);
				if (ticks < start)
					return get_chord_name(jobj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	
	
	/**
	 * Like chordNameAtTicks, but returns a position and wraps around the loop. With A 384 and B
	 * 384, tick 900 passes 384 and 768 and reaches 1152 on the second A, giving 0. An empty array
	 * gives -1 from the failed read, and the loop needs positive total ticks to end.
	 */
	public static int findChordAtTicks(JSONArray chords, int ticks) {
		JSONObject jobj;
		int tks;
		int nn;
		int N;
		
		N = chords.length();
		nn = 0;
		tks = 0;
		try {
			while (true) {
				jobj = chords.getJSONObject(nn);
				tks += get_chord_ticks(jobj);
				if (ticks < tks)
					return nn;
				nn = (nn+1)%N;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			nn = -1;
		}
		return nn;
	}
	
	
	
	/**
	 * Returns the chord before and the chord starting exactly at tick ticks. With A 384 and B 192,
	 * tick 384 gives [A, B]. Tick 0 gives a null first element, and a tick inside a chord or at
	 * the loop's end gives null.
	 */
	static JSONObject[] findChordExactlyAtTicks(JSONArray chords, int ticks) {
		int current;
		JSONObject[] out;
		
		current = 0;
		out = null;
		for (int nn=0; nn<chords.length(); nn++) {
			if (current == ticks) {
				out = new JSONObject[] {findByPos(chords, nn-1), findByPos(chords, nn)};
				break;
			}
			current += get_chord_ticks(findByPos(chords, nn));
		}
		return out;
	}

	
	
	/**
	 * Returns the start tick of the chord at chordPos: with A 384, B 192 and C 96, chordPos 2
	 * gives 576.
	 */
	static int ticksAtChord(JSONArray chords, int chordPos) {
		int ticks;
		
		ticks = 0;
		for (int nn=0; nn<chordPos; nn++)
			ticks += get_chord_ticks(findByPos(chords, nn));
		return ticks;
	}

	
	
	/**
	 * Returns the section bar index of a bar: its pattern's bar position plus barPos.
	 */
	public static int sectionBarPosOfBar(int sectionPos, int trackPos,
			int patternPos, int barPos) {
		int patternStart;
		
		patternStart = get_pattern_barPos(sectionPos, trackPos, patternPos);
		return patternStart + barPos;
	}

	
	
	/**
	 * Returns the bar's tick span [start, stop) within the section: bar 1 of a pattern at bar 4 is
	 * section bar 5, which in 4/4 spans 1920 to 2304.
	 */
	public static int[] sectionStartStopOfBar(int sectionPos, int trackPos,
			int patternPos, int barPos) {
		int sectionBarPos;
		int barTicks;

		sectionBarPos = sectionBarPosOfBar(sectionPos, trackPos, patternPos, barPos);
		barTicks = barTicks();
		return new int[]{sectionBarPos*barTicks, (sectionBarPos+1)*barTicks};
	}
	
	
	
	/**
	 * Shifts every note's spn by 12 per ottava step, changing the notes in place and returning the
	 * same list: ottava -1 takes 60 to 48.
	 */
	private static ArrayList<RealNote> setOttava(ArrayList<RealNote> reals,
			int ottava) {
		for (RealNote real : reals) {
			real.note.spn += ottava*12;
		}
		return reals;
	}
	
	
	
	/**
	 * Fits the loop to exactly ticks by repeating it cyclically and cutting the last chord. With A
	 * 256 and B 128, 500 ticks give A 256, B 128, A 116, and 0 ticks give an empty array.
	 */
	public static JSONArray resizeChords(JSONArray chords, int ticks) {
		JSONArray out;
		JSONObject chord;
		int last;
		int chordTick, chordsTicks;
		int L;

		out = new JSONArray();
		chordsTicks = 0;
		L = chords.length();
		int ix = 0;
		while (chordsTicks < ticks) {
			chord = findByPos(chords, ix);
			last = ix+1;
			if (last == L)
				last = 0;
			chordTick = get_chord_ticks(chord);
			// The cut chord is rebuilt from its name and length only.
			if (chordsTicks+chordTick > ticks) {
				chordTick = ticks-chordsTicks;
				chord = make_chord(get_chord_name(chord), chordTick);
			}
			out.put(Json.deepCopy(chord));
			chordsTicks += chordTick;
			ix = last;
		}
		return out;
	}
	

	
	/**
	 * Drops the first ticks ticks of the loop without wrapping and shortens the chord that
	 * straddles the cut. With A 256, B 128 and ticks 300, A is dropped and B becomes 384-300 = 84
	 * ticks; a chord ending exactly at ticks is dropped whole.
	 */
	public static JSONArray maskChordsAtBeginning(JSONArray chords, int ticks) {
		JSONObject chord;
		int ix;
		JSONArray out;
		int chordTick, chordsTicks;
		int L;

		out = new JSONArray();
		chordsTicks = 0;
		L = chords.length();
		ix = 0;
		while (ix < L) {
			chord = findByPos(chords, ix);
			chordTick = get_chord_ticks(chord);
			if (chordsTicks >= ticks) {
				out.put(Json.deepCopy(chord));
			}
			else if (chordsTicks + chordTick > ticks) {
				// versione tagliata
				chord = make_chord(get_chord_name(chord),
						chordsTicks + chordTick - ticks);
				out.put(chord);
			}
			chordsTicks += chordTick;
			ix++;
		}
		return out;
	}
	

	
	public static JSONArray get_instruments() {
		JSONArray jarray;

		try {
			jarray = instruments.getJSONArray(INSTRUMENTS);
		} catch (JSONException e) {
			e.printStackTrace();
			jarray = null;
		}
		return jarray;
	}



	public static String get_instrument_timbro(JSONObject instr) {
		String out = null;

		try {
			out = instr.getString(TIMBRO);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}



	public static int get_instrument_lospn(JSONObject instr) {
		int out = -1;

		try {
			out = instr.getInt(LO_SPN);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}
	
	
	
	public static int get_instrument_hispn(JSONObject instr) {
		int out = -1;

		try {
			out = instr.getInt(HI_SPN);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}
	
	
	
	/**
	 * Returns the first instrument whose "t" equals timbro, or null.
	 */
	public static JSONObject findByTimbro(JSONArray jarray, String timbro) {
		JSONObject object;

		int N = jarray.length();
		for (int nn=0; nn<N; nn++) {
			object = findByPos(jarray, nn);
			if (JSONGateway.get_instrument_timbro(object).equals(timbro))
				return object;
		}
		return null;
	}



	public static int get_lo_spn(String timbro) {
		return get_instrument_lospn(findByTimbro(get_instruments(), timbro));
	}
	
	
	
	/**
	 * This and the other int overloads use program as the position in the instruments array, so
	 * that array's order must match program numbers.
	 */
	public static int get_lo_spn(int program) {
		return get_instrument_lospn(findByPos(get_instruments(), program));
	}

	
	
	public static int get_hi_spn(String timbro) {
		return get_instrument_hispn(findByTimbro(get_instruments(), timbro));
	}



	public static int get_hi_spn(int program) {
		return get_instrument_hispn(findByPos(get_instruments(), program));
	}
	
	
	
	public static int[] get_lohi_spn(String timbro) {
		JSONObject instr;
		instr = findByTimbro(get_instruments(), timbro);
		return new int[]{get_instrument_lospn(instr), get_instrument_hispn(instr)};
	}
	
	
	
	public static int[] get_lohi_spn(int program) {
		JSONObject instr;
		instr = findByPos(get_instruments(), program);
		return new int[]{get_instrument_lospn(instr), get_instrument_hispn(instr)};
	}

	
	
	/**
	 * True when the note's spn, taken from FullNote.parse, lies within the instrument's l to h
	 * range inclusive.
	 */
	public static boolean fullNamePlayable(String fullName, int program) {
		int[] lohi;
		int spn;
		
		lohi = get_lohi_spn(program);
		spn = FullNote.parse(fullName).spn;
		return spn >= lohi[0] && spn <= lohi[1];
	}



	/**
	 * Records the bars with the meter they were made in, so measure_pattern_preset_ticks can size
	 * them later.
	 */
	public static JSONObject make_preset(String name, JSONArray bars,
			int tempoNum, int tempoDen) {
		JSONObject out = new JSONObject();
		
		try {
			out.put(NAME, name);
			out.put(BARS, bars);
			out.put(TEMPO_NUM, tempoNum);
			out.put(TEMPO_DEN, tempoDen);
		} catch (JSONException e) {
			e.printStackTrace();
			out = null;
		}
		return out;
	}
	

	
	/**
	 * Adds the chords under "cs", which presetIncludesChords checks.
	 */
	public static JSONObject make_preset(String name, JSONArray bars,
			int tempoNum, int tempoDen, JSONArray chords) {
		JSONObject out = make_preset(name, bars, tempoNum, tempoDen);
		
		try {
			out.put(CHORDS, chords);
		} catch (JSONException e) {
			e.printStackTrace();
			out = null;
		}
		return out;
	}

	
	
	public static JSONObject make_chords_preset(String name, JSONArray chords) {
		JSONObject out = new JSONObject();

		try {
			out.put(NAME, name);
			out.put(CHORDS, chords);
		} catch (JSONException e) {
			e.printStackTrace();
			out = null;
		}
		return out;
	}



	public static JSONObject make_bars_preset(String name, int tempoNum,
			int tempoDen, JSONArray bars) {
		JSONObject out = new JSONObject();
		
		try {
			out.put(NAME, name);
			out.put(TEMPO_NUM, tempoNum);
			out.put(TEMPO_DEN, tempoDen);
			out.put(BARS, bars);
		} catch (JSONException e) {
			e.printStackTrace();
			out = null;
		}
		return out;
	}
	

	
	public static JSONArray get_patterns_presets() {
		JSONArray out = null;

		try {
			out = saved_bars.getJSONArray(PRESETS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}



	public static JSONArray get_chords_presets() {
		JSONArray out = null;

		try {
			out = saved_chords.getJSONArray(PRESETS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}



	public static String get_preset_name(JSONObject preset) {
		String out = null;

		try {
			out = preset.getString(NAME);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}
	

	
	public static String[] get_preset_names(JSONArray presets) {
		int N;
		String[] presetNames;
		JSONObject preset;
		
		N = presets.length();
		presetNames = new String[N];
		for (int nn = 0; nn < N; nn++) {
			preset = findByPos(presets, nn);
			presetNames[nn] = get_preset_name(preset);
		}
		return presetNames;
	}
	

	
	public static JSONArray get_preset_bars(JSONObject preset) {
		JSONArray out = null;

		try {
			out = preset.getJSONArray(BARS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}
	

	
	public static JSONArray get_preset_chords(JSONObject preset) {
		JSONArray out = null;

		try {
			out = preset.getJSONArray(CHORDS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}



	public static JSONArray get_preset_notes(JSONObject bar) {
		JSONArray out = null;

		try {
			out = bar.getJSONArray(NOTES);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}



	public static JSONObject get_pattern_preset(String name) {
		return findByName(get_patterns_presets(), name);
	}
	
	
	
	public static JSONObject get_pattern_preset(int presetPos) {
		return findByPos(get_patterns_presets(), presetPos);
	}

	
	
	public static JSONObject get_chords_preset(String name) {
		return findByName(get_chords_presets(), name);
	}
	
	
	
	public static JSONObject get_chords_preset(int presetPos) {
		return findByPos(get_chords_presets(), presetPos);
	}



	/**
	 * Copies the part of the loop between the start and stop ticks, without wrapping, cutting
	 * chords that straddle either edge. With A 384 and B 384, start 192 and stop 576 give A 192
	 * and B 192. Length changes are applied to Json.deepCopy results, not to the input chords.
	 */
	public static JSONArray sliceChords(JSONArray chords, int start, int stop) {
		JSONArray out;
		JSONObject chord;
		int L;
		int ix;
		int tk, ticks;

		ix = -1;
		ticks = 0;
		out = new JSONArray();
		L = chords.length()-1;
		while (ix < L) {
			chord = findByPos(chords, ++ix);
			tk = JSONGateway.get_chord_ticks(chord);
			if (ticks+tk > start) {
				chord = Json.deepCopy(chord);
				if (ticks < start) {
					if (ticks+tk > stop) {
						JSONGateway.set_chord_ticks(stop-start, chord);
					}
					else {
						JSONGateway.set_chord_ticks(ticks+tk-start, chord);
					}
					out.put(chord);
				}
				else if (ticks+tk <= stop)
					out.put(chord);
				else if (ticks < stop) {
					JSONGateway.set_chord_ticks(stop-ticks, chord);
					out.put(chord);
				}
				else
					break;
			}
			ticks += tk;
		}
		
		return out;
	}



	/**
	 * Returns the start ticks of the chords after the first, which starts at 0: A 384, B 192 and C
	 * 192 give [384, 576]. The array must not be empty.
	 */
	public static ArrayList<Integer> cumulativeStarts(JSONArray chords) {
		ArrayList<Integer> out;
		
		out = new ArrayList<Integer>();
		int ticks = JSONGateway.get_chord_ticks(findByPos(chords, 0));
		for (int nn=1; nn<chords.length(); nn++) {
			out.add(ticks);
			ticks += JSONGateway.get_chord_ticks(findByPos(chords, nn));
		}
		return out;
	}
	
	
	
	/**
	 * The overloads from here on take an explicit song object instead of the static song; they
	 * read positions as stored and follow no links.
	 */
	public static JSONArray get_chords(JSONObject song, int sectionPos) {
		JSONObject jobj;
		JSONArray out = null;
		
		jobj = get_chordLoop(song, sectionPos);
		try {
			out = jobj.getJSONArray(CHORDS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}



	public static JSONArray get_bars(JSONObject song, int sectionPos, int trackPos, int patternPos) {
		JSONArray out = null;
		JSONObject jobj;
		
		jobj = get_pattern(song, sectionPos, trackPos, patternPos);
		try {
			out = jobj.getJSONArray(BARS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}


	
	public static JSONObject get_chordLoop(JSONObject song, int sectionPos) {
		JSONObject jobj;
		JSONObject out = null;
		
		jobj = get_section(song, sectionPos);
		try {
			out = jobj.getJSONObject(CHORD_LOOP);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}

	
	
	public static JSONObject get_section(JSONObject song, int sectionPos) {
		JSONArray jarray;
		
		jarray = get_song_sections(song);
		return findByPos(jarray, sectionPos);
	}

	
	
	public static JSONArray get_song_sections(JSONObject song) {
		JSONArray out = null;
		try {
			out = song.getJSONArray(SECTIONS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}
	

	
	public static String get_song_title(JSONObject song) {
		String out = null;
		try {
			out = song.getString(TITLE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}


	
	/**
	 * Gives the same result as init_chords_presets: a new saved_chords holding an empty "pres"
	 * array.
	 */
	public static void create_chords_presets() {
		saved_chords = new JSONObject();
		clear_chords_presets();
	}
	
	
	
	public static void create_bars_presets() {
		saved_bars = new JSONObject();
		clear_bars_presets();
	}



	public static JSONObject get_pattern(JSONObject song, int sectionPos,
			int trackPos, int patternPos) {
		JSONArray jarray;
		
		jarray = get_patterns(song, sectionPos, trackPos);
		return findByPos(jarray, patternPos);
	}
	


	public static JSONArray get_patterns(JSONObject song, int sectionPos,
			int trackPos) {
		return JSONGateway.get_patterns(get_trackLoop(song, sectionPos, trackPos));
	}
	

	
	public static JSONObject get_trackLoop(JSONObject song, int sectionPos, int trackPos) {
		JSONArray jarray;
		JSONObject out = null;
		
		jarray = get_trackLoops(song, sectionPos);
		try {
			out = jarray.getJSONObject(trackPos);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}

	
	
	public static JSONArray get_trackLoops(JSONObject song, int sectionPos) {
		JSONObject jobj;
		JSONArray out = null;
		
		jobj = get_section(song, sectionPos);
		try {
			out = jobj.getJSONArray(TRACK_LOOPS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}

}
