package com.symebex.audio;

import android.util.Log;

import com.symebex.utils.CircularBuffer;
import com.symebex.utils.Numpi;

/**
 * Base of the free-singing detectors: the state they share and a nine-slot output frame. Each
 * subclass sets bufferSize, calls getReady() and replaces process().
 * Slots: 0 input Hz, 1 last good pitch, 2 input Hz or candidate index, 3 decided or reference spn,
 * 4 clipped error, 5 state, 6 unused, 7 absolute error, 8 raw error (cents).
 */
public class NoteDetector extends ProcessorOfBlock {

	protected final static int N_CHANNELS = 9;

	// state: 0 waiting, 1 detecting, 2 detected, 3 decided, 4 intonating
	public static float state;
	public static float lastGoodPitch;
	public static long elapsed;

	protected static float FILTER_VELOCITY = 0.05f; // variable
	protected static float FILTER_VELOCITY_COMP;    // 1 - FILTER_VELOCITY

	protected static CircularBuffer buffer;
	protected static int bufferSize = 3;
	protected static long clockStart;

	protected static NoteDetectorListener listener;

	public float pitch_s;
	public float pitchFiltered;
	public float errorOut;
	public float errorOutClipped;
	public float errorOutAbs;

	protected float[] outChannels;

	public NoteDetector() {
		Log.d("Flow", "NoteDetector()");
		outChannels = new float[N_CHANNELS];
	}

	/**
	 * Sizes the buffer from the current bufferSize, prefilled with -1 (no pitch).
	 */
	public static void getReady() {
		state = 0;
		elapsed = 0;
		buffer = new CircularBuffer(Numpi.constants(-1, bufferSize));
		lastGoodPitch = -1;
		FILTER_VELOCITY_COMP = 1 - FILTER_VELOCITY;
	}	// getReady()

	public static void setListener(NoteDetectorListener l) {
		listener = l;
	}

}	// NoteDetector
