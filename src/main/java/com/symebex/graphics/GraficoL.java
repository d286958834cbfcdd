/*
 * Holds a curve as two parallel float lists, x and the inherited vals, where index i of each list
 * forms one point. Factory methods build all-zero or constant curves, and the sort, select,
 * decimate and cut methods return new curves. append, cropAtIndexes, removeNth and union change
 * this curve's own lists, and the last three return this for chaining. toScreenCoordinates copies
 * both lists into arrays and lets an Axis turn them into a screen Grafico.
 */
package com.symebex.graphics;

import com.symebex.utils.NumArray;
import com.symebex.utils.NumArrayL;
import com.symebex.utils.NumpiL;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class GraficoL extends NumArrayL implements PlottableGrafico
{
	/**
	 * X coordinates, paired by index with vals; size() uses the shorter list, so with 5 x values
	 * and 3 y values it reports 3.
	 */
	public ArrayList<Float> x;
	
	
	// Constructors
	public GraficoL() { super(); x = new ArrayList<Float>(); }
	
	public GraficoL(ArrayList<Float> ay) 
	{
		super(ay);
		x = new ArrayList<Float>(ay.size());
	}
		
	/**
	 * ax becomes the x field itself, not a copy, so later changes through either reference are
	 * seen by both.
	 */
	public GraficoL(ArrayList<Float> ax,ArrayList<Float> ay)
	{
		super(ay);
		x = ax;
	}	
		
	public GraficoL(int N)
	{
		super(N);
		x = new ArrayList<Float>(N);
		for( int nn=0; nn<N; nn++) x.add(0f);
	}
		
	/**
	 * Both lists are wrapped in new ArrayLists, so adding to or removing from the copy leaves this
	 * curve's lists as they are.
	 */
	@Override
	public GraficoL copy() { return new GraficoL(new ArrayList<Float>(x),new ArrayList<Float>(vals)); }
	
	/**
	 * The cast needs add to return a GraficoL, otherwise it throws ClassCastException.
	 */
	public static GraficoL constant(int N, float s) { return  (GraficoL) zero(N).add(s); }
		
	public static GraficoL zero(int N) { return new GraficoL(N); }	
		
	/**
	 * Builds one zero y value per x value of g, and passes the domain through NumpiL.clone instead
	 * of handing over g's own list.
	 */
	public static GraficoL newZeroSameDomainAs(GraficoL g)
	{
		int N = g.x.size();
		ArrayList<Float> y = new ArrayList<Float>(N);
		for( int nn=0; nn<N; nn++ ) y.add(0f);
		
		return new GraficoL(NumpiL.clone(g.x), y);
	}
	
	public static GraficoL newZeroSameDomainAs(ArrayList<Float> x)
	{
		int N = x.size();
		ArrayList<Float> y = new ArrayList<Float>(N);
		for( int nn=0; nn<N; nn++ ) y.add(0f);
		
		return new GraficoL(NumpiL.clone(x), y);
	}
	
	/**
	 * Unlike newZeroSameDomainAs, this passes the caller's list itself, so the new curve and the
	 * caller share one x list.
	 */
	public static GraficoL newZeroWithDomainSetTo(ArrayList<Float> x)
	{
		int N = x.size();
		ArrayList<Float> y = new ArrayList<Float>(N);
		for( int nn=0; nn<N; nn++ ) y.add(0f);
		
		return new GraficoL(x, y);
	}
	
	public ArrayList<Float> newX() { return NumpiL.clone(x); }
		
	@Override
	public int size() { return Math.min(x.size(),vals.size()); }  
		
	/**
	 * last_x and lastval throw IndexOutOfBoundsException on an empty list, since get(-1) is out of
	 * range.
	 */
	public float last_x() { return x.get(x.size()-1); }
		
	public float lastval() { return vals.get(vals.size()-1); }
		
	/**
	 * Pairs the extreme y with its x by reading x at the index posmax() reports; argmin does the
	 * same with posmin().
	 */
	public float argmax() { return x.get(posmax()); }
		
	public float argmin() { return x.get(posmin()); }
		
	@Override
	public float min_x() 
	{
		return NumpiL.min(x);
	}
		
	@Override
	public float max_x() 
	{
		return NumpiL.max(x);
	}
		
	public int posmax_x() { return NumpiL.posmax(x);	}
		
	public int posmin_x() {	return NumpiL.posmin(x); }
		
	public int posOfX(float s) { return NumpiL.findFirstEqualTo(x,s); }
		
	/**
	 * Sorts (x,y) pairs by PointX's ordering into two new lists and leaves this curve unchanged.
	 * Arrays.sort on objects is stable, so equal points keep their order, also in the reverseOrder
	 * variants. N comes from vals, so x must be at least as long or x.get throws.
	 */
	public GraficoL sortAscByX()
	{
		int N = vals.size();
		PointX[] points = new PointX[N];
		ArrayList<Float> xn =  new ArrayList<Float>();
		ArrayList<Float> yn =  new ArrayList<Float>();
		int nn;
		
		for( nn=0; nn<N; nn++ )
		{
			points[nn] = new PointX(x.get(nn),vals.get(nn));
		}
		
		Arrays.sort(points);
		
		for( nn=0; nn<N; nn++ )
		{
			xn.add(points[nn].x);
			yn.add(points[nn].y);
		}
		
		return new GraficoL(xn,yn);
	}
		
	public GraficoL sortDescByX()
	{	
		int N = vals.size();
		PointX[] points = new PointX[N];
		ArrayList<Float> xn =  new ArrayList<Float>();
		ArrayList<Float> yn =  new ArrayList<Float>();
		int nn;
		
		for( nn=0; nn<N; nn++ )
		{
			points[nn] = new PointX(x.get(nn),vals.get(nn));
		}
		
		Arrays.sort(points,Collections.reverseOrder());
		
		for( nn=0; nn<N; nn++ )
		{
			xn.add(points[nn].x);
			yn.add(points[nn].y);
		}
		
		return new GraficoL(xn,yn);
	}
		
	public GraficoL sortAscByY()
	{
		int N = vals.size();
		Point[] points = new Point[N];
		ArrayList<Float> xn =  new ArrayList<Float>();
		ArrayList<Float> yn =  new ArrayList<Float>();
		int nn;
		
		for( nn=0; nn<N; nn++ )
		{
			points[nn] = new Point(x.get(nn),vals.get(nn));
		}
		
		Arrays.sort(points);
		
		for( nn=0; nn<N; nn++ )
		{
			xn.add(points[nn].x);
			yn.add(points[nn].y);
		}
		
		return new GraficoL(xn,yn);
	}
		
	public GraficoL sortDescByY()
	{	
		int N = vals.size();
		Point[] points = new Point[N];
		ArrayList<Float> xn =  new ArrayList<Float>();
		ArrayList<Float> yn =  new ArrayList<Float>();
		int nn;
		
		for( nn=0; nn<N; nn++ )
		{
			points[nn] = new Point(x.get(nn),vals.get(nn));
		}
		
		Arrays.sort(points,Collections.reverseOrder());
		
		for( nn=0; nn<N; nn++ )
		{
			xn.add(points[nn].x);
			yn.add(points[nn].y);
		}
		
		return new GraficoL(xn,yn);
	}
	
	public ArrayList<Integer> findXEqualTo(float s) 
	{
		return NumpiL.findEqualTo(x, s);
	}
	
	public ArrayList<Integer> findXNotEqualTo(float s) 
	{
		return NumpiL.findNotEqualTo(x, s);
	}
	
	public ArrayList<Integer> findXAbove(float s) 
	{
		return NumpiL.findAbove(x, s);
	}
	
	public ArrayList<Integer> findXBelow(float s) 
	{
		return NumpiL.findBelow(x, s);
	}
		
	/**
	 * Writes only the first point whose x equals sx; when the index is below zero the call does
	 * nothing.
	 */
	public void writeAtX(float sx, float newval)
	{
		int i = NumpiL.findFirstEqualTo(x,sx);
		if(i>=0) vals.set(i,newval);
	}
		
	public void writeAtX(ArrayList<Float> ax, ArrayList<Float> newvals)
	{
		ArrayList<Integer> indexes = NumpiL.findEqualTo(x,ax);
		NumpiL.writeAtIndexes(vals, indexes, newvals);
	}
		
	public void writePointAtIndex(int i, float newval_x, float newval_y)
	{
		NumpiL.writeAtIndex(x, i, newval_x);
		NumpiL.writeAtIndex(vals, i, newval_y);
	}
		
	public void writePointsAtIndexes(ArrayList<Integer> i, ArrayList<Float> newvals_x, ArrayList<Float> newvals_y)
	{
		NumpiL.writeAtIndexes(x, i, newvals_x);
		NumpiL.writeAtIndexes(vals, i, newvals_y);
	}
		
	public void append(float e, float newval)
	{
		x.add(e);
		vals.add(newval);
	}
		
	/**
	 * Replaces both fields in place and returns this, while selectAtIndexes leaves this curve as
	 * it is and returns a new one.
	 */
	@Override
	public GraficoL cropAtIndexes(ArrayList<Integer> indexes)
	{
		x = NumpiL.copyAtIndexes(x, indexes);
		vals = NumpiL.copyAtIndexes(vals, indexes);
		return this;
	}
		
	@Override
	public GraficoL removeNth(int N)
	{
		// N is an int, so ArrayList.remove(int) removes by position, not the first element equal
		// to N.
		x.remove(N);
		vals.remove(N);
		return this;
	}
		
	/**
	 * Indexes are gathered in the order of a, taking the first match per value; example: x=[1,2,3]
	 * and a=[3,1] give indexes [2,0].
	 */
	public GraficoL cropXEqualTo(ArrayList<Float> a)
	{
		ArrayList<Integer> indexes = new ArrayList<Integer>();
		
		for(float s:a )
		{
			int i = NumpiL.findFirstEqualTo(x, s);
			indexes.add(i);
		}
		
		return cropAtIndexes(indexes);
	}
		
	public GraficoL cropXAbove(float s)
	{
		return cropAtIndexes(NumpiL.findAbove(x,s));
	}
		
	public GraficoL cropXBelow(float s)
	{
		return cropAtIndexes(NumpiL.findBelow(x,s));
	}

	public GraficoL cropXEqualTo(GraficoL g) {
		return cropXEqualTo(g.x);
	}

	/**
	 * Finds positions of g's x values in this curve and writes g's y values there; x itself is not
	 * touched.
	 */
	public GraficoL overwrittenBy(GraficoL g)
	{
		ArrayList<Integer> indexes = NumpiL.findEqualTo(x, g.x);
		NumpiL.writeAtIndexes(vals, indexes, g.vals);
		return this;
	}

	/**
	 * Appends b's points after this curve's own, in place, with no sorting and no removal of
	 * repeated x values.
	 */
	public GraficoL union(GraficoL b)
	{
		x.addAll(b.x);
		vals.addAll(b.vals);
		return this;
	}
	
	@Override
	public GraficoL selectAtIndexes(ArrayList<Integer> indexes)
	{
		ArrayList<Float> new_vals = NumpiL.copyAtIndexes(vals, indexes);
		ArrayList<Float> new_x = NumpiL.copyAtIndexes(x, indexes);
		return new GraficoL(new_x,new_vals);
	}

	@Override
	public GraficoL decimate(int n)
	{
		return new GraficoL( NumpiL.decimate(x, n), NumpiL.decimate(vals, n) );
	}

	@Override
	public GraficoL cut(int start, int stop) {
		return new GraficoL( NumpiL.clone(x,start,stop), NumpiL.clone(vals,start,stop) );
	}

	@Override
	public Grafico toScreenCoordinates(Axis axis) {
		NumArray nx = new NumArray(NumpiL.toArray(this.x));
		NumArray ny = new NumArray(NumpiL.toArray(this.vals));
		return axis.makeScreenGrafico(nx, ny);
	}
}
