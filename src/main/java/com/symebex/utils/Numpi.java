package com.symebex.utils;

/**
 * Array helpers in the manner of numpy. Functions with an out array write into it and return it;
 * out may be one of the inputs.
 */
public class Numpi {

	public static float min(float[] a) {
		float m = a[0];
		for (float v : a) if (v < m) m = v;
		return m;
	}	// min()

	public static float max(float[] a) {
		float m = a[0];
		for (float v : a) if (v > m) m = v;
		return m;
	}	// max()

	public static int max(int[] a) {
		int m = a[0];
		for (int v : a) if (v > m) m = v;
		return m;
	}	// max()

	public static float sum(float[] a) {
		float s = 0;
		for (float v : a) s += v;
		return s;
	}	// sum()

	public static float mean(float[] a) {
		return sum(a) / a.length;
	}	// mean()

	public static float maxminDiff(float[] a) {
		return max(a) - min(a);
	}	// maxminDiff()

	/** index of the minimum, the first one on ties */
	public static int posmin(float[] a) {
		int p = 0;
		for (int nn=1; nn<a.length; nn++) if (a[nn] < a[p]) p = nn;
		return p;
	}	// posmin()

	public static float[] abs(float[] a, float[] out) {
		for (int nn=0; nn<a.length; nn++) out[nn] = Math.abs(a[nn]);
		return out;
	}	// abs()

	public static float[] sub(float[] a, float b, float[] out) {
		for (int nn=0; nn<a.length; nn++) out[nn] = a[nn] - b;
		return out;
	}	// sub()

	public static float[] add(float[] a, float[] b, float[] out) {
		for (int nn=0; nn<a.length; nn++) out[nn] = a[nn] + b[nn];
		return out;
	}	// add()

	public static float[] constants(float v, int n) {
		float[] out = new float[n];
		for (int nn=0; nn<n; nn++) out[nn] = v;
		return out;
	}	// constants()

	/** start, start+step, ... up to stop included: range(1, 4, 1) gives {1, 2, 3, 4} */
	public static int[] range(int start, int stop, int step) {
		int[] out = new int[(stop - start) / step + 1];
		for (int nn=0; nn<out.length; nn++) out[nn] = start + nn * step;
		return out;
	}	// range()

}	// Numpi
