package com.symebex.music;

/**
 * A pitch as a MIDI key (spn, C4 = 60) and a length in ticks (96 per quarter).
 */
public class FullNote
{
	private static final String LETTERS = "C D EF G A B";	// semitone of each letter = its index
	
	public int spn;
	public int ticks;
	
	public FullNote(int spn, int ticks)
	{
		this.spn = spn;
		this.ticks = ticks;
		
	}	// FullNote()
	
	/**
	 * A letter, any number of '#' or 'b', then the octave: "C#4" gives 61, "Bb-1" gives 10. The
	 * length is 0.
	 */
	public static FullNote parse(String fullName)
	{
		int spn = LETTERS.indexOf(fullName.charAt(0));
		int nn = 1;
		
		for (; fullName.charAt(nn) == '#' || fullName.charAt(nn) == 'b'; nn++)
			spn += fullName.charAt(nn) == '#' ? 1 : -1;
		
		spn += 12 * (Integer.parseInt(fullName.substring(nn)) + 1);
		
		return new FullNote(spn, 0);
		
	}	// parse()
	
}	// FullNote
