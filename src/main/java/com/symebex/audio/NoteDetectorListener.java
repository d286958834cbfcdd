package com.symebex.audio;

/**
 * Events of the note detectors. onDecided gets the note, or the candidate index for the Cands
 * detectors.
 */
public interface NoteDetectorListener
{
	void onFirstPitchDetected();

	void onDecided(int note);

	void onSingingCompleted();

}	// NoteDetectorListener
