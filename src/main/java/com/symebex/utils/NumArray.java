package com.symebex.utils;

/**
 * Array of floats; the list counterpart is NumArrayL.
 */
public class NumArray {
	public float[] vals;

	public NumArray(float[] a) {
		vals = a;
	}
}
