package com.symebex.audio;

public class MusicTypes {

	/**
	 * Fractional MIDI note number: 440 Hz (A4) gives 69, 261.63 Hz (C4) gives 60.
	 */
	public static float frequency_2_spn(float hz) {
		return (float) (69 + 12 * Math.log(hz / 440.0) / Math.log(2));
	}	// frequency_2_spn()

}	// MusicTypes
