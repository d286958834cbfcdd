/*
 * Turns touch input into camera panning or into a change of the view's height. Every event goes to
 * a ScaleGestureDetector and, while dragEnable is set, to dragDetection. ACTION_DOWN records the
 * position and pointer id and checks whether the touch began on the lower half, ACTION_MOVE sums
 * movement and calls onMove, and ACTION_UP or ACTION_CANCEL clear the pointer id. onMove resizes
 * the height for lower-half touches and otherwise pans along the axes dragDirection allows.
 */
package com.symebex.graphics;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class TouchVectorView extends VectorView
{

	// The ‘active pointer’ is the one currently moving our object.
	protected int activePointerId = -1;

	// gesture detector
	protected Context ctx;
	protected ScaleGestureDetector scaleGestureDetector;
	protected MyScaleGestureListener scaleGestureListener;
	protected boolean dragEnable;

	// scrolling management
	protected ScrollView scroll;
	protected boolean scrollEnable;

	// Control moves
	protected boolean downOnSash;
	/**
	 * lastTouchX/Y hold the previous event's position and posX/Y the running sum of moves; onMove
	 * uses their difference as one event's step.
	 */
	protected float lastTouchX; //remember the last touch position
	protected float lastTouchY;
	protected float posX;		//current pointer position
	protected float posY;
	protected float dragStartX;
	protected float dragStartY;	

	protected DragDirection dragDirection;

	
	
	public TouchVectorView(Context context)
	{
		super(context);
		init(context);
		setDefaults();
	}

	public TouchVectorView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
		setDefaults();
	}

	public TouchVectorView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		init(context);
		setDefaults();
	}

	
	private void init(Context context) 
	{
		ctx = context;
		scaleGestureListener = new MyScaleGestureListener(this);
		scaleGestureDetector = new ScaleGestureDetector(ctx, scaleGestureListener);
		activePointerId = -1; // -1 to signify an invalid pointer.
		downOnSash = false;
	}
	
	/**
	 * Returns true for every event so the view keeps receiving the rest of the gesture, whatever
	 * dragDetection decides.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
    	scaleGestureDetector.onTouchEvent(event);
    	
    	if(this.dragEnable)
    	{
    		dragDetection(event);
    	}
    	
    	return true;
    }
	
	private void setDefaults()
	{
		dragDirection = DragDirection.BOTH;
		dragEnable = true;
		enableScrolling(false);
	}
	
	

	private boolean dragDetection(MotionEvent ev) 
	{
		Log.d( "touch", "TouchVectorView.dragDetection()");

		final int action = MotionEventCompat.getActionMasked(ev);
		boolean out = true;

		switch(action) 
		{
			case MotionEvent.ACTION_DOWN: 
			{
				final int pointerIndex = MotionEventCompat.getActionIndex(ev);

				final float x = MotionEventCompat.getX(ev, pointerIndex);
				final float y = MotionEventCompat.getY(ev, pointerIndex);

				// Remember where we started (for dragging)
				lastTouchX = x;
				lastTouchY = y;
				posX = x;
				posY = y;
				dragStartX = x;
				dragStartY = y;

				// Save the ID of this pointer (for dragging)
				activePointerId = MotionEventCompat.getPointerId(ev, pointerIndex);	
				
				// True when the touch starts below half the height in the layout parameters; such
				// a drag resizes the view instead of panning it.
				downOnSash = posY > getLayoutParams().height/2;
				
				break;
			}

			case MotionEvent.ACTION_MOVE: 
			{
				// findPointerIndex yields -1 once the tracked pointer is gone from the event, and
				// the guard below then skips the move.
				final int pointerIndex = MotionEventCompat.findPointerIndex(ev,activePointerId);
				Log.d("ontouch", "pointerIndex = " + pointerIndex);

				// Only move if the active pointer is still present.
				if( pointerIndex >= 0 )
				{
					final float x = MotionEventCompat.getX(ev, pointerIndex);
					final float y = MotionEventCompat.getY(ev, pointerIndex);

					// Calculate the distance moved
					final float dx = x - lastTouchX;
					final float dy = y - lastTouchY;

					posX +=dx;
					posY +=dy;
					// onMove runs before lastTouchX/Y are updated, so posX - lastTouchX is this
					// event's step; example: last x 100, new x 112 gives posX 112 and a 12-pixel
					// step. Updating first would make every step zero.
					out = onMove();
					
					// Remember this touch position for the next move event
					lastTouchX = x;
					lastTouchY = y;
				}
				break;
			}

			case MotionEvent.ACTION_UP: 
			{
				activePointerId = -1;
				
				onFingerUp();
				
				out = false;
				break;
			}

			case MotionEvent.ACTION_CANCEL: 
			{
				activePointerId = -1;
				break;
			}
			
		}
		return out;
	}
		
	private boolean onMove()
	{
		/*Estamos arrastrando el borde inferior, entonces cambiaremos la altura del gráfico*/ 
		if( this.downOnSash ) 
		{
			// The cast truncates toward zero, so a move of 0.7 pixels changes nothing.
			final int nPixels = (int) (this.posY-this.lastTouchY);
			tryChangeHeight(nPixels);
		}
		else if( this.dragDirection == DragDirection.HORIZONTAL )
		{
			final int nPixels = (int) (this.posX-this.lastTouchX);
			// Int arguments select VectorView's int overload of moveCamera.
			this.moveCamera( nPixels, 0);
			Log.d("touch", "nPixels = " + Integer.toString(nPixels));
		}
		else if( this.dragDirection == DragDirection.VERTICAL )
		{
			final int nPixels = (int) (this.posY-this.lastTouchY);
			this.moveCamera(0,nPixels);
		}
		else 
		{
			// Any other direction, which includes BOTH, pans on both axes at once.
			this.moveCamera((int) (this.posX-this.lastTouchX),(int) (this.posY-this.lastTouchY));
			Log.d("touch", "Horizontal pixels = " + Integer.toString((int) (this.posX-this.lastTouchX)));
		}

		return true;
	}
	
	protected void onFingerUp()
	{
		this.enableScrolling(true);
	}
	protected void enableScrolling(boolean enable) 
	{
		// The flag changes only while a scroll view is set; with scroll null the call has no
		// effect.
		if(scroll != null) scrollEnable = enable;
	}
	
	/**
	 * Applies the change only if the new height is at least 100; example: height 150 and Δy -60
	 * would give 90, so nothing changes and false is returned.
	 */
	private boolean tryChangeHeight(int Δy)
	{
		boolean out = false;
		
		ViewGroup.LayoutParams params = this.getLayoutParams();
		
		int new_height = params.height + Δy;
		if( new_height >= 100 )
		{
			params.height = new_height;
			this.setLayoutParams(params);
			
			out = true;
		}
		
		return out;
	}

	public void setDragDirection(DragDirection dragDirection) {
		this.dragDirection = dragDirection;
	}	
	
	public void setDragEnable(boolean dragEnable) {
		this.dragEnable = dragEnable;
	}

	protected enum DragDirection
	{
		VERTICAL,
		HORIZONTAL,
		BOTH
	}
	
}
