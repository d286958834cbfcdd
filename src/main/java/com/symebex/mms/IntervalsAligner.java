package com.symebex.mms;

import com.symebex.music.FullNote;
import com.symebex.music.RealNote;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns the song's bars into timed notes. Only the drum track (0) carries notes in this app:
 * a hit's "i" is a Routing timbro id, played on that drum's General MIDI key.
 *
 * regenMasterBarsOfUnlockedPattern() is a stand-in that does nothing: re-fitting a melodic
 * track's intervals to the chords is never reached here, as no track but 0 is edited.
 */
public class IntervalsAligner {

	/**
	 * The notes of the flagged tracks in fromBar of fromSection .. toBar of toSection (section
	 * bars, inclusive), sorted by start. Tick 0 is the start of fromBar.
	 */
	public static ArrayList<RealNote> realizeSong(int fromSection, int toSection, int fromBar, int toBar,
			boolean[] playFlags)
	{
		ArrayList<RealNote> reals = new ArrayList<RealNote>();
		int barTicks = JSONGateway.barTicks();
		// start of the current section, counted from fromBar
		int sectionStart = -fromBar * barTicks;

		for (int s = fromSection; s <= toSection; s++) {
			for (int t = 0; t < playFlags.length; t++) {
				if (!playFlags[t])
					continue;
				for (int p = 0; p < JSONGateway.get_final_patterns(s, t).length(); p++) {
					// a locked pattern keeps its own position and plays its master's bars
					int barPos = JSONGateway.get_pattern_barPos(s, t, p);
					JSONArray bars = JSONGateway.get_final_bars(s, t, p);
					for (int b = 0; b < bars.length(); b++) {
						int sectionBar = barPos + b;
						if ((s == fromSection && sectionBar < fromBar) || (s == toSection && sectionBar > toBar))
							continue;
						JSONArray notes = JSONGateway.get_bar_notes(JSONGateway.get_final(bars, b));
						for (int n = 0; n < notes.length(); n++) {
							JSONObject note = JSONGateway.findByPos(notes, n);
							int start = JSONGateway.get_note_start(note);
							// hits past the bar's end (bars imported from a longer meter) are not shown, nor played
							if (start >= barTicks)
								continue;
							int key = Routing.key(Integer.parseInt(JSONGateway.get_note_interval(note)));
							reals.add(new RealNote(sectionStart + sectionBar * barTicks + start,
									new FullNote(key, JSONGateway.get_note_ticks(note))));
						}
					}
				}
			}
			sectionStart += JSONGateway.get_section_ticks(JSONGateway.get_final_section(s));
		}

		Collections.sort(reals, new Comparator<RealNote>() {
			@Override
			public int compare(RealNote a, RealNote b) {
				return Integer.compare(a.start, b.start);
			}
		});
		return reals;

	}	// realizeSong()

	/**
	 * The whole song from fromSection on, drum track only (MIDI export).
	 */
	public static ArrayList<RealNote> realizeSong(int fromSection)
	{
		int lastSection = JSONGateway.get_song_sections().length() - 1;
		return realizeSong(fromSection, lastSection, 0, Integer.MAX_VALUE, new boolean[] {true});

	}	// realizeSong()

	/**
	 * Stand-in, does nothing (see the class comment).
	 */
	public static void regenMasterBarsOfUnlockedPattern(int sectionPos, int trackPos, JSONObject pattern,
			int masterBarPos)
	{
	}	// regenMasterBarsOfUnlockedPattern()

}	// IntervalsAligner
