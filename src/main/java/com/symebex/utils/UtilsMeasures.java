package com.symebex.utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

public class UtilsMeasures
{
	public static float dp2px(float dp, Context ctx)
	{
		return dp * ctx.getResources().getDisplayMetrics().density;
		
	}	// dp2px()
	
	/**
	 * Vertical dp to pixels, by the screen's real vertical dpi rather than its density bucket.
	 */
	public static float dp2vpx(float dp, Context ctx)
	{
		return dp * ctx.getResources().getDisplayMetrics().ydpi / DisplayMetrics.DENSITY_DEFAULT;
		
	}	// dp2vpx()
	
	public static float px2dp(float px, Context ctx)
	{
		return px / ctx.getResources().getDisplayMetrics().density;
		
	}	// px2dp()
	
	/**
	 * Largest text size (px) at which sample fits widthPx x heightPx. Text sizes scale linearly,
	 * so one measure at a reference size is enough.
	 */
	public static float autoFitTextSize_px(int widthPx, int heightPx, String sample)
	{
		float ref = 100f;
		
		return ref * Math.min(widthPx / getTextWidth(sample, ref), heightPx / getTextHeight(sample, ref));
		
	}	// autoFitTextSize_px()
	
	public static float getTextWidth(String txt, float tsPx)
	{
		Paint p = new Paint();
		p.setTextSize(tsPx);
		
		return p.measureText(txt);
		
	}	// getTextWidth()
	
	/**
	 * Height of the ink bounds, e.g. the cap height for "M".
	 */
	public static float getTextHeight(String txt, float tsPx)
	{
		Paint p = new Paint();
		p.setTextSize(tsPx);
		Rect r = new Rect();
		p.getTextBounds(txt, 0, txt.length(), r);
		
		return r.height();
		
	}	// getTextHeight()
	
}	// UtilsMeasures
