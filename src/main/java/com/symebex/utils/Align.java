package com.symebex.utils;

/**
 * Text placement inside a box, named vertical_horizontal.
 */
public enum Align
{
	CENTER_CENTER,
	CENTER_LEFT
	
}	// Align
