package com.symebex.utils;

import java.util.ArrayList;

/**
 * Static helpers on lists, the list twin of Numpi. An index of -1 stands for "not found": the find
 * methods return it, and the methods taking indexes skip it.
 */
public final class NumpiL {

	public static ArrayList<Float> clone(ArrayList<Float> a) { return new ArrayList<Float>(a); }

	/** Elements start to stop-1. */
	public static ArrayList<Float> clone(ArrayList<Float> a, int start, int stop) {
		return new ArrayList<Float>(a.subList(start, stop));
	}

	public static float min(ArrayList<Float> a) { return a.get(posmin(a)); }

	public static float max(ArrayList<Float> a) { return a.get(posmax(a)); }

	/** The first position of the largest value. */
	public static int posmax(ArrayList<Float> a) {
		int p = 0;
		for( int nn=1; nn<a.size(); nn++) if(a.get(nn)>a.get(p)) p = nn;
		return p;
	}

	public static int posmin(ArrayList<Float> a) {
		int p = 0;
		for( int nn=1; nn<a.size(); nn++) if(a.get(nn)<a.get(p)) p = nn;
		return p;
	}

	/** -1 when no value equals s. */
	public static int findFirstEqualTo(ArrayList<Float> a, float s) {
		for( int nn=0; nn<a.size(); nn++) if(a.get(nn)==s) return nn;
		return -1;
	}

	public static ArrayList<Integer> findEqualTo(ArrayList<Float> a, float s) {
		ArrayList<Integer> out = new ArrayList<Integer>();
		for( int nn=0; nn<a.size(); nn++) if(a.get(nn)==s) out.add(nn);
		return out;
	}

	public static ArrayList<Integer> findNotEqualTo(ArrayList<Float> a, float s) {
		ArrayList<Integer> out = new ArrayList<Integer>();
		for( int nn=0; nn<a.size(); nn++) if(a.get(nn)!=s) out.add(nn);
		return out;
	}

	public static ArrayList<Integer> findAbove(ArrayList<Float> a, float s) {
		ArrayList<Integer> out = new ArrayList<Integer>();
		for( int nn=0; nn<a.size(); nn++) if(a.get(nn)>s) out.add(nn);
		return out;
	}

	public static ArrayList<Integer> findBelow(ArrayList<Float> a, float s) {
		ArrayList<Integer> out = new ArrayList<Integer>();
		for( int nn=0; nn<a.size(); nn++) if(a.get(nn)<s) out.add(nn);
		return out;
	}

	/** For each value of b, the first position of it in a, or -1. */
	public static ArrayList<Integer> findEqualTo(ArrayList<Float> a, ArrayList<Float> b) {
		ArrayList<Integer> out = new ArrayList<Integer>();
		for(float s : b) out.add(findFirstEqualTo(a, s));
		return out;
	}

	public static void writeAtIndex(ArrayList<Float> a, int i, float s) { a.set(i, s); }

	/** a[indexes[k]] = newvals[k]. */
	public static void writeAtIndexes(ArrayList<Float> a, ArrayList<Integer> indexes, ArrayList<Float> newvals) {
		for( int k=0; k<indexes.size(); k++) {
			if(indexes.get(k)>=0) a.set(indexes.get(k), newvals.get(k));
		}
	}

	/** The values at the indexes, in their order; repeated indexes repeat values. */
	public static ArrayList<Float> copyAtIndexes(ArrayList<Float> a, ArrayList<Integer> indexes) {
		ArrayList<Float> out = new ArrayList<Float>();
		for(int i : indexes) if(i>=0) out.add(a.get(i));
		return out;
	}

	/** Elements 0, n, 2n... */
	public static ArrayList<Float> decimate(ArrayList<Float> a, int n) {
		ArrayList<Float> out = new ArrayList<Float>();
		for( int nn=0; nn<a.size(); nn+=n) out.add(a.get(nn));
		return out;
	}

	public static float[] toArray(ArrayList<Float> a) {
		float[] out = new float[a.size()];
		for( int nn=0; nn<out.length; nn++) out[nn] = a.get(nn);
		return out;
	}

	public static boolean belongsTo(ArrayList<Integer> a, int s) { return a.contains(s); }
}
