package com.symebex.buttons;

import android.view.ViewGroup;

/**
 * Told once by Placer.waitForSizes() when the view has its size.
 */
public interface SizesClient
{
	void onSizesReady(ViewGroup vg, int widthPx, int heightPx, String tag);
	
}	// SizesClient
