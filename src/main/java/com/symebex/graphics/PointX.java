package com.symebex.graphics;

/**
 * A point of a graph, ordered by x.
 */
public class PointX implements Comparable<PointX> {
	public float x;
	public float y;

	public PointX(float x, float y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public int compareTo(PointX p) { return Float.compare(x, p.x); }
}
