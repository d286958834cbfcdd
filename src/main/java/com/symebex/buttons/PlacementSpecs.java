package com.symebex.buttons;

import android.view.View;

/**
 * Where Placer puts a view: left/top in pixels, and its size.
 */
public class PlacementSpecs
{
	final View v;
	int x, y, w, h;
	
	public PlacementSpecs(View v)
	{
		this.v = v;
		
	}	// PlacementSpecs()
	
	public void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
		
	}	// setPosition()
	
	public void setSizes(int w, int h)
	{
		this.w = w;
		this.h = h;
		
	}	// setSizes()
	
}	// PlacementSpecs
