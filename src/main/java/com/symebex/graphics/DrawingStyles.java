package com.symebex.graphics;

/**
 * Colors (ARGB) and stroke width of the plotted graph.
 */
public class DrawingStyles {
	public int line_stroke_color = 0xFF33B5E5;
	public int line_fill_color = 0xFF14536B;
	public float line_stroke_size = 3f;	// px
}
