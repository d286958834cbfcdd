package com.symebex.utils;

/**
 * Ring of floats: writes overwrite the oldest slot; reads give the newest values, oldest first.
 */
public class CircularBuffer {

	private float[] data;
	private int pos;	// next slot to write
	private int nNew;	// values written since the last readOnceAllNewSamples()

	public CircularBuffer(int n) {
		data = new float[n];
	}

	/**
	 * The initial values count as present data, not as new samples.
	 */
	public CircularBuffer(float[] init) {
		data = init.clone();
	}

	public void write(float v) {
		data[pos] = v;
		pos = (pos + 1) % data.length;
		if (nNew < data.length) nNew++;
	}	// write()

	public void write(float[] v) {
		for (float x : v) write(x);
	}	// write()

	/**
	 * The values written since the previous call, oldest first; they then count as read.
	 */
	public float[] readOnceAllNewSamples() {
		float[] out = readLastNewSamples(nNew);
		nNew = 0;
		return out;
	}	// readOnceAllNewSamples()

	/**
	 * A new array with the n most recent slots, oldest first, whether read before or not.
	 */
	public float[] readLastNewSamples(int n) {
		float[] out = new float[n];
		int start = pos - n + data.length;
		for (int nn=0; nn<n; nn++) out[nn] = data[(start + nn) % data.length];
		return out;
	}	// readLastNewSamples()

	public float[] dump() {
		return readLastNewSamples(data.length);
	}	// dump()

	public void reset(float v) {
		for (int nn=0; nn<data.length; nn++) data[nn] = v;
		nNew = 0;
	}	// reset()

}	// CircularBuffer
