package com.symebex.graphics;

import android.view.ScaleGestureDetector;

/**
 * Zooms the view by each step of a pinch, about the pinch's focus, which stays where it is on screen.
 */
public class MyScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	protected VectorView view;

	public MyScaleGestureListener(VectorView view) {
		this.view = view;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		// The factor is relative to the previous step, so it multiplies the current scale.
		view.zoom(detector.getScaleFactor(), (int) detector.getFocusX(), (int) detector.getFocusY());
		return true;
	}
}
