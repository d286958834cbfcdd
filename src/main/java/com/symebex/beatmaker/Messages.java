/*
 * Builds user-facing message strings by concatenation, one for a finished MIDI export and one for
 * a song name already in use.
 */
package com.symebex.beatmaker;

/**
 * Texts shown to the user.
 */
public class Messages
{
	static String make_midi_output_filename(String title)
	{
		return "The song has been exported to: " + Globals.BU_DIRECTORY + "/" + Globals.BU_FOLDER + "/" + title + ".mid";
		
	}	// make_midi_output_filename()
	
	static String make_warning_song_already_exists(String name)
	{
		return "The song \"" + name + "\" already exists.";
		
	}	// make_warning_song_already_exists()
	
}	// Messages
