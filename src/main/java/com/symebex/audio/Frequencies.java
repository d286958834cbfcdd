package com.symebex.audio;

public class Frequencies {

	/**
	 * Fractional semitone, on the same scale as MusicTypes.frequency_2_spn (A4 = 69).
	 */
	public static float toSemitone(float hz) {
		return MusicTypes.frequency_2_spn(hz);
	}	// toSemitone()

}	// Frequencies
