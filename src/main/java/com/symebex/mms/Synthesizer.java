package com.symebex.mms;

import android.content.Context;

/**
 * Stand-in: songs are played as MIDI files by Player, so there is no synthesizer to set up.
 * Its only caller, ActivityMain.createDAW(), is never called.
 */
public class Synthesizer {

	public Synthesizer(Context ctx)
	{
	}

}	// Synthesizer
