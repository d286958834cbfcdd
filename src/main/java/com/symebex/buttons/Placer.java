package com.symebex.buttons;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 * Puts views into a RelativeLayout at pixel positions, and waits for a view's size.
 */
public class Placer
{
	private RelativeLayout container;
	
	/**
	 * The sizes are the area the caller lays out in; the placements carry their own pixels.
	 */
	public Placer(RelativeLayout container, int widthPx, int heightPx)
	{
		this.container = container;
		
	}	// Placer()
	
	public void registerPlacement(PlacementSpecs specs)
	{
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(specs.w, specs.h);
		lp.leftMargin = specs.x;
		lp.topMargin = specs.y;
		container.addView(specs.v, lp);
		
	}	// registerPlacement()
	
	/**
	 * Calls c once, on the first layout that gives v a non-zero size. It can be called before v is
	 * attached: the view's own observer is merged into the window's on attach.
	 */
	public static void waitForSizes(final ViewGroup v, final SizesClient c)
	{
		v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout()
			{
				if (v.getWidth() == 0 || v.getHeight() == 0) return;
				
				v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				c.onSizesReady(v, v.getWidth(), v.getHeight(), null);
			}
		});
		
	}	// waitForSizes()
	
}	// Placer
