package com.symebex.graphics;

/**
 * A point of a graph, ordered by y.
 */
public class Point implements Comparable<Point> {
	public float x;
	public float y;

	public Point(float x, float y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public int compareTo(Point p) { return Float.compare(y, p.y); }
}
