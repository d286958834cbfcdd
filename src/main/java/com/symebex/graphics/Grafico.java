package com.symebex.graphics;

import com.symebex.utils.NumArray;

/**
 * Array counterpart of GraficoL: x[n] is paired with vals[n]. Axis returns its screen graphs as these.
 */
public class Grafico extends NumArray {
	public float[] x;

	public Grafico(float[] x, float[] vals) {
		super(vals);
		this.x = x;
	}

	/** The shorter of the two arrays, as in GraficoL. */
	public int size() { return Math.min(x.length, vals.length); }
}
