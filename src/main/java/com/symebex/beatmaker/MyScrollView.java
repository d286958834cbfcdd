package com.symebex.beatmaker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The drum matrix's scroll: tells FragmentDrums where it has scrolled to.
 */
public class MyScrollView extends ScrollView {

	public MyScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Room below the last bar, as high as the view, so any bar can scroll to the top. The
	 * layout does not clip to the padding.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		setPadding(0, 0, 0, h);

	}	// onSizeChanged()

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		// no rows before the matrix is built
		if (DrumsMatrix.snappedTops != null)
			FragmentDrums.onScrollChanged(t);

	}	// onScrollChanged()

}	// MyScrollView
