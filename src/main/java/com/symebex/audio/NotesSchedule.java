package com.symebex.audio;

/**
 * Reference notes (spn) sung one after another, each for its duration in ms, counted from the
 * first stable pitch.
 */
public class NotesSchedule {

	/**
	 * Pitch minus reference, in semitones, at the last sync; -1 once the schedule is over.
	 */
	public static float instantError;

	private int[] spns;
	private long[] ends;	// ms

	public NotesSchedule(int[] spns, int[] durationsMs) {
		this.spns = spns;
		ends = new long[spns.length];
		long t = 0;
		for (int nn=0; nn<spns.length; nn++) {
			t += durationsMs[nn];
			ends[nn] = t;
		}
	}

	/**
	 * The reference note due at elapsedMs, or -1 when the schedule is over.
	 */
	public int syncPitchNew(long elapsedMs, float pitch) {
		for (int nn=0; nn<spns.length; nn++) {
			if (elapsedMs < ends[nn]) {
				instantError = pitch - spns[nn];
				return spns[nn];
			}
		}
		instantError = -1;
		return -1;
	}	// syncPitchNew()

}	// NotesSchedule
