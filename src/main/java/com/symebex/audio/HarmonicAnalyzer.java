package com.symebex.audio;

/**
 * Fundamental frequency of a block by the YIN method (cumulative mean normalised difference),
 * refined by a parabola through the dip, so the result is good to a fraction of a cent.
 */
public class HarmonicAnalyzer {

	private static final double SILENCE_RMS = 0.01;	// samples lie in [-1, 1]
	private static final double THRESHOLD = 0.15;	// highest dip that counts as voiced
	private static final double F_MIN = 60, F_MAX = 1200;	// Hz

	private static int fs;
	private static int minLag, maxLag;

	/**
	 * The samples come from shorts2floats, always real, so inputIsReal changes nothing here.
	 */
	public static void set(int fsamp, int blocklen, boolean inputIsReal) {
		fs = fsamp;
		maxLag = (int) Math.min(Math.ceil(fsamp / F_MIN), blocklen / 2);
		minLag = (int) Math.floor(fsamp / F_MAX);
	}	// set()

	/**
	 * F0 in Hz of a block with zero mean, or -1 for silence or unvoiced input.
	 */
	public static float detectF0(float[] block) {
		double energy = 0;
		for (float v : block) energy += v * v;
		if (Math.sqrt(energy / block.length) < SILENCE_RMS) return -1;

		// d'(tau) = d(tau) * tau / sum of d(1..tau), with d(tau) the squared difference at lag tau
		int W = block.length - maxLag;
		double[] dn = new double[maxLag + 1];
		dn[0] = 1;
		double acc = 0;
		for (int tau=1; tau<=maxLag; tau++) {
			double d = 0;
			for (int j=0; j<W; j++) {
				double diff = block[j] - block[j + tau];
				d += diff * diff;
			}
			acc += d;
			// acc stays 0 while the compared samples are all equal, e.g. silence before an onset
			dn[tau] = acc > 0 ? d * tau / acc : 1;
		}

		// first dip under the threshold, then down to its bottom
		int tau = Math.max(minLag, 1);
		while (tau < maxLag && dn[tau] >= THRESHOLD) tau++;
		if (tau >= maxLag) return -1;
		while (tau + 1 < maxLag && dn[tau + 1] < dn[tau]) tau++;

		// vertex of the parabola through tau-1, tau, tau+1; flat or upside down only at minLag
		double a = dn[tau - 1], b = dn[tau], c = dn[tau + 1];
		double den = a - 2 * b + c;
		double shift = den > 0 ? (a - c) / (2 * den) : 0;
		return (float) (fs / (tau + shift));
	}	// detectF0()

}	// HarmonicAnalyzer
