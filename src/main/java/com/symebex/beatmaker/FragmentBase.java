package com.symebex.beatmaker;

import android.app.Fragment;
import android.view.View;
import android.view.ViewTreeObserver;

import com.symebex.utils.UtilsMeasures;

/**
 * Base of the screens shown in ActivityMain's fragments_container. The sizes are those of that
 * area and are shared by all screens.
 */
public class FragmentBase extends Fragment
{
	protected static Fragment thisFrag;
	
	protected static int topWidthPx, topHeightPx;
	protected static int topWidthDp, topHeightDp;
	
	/**
	 * Waits until the screens' area has a size, sets the sizes and calls loadUI() once, if this
	 * fragment is still added. Called at the end of onCreateView, when this fragment's views are
	 * not laid out yet.
	 */
	protected void getSizes()
	{
		final View area = getActivity().findViewById(R.id.fragments_container);
		
		area.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (area.getWidth() == 0 || area.getHeight() == 0) return;
				
				area.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				
				topWidthPx = area.getWidth();
				topHeightPx = area.getHeight();
				topWidthDp = (int) UtilsMeasures.px2dp(topWidthPx, area.getContext());
				topHeightDp = (int) UtilsMeasures.px2dp(topHeightPx, area.getContext());
				
				// a fragment replaced before the layout (a restored one) builds no screen
				if (isAdded()) loadUI();
			}
		});
		
	}	// getSizes()
	
	/**
	 * Builds the screen's views once the sizes are known.
	 */
	protected void loadUI()
	{
	}	// loadUI()
	
}	// FragmentBase
