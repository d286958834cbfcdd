package com.symebex.buttons;

import android.content.Context;

import com.symebex.utils.UtilsMeasures;

/**
 * Button widths in pixels: the sample's width plus the paddings (fractions of the width).
 */
public class WidthSolver
{
	public static int solve_by_scale_bound_by_pc(String sample, float scale, float minFrac, float maxFrac, float padL, float padR, Context ctx)
	{
		return solve_by_tspx_bound_by_pc(sample, Equalizer.tspx(scale, ctx), minFrac, maxFrac, padL, padR, ctx);
		
	}	// solve_by_scale_bound_by_pc()
	
	/**
	 * Clamped to [minFrac, maxFrac] of the screen width.
	 */
	public static int solve_by_tspx_bound_by_pc(String sample, float tspx, float minFrac, float maxFrac, float padL, float padR, Context ctx)
	{
		float w = UtilsMeasures.getTextWidth(sample, tspx) / (1 - padL - padR);
		
		return (int) Math.max(minFrac * Equalizer.screenWidthPx, Math.min(maxFrac * Equalizer.screenWidthPx, w));
		
	}	// solve_by_tspx_bound_by_pc()
	
}	// WidthSolver
