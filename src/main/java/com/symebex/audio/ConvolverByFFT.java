package com.symebex.audio;

import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.FastFourierTransformer;
import org.apache.commons.math3.transform.TransformType;

import java.util.Arrays;

/**
 * Convolves interleaved stereo (even samples left, odd right) with one kernel per channel, with no
 * latency, by uniformly partitioned overlap-add: each block gives back as many samples as it brings.
 */
public class ConvolverByFFT extends ProcessorOfCircularBuffer {

	private Channel left, right;

	/**
	 * @param fftPoints a power of 2; kernels longer than fftPoints/2 are cut into parts that long
	 * @param fsamp not used: the kernels are already at the sampling frequency
	 */
	public ConvolverByFFT(float[] kernelL, float[] kernelR, int fftPoints, float fsamp, int bufferLen) {
		super(bufferLen);
		left = new Channel(kernelL, fftPoints);
		right = new Channel(kernelR, fftPoints);
	}

	@Override
	protected float[] process() {
		float[] x = in.readOnceAllNewSamples();
		float[] y = new float[x.length];
		left.convolve(x, y, 0);
		right.convolve(x, y, 1);
		return y;
	}	// process()

	@Override
	public void reset() {
		super.reset();
		left.clear();
		right.clear();
	}	// reset()

	/**
	 * One channel. The kernel is cut into P parts of B = N/2 samples, the input into windows of B
	 * samples on a fixed grid. Window w convolved with part p lands in output slot w+p, and the
	 * spectra of the next P slots are summed in a ring. A block outputs its samples from the
	 * current slot plus the tail of the previous one.
	 */
	private static class Channel {

		private final int N, B, P;
		private final double[][][] H;	// spectra of the kernel parts
		private final double[][][] Y;	// spectra of the output slots, Y[w] the current one
		private final double[][] X = new double[2][], y = new double[2][];	// work arrays
		private final double[] tail;	// second half of the last finished slot
		private int w;	// ring index of the current slot
		private int pos;	// samples already in the current window

		Channel(float[] kernel, int fftPoints) {
			N = fftPoints;
			B = N / 2;
			P = (kernel.length + B - 1) / B;
			H = new double[P][2][N];
			for (int p=0; p<P; p++) {
				for (int k=0; k<B && p*B + k<kernel.length; k++) H[p][0][k] = kernel[p*B + k];
				FastFourierTransformer.transformInPlace(H[p], DftNormalization.STANDARD, TransformType.FORWARD);
			}
			Y = new double[P][2][N];
			tail = new double[B];
		}

		/** convolves the samples of channel c in interleaved x, into the same places of out */
		void convolve(float[] x, float[] out, int c) {
			int M = x.length / 2;
			int i = 0;
			while (i < M) {
				int n = Math.min(B - pos, M - i);
				// the new samples at their place in the window, zeros elsewhere
				X[0] = new double[N];
				X[1] = new double[N];
				for (int k=0; k<n; k++) X[0][pos + k] = x[2*(i + k) + c];
				FastFourierTransformer.transformInPlace(X, DftNormalization.STANDARD, TransformType.FORWARD);
				for (int p=0; p<P; p++) {
					double[][] S = Y[(w + p) % P];
					for (int k=0; k<N; k++) {
						S[0][k] += X[0][k] * H[p][0][k] - X[1][k] * H[p][1][k];
						S[1][k] += X[0][k] * H[p][1][k] + X[1][k] * H[p][0][k];
					}
				}
				// the current slot so far, back in time: later samples of the window don't touch these
				y[0] = Y[w][0].clone();
				y[1] = Y[w][1].clone();
				FastFourierTransformer.transformInPlace(y, DftNormalization.STANDARD, TransformType.INVERSE);
				for (int k=0; k<n; k++) out[2*(i + k) + c] = (float) (y[0][pos + k] + tail[pos + k]);
				pos += n;
				i += n;
				if (pos == B) {
					// window done: its second half goes on the next slot, and the slot is reused
					System.arraycopy(y[0], B, tail, 0, B);
					Arrays.fill(Y[w][0], 0);
					Arrays.fill(Y[w][1], 0);
					w = (w + 1) % P;
					pos = 0;
				}
			}
		}	// convolve()

		void clear() {
			for (double[][] S : Y) {
				Arrays.fill(S[0], 0);
				Arrays.fill(S[1], 0);
			}
			Arrays.fill(tail, 0);
			w = 0;
			pos = 0;
		}	// clear()

	}	// Channel

}	// ConvolverByFFT
