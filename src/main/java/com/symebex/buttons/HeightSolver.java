package com.symebex.buttons;

import android.content.Context;

/**
 * Button heights in pixels: the text size is the text's height, and the paddings (fractions
 * of the height) are added around it.
 */
public class HeightSolver
{
	public static int solve_by_scale(float scale, float padT, float padB, Context ctx)
	{
		return (int) (Equalizer.tspx(scale, ctx) / (1 - padT - padB));
		
	}	// solve_by_scale()
	
	public static int solve_by_scale_bound_by_pc(float scale, float minFrac, float maxFrac, float padT, float padB, Context ctx)
	{
		return solve_by_tspx_bound_by_pc(Equalizer.tspx(scale, ctx), minFrac, maxFrac, padT, padB, ctx);
		
	}	// solve_by_scale_bound_by_pc()
	
	/**
	 * Clamped to [minFrac, maxFrac] of the screen height.
	 */
	public static int solve_by_tspx_bound_by_pc(float tspx, float minFrac, float maxFrac, float padT, float padB, Context ctx)
	{
		float h = tspx / (1 - padT - padB);
		
		return (int) Math.max(minFrac * Equalizer.screenHeightPx, Math.min(maxFrac * Equalizer.screenHeightPx, h));
		
	}	// solve_by_tspx_bound_by_pc()
	
}	// HeightSolver
