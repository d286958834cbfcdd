package com.symebex.graphics;

import android.content.Context;

/**
 * Sizes, margins, colors and tick settings of a chart, and its Axis. The y labels go in the right
 * margin and the x labels in the bottom one.
 */
public class ChartConfig {
	public Axis axis;

	public boolean automaticallyMakeSpaceForTicks = true;
	public int leftMarg_px;
	public int topMarg_px;
	public int rightMarg_px;
	public int bottomMarg_px;
	public int width;
	public int height;

	public boolean tickOn_x = true;
	public boolean tickOn_y = true;
	public boolean useDateAsXLabels = false;
	public float tick_ts_px;	// tick label text size
	public float tick_len_px;

	public int color_bg = 0xFF202020;
	public int color_bg_paintable = 0xFF2C2C2C;
	public int color_bg_plottable = 0xFF000000;
	public int color_ticks = 0xFFCCCCCC;

	public ChartConfig(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		tick_ts_px = 12*density;
		tick_len_px = 5*density;
		// Left and top leave room for the halves of the first x label and the top y label.
		leftMarg_px = (int) (10*density);
		topMarg_px = (int) (10*density);
		rightMarg_px = (int) (50*density);
		bottomMarg_px = (int) (25*density);
		axis = new Axis();
	}

	/** The plottable area is the view minus the margins. */
	public void set_sizes(int w, int h) {
		width = w;
		height = h;
		axis.set_area(leftMarg_px, topMarg_px, w-leftMarg_px-rightMarg_px, h-topMarg_px-bottomMarg_px);
	}

	public void fitAxis_both(PlottableGrafico g) {
		fitAxis_x(g);
		fitAxis_y(g);
	}

	public void fitAxis_x(PlottableGrafico g) {
		float min = g.min_x();
		float max = g.max_x();
		// A single x gets a span of 2 around it, so the scale stays finite.
		if(min==max) { min-=1; max+=1; }
		axis.xmin = min;
		axis.set_xscale_fromXmax(max);
	}

	public void fitAxis_y(PlottableGrafico g) {
		float min = g.min();
		float max = g.max();
		// A flat graph gets a span of 2 around its value.
		if(min==max) { min-=1; max+=1; }
		axis.ymin = min;
		axis.set_yscale_fromYmax(max);
	}
}
