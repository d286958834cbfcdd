package com.symebex.gesture;

import android.support.v4.view.MotionEventCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * All state is static, so every TouchPad shares one drag, one scroll view and one client.
 * Constructing another replaces the scroll view and resets the drag.
 */
public class TouchPad {
	protected static MyScrollView scroll;
	protected static boolean dragEnable;
	protected static boolean scrollEnable;
	protected static float mLastTouchX;
	protected static float mLastTouchY;
	protected static float dragStartX;
	protected static float dragStartY;
	protected static float mPosX;
	protected static float mPosY;
	protected static boolean movingHorizontally;
	protected static int mActivePointerId = -1;

	protected static TouchPadClient touchPadClient;


	public TouchPad(RelativeLayout c, MyScrollView s) {
		scroll=s;

		init();

		// Returning true consumes every touch on the layout, even when no drag is active.
		c.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				Log.d("ontouch", "TouchPad.onTouch()");
				// Drags are tracked only after actionDown has locked the scroll view, and until
				// the finger lifts.
				if (dragEnable && !scrollEnable) {
					dragDetection(motionEvent);
				}
				return true;
			}
		});
	}

	private static void init() {
		mActivePointerId = -1;
		dragEnable = false;
		enableScrolling(true);
	}

	private boolean dragDetection(MotionEvent ev) {
		Log.d("ontouch","TouchPad.dragDetection()");
		boolean out=true;
		final int action = MotionEventCompat.getActionMasked(ev);

		switch (action) {
			case MotionEvent.ACTION_DOWN: {
				final int pointerIndex = MotionEventCompat.getActionIndex(ev);
				final float x = MotionEventCompat.getX(ev, pointerIndex);
				final float y = MotionEventCompat.getY(ev, pointerIndex);

				// Remember where we started (for dragging)
				mLastTouchX = x;
				mLastTouchY = y;
				mPosX=x;
				mPosY=y;
				dragStartX=x;
				dragStartY=y;
				// Save the ID of this pointer (for dragging)
				mActivePointerId = MotionEventCompat.getPointerId(ev, 0);
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				final int pointerIndex =
						MotionEventCompat.findPointerIndex(ev, mActivePointerId);
				Log.d("ontouch","pointerIndex = "+pointerIndex);
				final float x = MotionEventCompat.getX(ev, pointerIndex);
				final float y = MotionEventCompat.getY(ev, pointerIndex);
				// Calculate the distance moved
				final float dx = x - mLastTouchX;
				final float dy = y - mLastTouchY;

				// mPos accumulates deltas, so it stays continuous when the active pointer changes.
				mPosX += dx;
				mPosY += dy;

				onMove();

				// Remember this touch position for the next move event
				mLastTouchX = x;
				mLastTouchY = y;


				break;
			}

			case MotionEvent.ACTION_UP: {
				mActivePointerId = -1;
				dragEnable=false;
				onFingerUp();
				out=false;
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				// Cancel ends the drag as a lift does: the client hears it and scrolling comes back.
				mActivePointerId = -1;
				dragEnable=false;
				onFingerUp();
				break;
			}
			case MotionEvent.ACTION_POINTER_UP: {

				final int pointerIndex = MotionEventCompat.getActionIndex(ev);
				final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);

				if (pointerId == mActivePointerId) {
					// This was our active pointer going up. Choose a new
					// active pointer and adjust accordingly.
					final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
					mLastTouchX = MotionEventCompat.getX(ev, newPointerIndex);
					mLastTouchY = MotionEventCompat.getY(ev, newPointerIndex);
					mActivePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
				}
				break;
			}
		}

		return out;
	}

	/**
	 * Reports the total offset from the drag start along one axis. For example, a start at y 100
	 * and a current y of 160 gives 60. This needs touchPadClient, which only actionDown sets.
	 */
	private static void onMove() {
		int nPixels;
		if(movingHorizontally) {
			nPixels = (int)(mPosX-dragStartX);
		} else {
			nPixels = (int)(mPosY-dragStartY);
		}
		touchPadClient.onFingerMove(nPixels);
	}

	protected void onFingerUp() {
		touchPadClient.onFingerUp();
		enableScrolling(true);
	}

	protected static void enableScrolling(boolean enable) {
		if(scroll!=null) {
			scrollEnable = enable;
			scroll.setEnableScrolling(scrollEnable);
		}
	}

	/**
	 * A client calls this on its own touch-down to take over the gesture. Scrolling stays locked
	 * until the finger lifts or the gesture is cancelled.
	 */
	public void actionDown(TouchPadClient client, boolean movingHorizontally) {
		touchPadClient = client;
		dragEnable = true;
		TouchPad.movingHorizontally = movingHorizontally;
		enableScrolling(false);
	}

}
