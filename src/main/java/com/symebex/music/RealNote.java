package com.symebex.music;

/**
 * A note placed in time: start in ticks (96 per quarter) from the start of what is played.
 */
public class RealNote
{
	public int start;
	public FullNote note;
	
	public RealNote(int start, FullNote note)
	{
		this.start = start;
		this.note = note;
		
	}	// RealNote()
	
}	// RealNote
