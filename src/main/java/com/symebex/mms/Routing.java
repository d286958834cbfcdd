package com.symebex.mms;

/**
 * The drums of the drum track. A drum's timbro id is its position in drumNames(), and a hit
 * stores it as a decimal string in the note's "i". The first six are the default columns.
 */
public class Routing {

	private static final String[] DRUM_NAMES = {"Kick", "Snare", "Hi-hat", "Open HH", "Crash", "Ride",
			"Clap", "Tom hi", "Tom mid", "Tom lo", "Rim", "Cowbell", "Tamb."};

	// General MIDI percussion keys, in the order of DRUM_NAMES
	private static final int[] GM_KEYS = {36, 38, 42, 46, 49, 51, 39, 50, 47, 45, 37, 56, 54};

	public static String[] drumNames()
	{
		return DRUM_NAMES;

	}	// drumNames()

	/**
	 * Ids are contiguous and ascending: timbroId(j) = j.
	 */
	public static int timbroId(int j)
	{
		return j;

	}	// timbroId()

	public static String timbro(int id)
	{
		return DRUM_NAMES[id];

	}	// timbro()

	public static int key(int id)
	{
		return GM_KEYS[id];

	}	// key()

}	// Routing
