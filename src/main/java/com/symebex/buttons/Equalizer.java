package com.symebex.buttons;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes, and text sizes that scale with the screen, so every menu shares one base size.
 */
public class Equalizer
{
	public static final float TS_DP_MENU_MIN = 12f;
	public static final float TS_DP_MENU_MAX = 18f;
	
	public static float screenWidthPx, screenHeightPx;
	public static float screenWidthDp, screenHeightDp;
	
	private static float density;
	
	public static void activate(Activity a)
	{
		DisplayMetrics dm = a.getResources().getDisplayMetrics();
		
		density = dm.density;
		screenWidthPx = dm.widthPixels;
		screenHeightPx = dm.heightPixels;
		screenWidthDp = screenWidthPx / density;
		screenHeightDp = screenHeightPx / density;
		
	}	// activate()
	
	/**
	 * The base is 1/24 of the shorter screen side, kept within the menu range: 360 dp gives 15 dp.
	 */
	public static float tsdp(float scale)
	{
		float base = Math.min(screenWidthDp, screenHeightDp) / 24;
		
		return scale * Math.max(TS_DP_MENU_MIN, Math.min(TS_DP_MENU_MAX, base));
		
	}	// tsdp()
	
	public static float tspx(float scale)
	{
		return tsdp(scale) * density;
		
	}	// tspx()
	
	public static float tspx(float scale, Context ctx)
	{
		return tsdp(scale) * ctx.getResources().getDisplayMetrics().density;
		
	}	// tspx()
	
}	// Equalizer
