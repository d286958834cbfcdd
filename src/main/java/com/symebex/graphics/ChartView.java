package com.symebex.graphics;

/**
 * Holds the chart types ChartSurfaceView switches on. NONE means no data is plotted.
 */
public final class ChartView {
	public enum ChartTypes
	{
		NONE,
		PLOT_LINE,
		PLOT_FILLED
	}
}
