package com.symebex.utils;

import java.util.ArrayList;

/**
 * A list of floats. Methods that return this change the list in place; the others return a new
 * object.
 */
public class NumArrayL {
	public ArrayList<Float> vals;

	public NumArrayL() { vals = new ArrayList<Float>(); }

	/** Keeps the caller's list itself. */
	public NumArrayL(ArrayList<Float> a) { vals = a; }

	/** N zeros. */
	public NumArrayL(int N) {
		vals = new ArrayList<Float>(N);
		for( int nn=0; nn<N; nn++) vals.add(0f);
	}

	public NumArrayL copy() { return new NumArrayL(new ArrayList<Float>(vals)); }

	public int size() { return vals.size(); }

	/** Adds s to every value. */
	public NumArrayL add(float s) {
		for( int nn=0; nn<vals.size(); nn++) vals.set(nn, vals.get(nn)+s);
		return this;
	}

	public float min() { return NumpiL.min(vals); }

	public float max() { return NumpiL.max(vals); }

	public int posmax() { return NumpiL.posmax(vals); }

	public int posmin() { return NumpiL.posmin(vals); }

	public NumArrayL cropAtIndexes(ArrayList<Integer> indexes) {
		vals = NumpiL.copyAtIndexes(vals, indexes);
		return this;
	}

	/** Removes by position. */
	public NumArrayL removeNth(int N) {
		vals.remove(N);
		return this;
	}

	public NumArrayL selectAtIndexes(ArrayList<Integer> indexes) { return new NumArrayL(NumpiL.copyAtIndexes(vals, indexes)); }

	public NumArrayL decimate(int n) { return new NumArrayL(NumpiL.decimate(vals, n)); }

	/** Values start to stop-1. */
	public NumArrayL cut(int start, int stop) { return new NumArrayL(NumpiL.clone(vals, start, stop)); }
}
