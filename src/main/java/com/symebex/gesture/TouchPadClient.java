package com.symebex.gesture;

/**
 * Receives a drag that the client started with TouchPad.actionDown.
 */
public interface TouchPadClient {
	/** nPixels: offset from where the drag started, along the axis given to actionDown. */
	void onFingerMove(int nPixels);
	void onFingerUp();
}
