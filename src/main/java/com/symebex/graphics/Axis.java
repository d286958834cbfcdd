package com.symebex.graphics;

import com.symebex.utils.NumArray;

/**
 * Maps the world limits [xmin, xmax] x [ymin, ymax] onto the plottable area, y upwards. The scales
 * are pixels per world unit.
 */
public class Axis {
	public enum LimsSettingMode
	{
		FIXED_LIMS,
		FIT_BOTH_LIMS,
		FIT_ONLY_X,
		FIT_ONLY_Y
	}

	public LimsSettingMode limsSettingMode = LimsSettingMode.FIT_BOTH_LIMS;
	public float xmin = 0;
	public float xmax = 1;
	public float ymin = 0;
	public float ymax = 1;
	public float xscale;
	public float yscale;

	// plottable area, in canvas pixels
	protected float left;
	protected float top;
	protected float width;
	protected float height;

	/** Called by ChartConfig.set_sizes with the plottable area. */
	void set_area(float left, float top, float width, float height) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}

	public void set_xscale_fromXmax(float xmax) {
		this.xmax = xmax;
		xscale = width/(xmax-xmin);
	}

	public void set_yscale_fromYmax(float ymax) {
		this.ymax = ymax;
		yscale = height/(ymax-ymin);
	}

	public float toScreenX(float u) { return left+(u-xmin)*xscale; }

	/** Flipped: ymin is at the bottom of the area. */
	public float toScreenY(float v) { return top+height-(v-ymin)*yscale; }

	public Grafico makeScreenGrafico(NumArray x, NumArray y) {
		float[] sx = new float[x.vals.length];
		float[] sy = new float[y.vals.length];
		for(int nn=0; nn<sx.length; nn++) sx[nn] = toScreenX(x.vals[nn]);
		for(int nn=0; nn<sy.length; nn++) sy[nn] = toScreenY(y.vals[nn]);
		return new Grafico(sx, sy);
	}
}
