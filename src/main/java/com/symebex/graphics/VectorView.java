/*
 * Abstract Android view that keeps an AxisConverter as its camera. init sets the converter up
 * once, and onSizeChanged rescales it on each resize according to onSizeChangedAction. Each public
 * move and zoom method forwards to the converter and then calls invalidate so the view is redrawn.
 */
package com.symebex.graphics;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class VectorView extends View
{
	protected AxisConverter axis;
	protected OnSizeChangedAction onSizeChangedAction;
	
	protected enum OnSizeChangedAction
	{
		ZOOM_BY_DELTA_HEIGHT,
		ZOOM_BY_DELTA_WIDTH,
		ZOOM_BY_HALF_DELTA_HEIGHT,
		ZOOM_BY_HALF_DELTA_WIDTH,
		ZOOM_BY_MIN_DELTA,
		ZOOM_BY_MAX_DELTA,
		ZOOM_BY_HALF_MIN_DELTA,
		ZOOM_BY_HALF_MAX_DELTA,
		CHANGE_VIEWPORT
	}
	
	
	public VectorView(Context context) 
	{
		super(context);
		init();
	}
	
    public VectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public VectorView(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
        init();
    }
	
	private void init() 
	{
		axis = new AxisConverter();
		axis.configAxisByPixelsOriginAndScale(0,0,1);
		// Default policy: scale by half of the relative height change.
		onSizeChangedAction = OnSizeChangedAction.ZOOM_BY_HALF_DELTA_HEIGHT;
	}	
	
	
	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		float scaleFactor;
		
		// Float casts avoid integer division (600/400 would give 1), and the old-size checks skip
		// the first layout, where old sizes are 0, so nothing is divided by zero. This test stands
		// apart from the else-if chain below, but no branch there matches the same action, so at
		// most one zoom happens.
		if( OnSizeChangedAction.ZOOM_BY_DELTA_HEIGHT == this.onSizeChangedAction && oldh > 0)
		{
			scaleFactor = (float) h/ (float) oldh;
			axis.zoom(scaleFactor);
        	this.invalidate();
		}
		
		if( OnSizeChangedAction.ZOOM_BY_DELTA_WIDTH == this.onSizeChangedAction )
    	{
			if( oldw > 0)
    		{
				scaleFactor = (float) w/ (float) oldw;
				axis.zoom(scaleFactor);
        		this.invalidate();
    		}
    	}
		else if( OnSizeChangedAction.ZOOM_BY_MIN_DELTA == this.onSizeChangedAction )
    	{
			if( oldw > 0 && oldh > 0)
    		{
				// Scales by the axis that changed less; example: width 300 to 360 and height 400
				// to 500 differ by 60 and 100, so the factor is 360/300 = 1.2. On equal changes
				// the height is used.
				if( Math.abs(oldw - w) < Math.abs(oldh - h) )
					scaleFactor = (float) w/ (float) oldw;
				else
					scaleFactor = (float) h/ (float) oldh;
				axis.zoom(scaleFactor);	
    			this.invalidate();
    		}
    	}
    	else if( OnSizeChangedAction.ZOOM_BY_MAX_DELTA == this.onSizeChangedAction )
		{
			if( oldw > 0 && oldh > 0)
    		{
    			// Scales by the axis that changed more; on equal changes the height is used.
    			if( Math.abs(oldw - w) > Math.abs(oldh - h) )
					scaleFactor = (float) w/ (float) oldw;
				else
					scaleFactor = (float) h/ (float) oldh;
    			
				axis.zoom(scaleFactor);
    			this.invalidate();
    		}
		}
    	else if( OnSizeChangedAction.ZOOM_BY_HALF_DELTA_HEIGHT == this.onSizeChangedAction )
    	{
    		if( oldh > 0)
    		{
    			// Goes halfway toward the full ratio; example: height 400 to 600 gives (400 +
    			// 100)/400 = 1.25 instead of 1.5.
    			scaleFactor = ((float) oldh + (float) (h-oldh)/2)/ (float) oldh;
    			axis.zoom(scaleFactor);
    			this.invalidate();
    		}
    	}
    	else if( OnSizeChangedAction.ZOOM_BY_HALF_DELTA_WIDTH == this.onSizeChangedAction )
    	{
    		if( oldw > 0)
    		{
    			scaleFactor = ((float) oldw + (float) (w-oldw)/2)/ (float) oldw;
    			axis.zoom(scaleFactor);
    			this.invalidate();
    		}
    	}
    	else if( OnSizeChangedAction.ZOOM_BY_HALF_MIN_DELTA == this.onSizeChangedAction )
    	{
    		if( oldw > 0 && oldh > 0)
    		{
    			if( Math.abs(oldw - w) < Math.abs(oldh - h) )
    				scaleFactor = ((float) oldw + (float) (w-oldw)/2)/ (float) oldw;
    			else
    				scaleFactor = ((float) oldh + (float) (h-oldh)/2)/ (float) oldh;
    			
				axis.zoom(scaleFactor);	
    			this.invalidate();
    		}
    	}
		else if( OnSizeChangedAction.ZOOM_BY_HALF_MAX_DELTA == this.onSizeChangedAction )
		{
			if( oldw > 0 && oldh > 0)
    		{
    			if( Math.abs(oldw - w) > Math.abs(oldh - h) )
					scaleFactor = ((float) oldw + (float) (w-oldw)/2)/ (float) oldw;
				else
					scaleFactor = ((float) oldh + (float) (h-oldh)/2)/ (float) oldh;
    			
				axis.zoom(scaleFactor);
    			this.invalidate();
    		}
		}
    	else if( OnSizeChangedAction.CHANGE_VIEWPORT == this.onSizeChangedAction )
    	{
        	// Only redraws; the camera scale stays as it was.
        	this.invalidate();
    	}    	
	}

	/** MOVE METHODS **/
	public void moveCameraTo(float Du, float Dv)
	{
		axis.moveCameraTo(Du, Dv);
		this.invalidate();
	}
	
	public void moveCameraTo(int Cx, int Cy)
	{
		axis.moveCameraTo(Cx, Cy);
		this.invalidate();
	}
	
	
	
	/**
	 * Java picks the float or int overload from the argument types, so int arguments reach the int
	 * version; each variant redraws after the converter moves.
	 */
	public void moveCamera(float deltaU, float deltaV)
	{
		axis.moveCamera(deltaU, deltaV);
		this.invalidate();
	}
	
	public void moveCamera(int deltaX, int deltaY)
	{
		axis.moveCamera(deltaX, deltaY);
		this.invalidate();
	}

	/** ZOOM METHODS **/
	public void rescale(float scale, float pivotU, float pivotV)
	{
		axis.rescale(scale, pivotU, pivotV);
		this.invalidate();
	}
	
	public void zoom(float scaleFactor, float pivotU, float pivotV)
	{
		axis.zoom(scaleFactor,pivotU,pivotV);
		this.invalidate();
	}
	
	/**
	 * Same overload rule: int pivot coordinates select this variant rather than the float one.
	 */
	public void zoom(float scaleFactor, int pivotX, int pivotY)
	{
		axis.zoom(scaleFactor,pivotX,pivotY);
		this.invalidate();
	}
	
	public void zoom(float scaleFactor)
	{
		axis.zoom(scaleFactor);
		this.invalidate();
	}
	
}
