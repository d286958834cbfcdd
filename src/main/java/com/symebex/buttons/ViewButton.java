package com.symebex.buttons;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewText that acts as a button. Its background shows one of four drawables, in this order:
 * 0 up, 1 latched (down), 2 finger on it, 3 disabled.
 */
public class ViewButton extends ViewText
{
	/**
	 * ALWAYS_PRESSABLE: every activation is a press. PRESSABLE_AND_RELEASABLE: activations
	 * toggle, latching down with a press and coming up with a release.
	 */
	public enum Type { ALWAYS_PRESSABLE, PRESSABLE_AND_RELEASABLE }
	
	private ButtonClient client;
	private int id;
	private Type type;
	
	private Drawable[] bgs;
	private int[] insets;	// left, top, right, bottom in pixels
	
	private boolean latched;
	private boolean fingerDown;
	private boolean onFingerUp = true;
	
	ButtonGroup group;	// set when the button belongs to a group, which applies its rules
	
	public ViewButton(Context context)
	{
		super(context);
		
	}	// ViewButton()
	
	public ViewButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
	}	// ViewButton()
	
	public ViewButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
	}	// ViewButton()
	
	public void configureBtn(ButtonClient client, int id, Type type)
	{
		this.client = client;
		this.id = id;
		this.type = type;
		
	}	// configureBtn()
	
	/**
	 * The client sets the drawables through setBgDrawables().
	 */
	public void configureBackground()
	{
		client.assignBackground(this, id);
		syncBackground();
		
	}	// configureBackground()
	
	/**
	 * As configureBackground(), with the drawables inset by {left, top, right, bottom} pixels.
	 */
	public void configureBackground(int[] insets)
	{
		this.insets = insets;
		configureBackground();
		
	}	// configureBackground()
	
	public void setBgDrawables(Drawable... d)
	{
		bgs = d;
		
	}	// setBgDrawables()
	
	/**
	 * Shows the drawable of the current state.
	 */
	public void syncBackground()
	{
		Drawable d = bgs[!isEnabled() ? 3 : fingerDown ? 2 : latched ? 1 : 0];
		
		if (insets != null) d = new InsetDrawable(d, insets[0], insets[1], insets[2], insets[3]);
		setBackgroundWrapper(d);
		
	}	// syncBackground()
	
	/**
	 * false: the button acts as the finger touches it, instead of when it lifts.
	 */
	public void reactOnFingerUp(boolean b)
	{
		onFingerUp = b;
		
	}	// reactOnFingerUp()
	
	/**
	 * An activation from code, as a tap would do; notify=false keeps the client out of it.
	 */
	public void fakePress(boolean notify)
	{
		if (group != null) group.fakePress(id, notify);
		else activate(notify);
		
	}	// fakePress()
	
	void activate(boolean notify)
	{
		if (type == Type.PRESSABLE_AND_RELEASABLE) latched = !latched;
		syncBackground();
		
		if (notify) {
			if (type == Type.ALWAYS_PRESSABLE || latched) client.onButtonPressed(id);
			else client.onButtonReleased(id);
		}
		
	}	// activate()
	
	/**
	 * The latched look, without callbacks.
	 */
	void setLatched(boolean b)
	{
		latched = b;
		syncBackground();
		
	}	// setLatched()
	
	/**
	 * Disabled shows slot 3 and ignores touches. The drawables may come later, with
	 * configureBackground().
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		if (bgs != null) syncBackground();
		
	}	// setEnabled()
	
	/**
	 * True while latched.
	 */
	@Override
	public boolean isPressed()
	{
		return latched;
		
	}	// isPressed()
	
	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		if (!isEnabled()) return true;
		
		switch (e.getActionMasked()) {
		
			case MotionEvent.ACTION_DOWN:
				fingerDown = true;
				syncBackground();
				if (!onFingerUp) fakePress(true);
				break;
				
			case MotionEvent.ACTION_UP:
				fingerDown = false;
				syncBackground();
				// only a finger lifted inside the button activates it
				if (onFingerUp && e.getX() >= 0 && e.getX() < getWidth() && e.getY() >= 0 && e.getY() < getHeight()) {
					fakePress(true);
				}
				break;
				
			case MotionEvent.ACTION_CANCEL:
				fingerDown = false;
				syncBackground();
				break;
				
			default:
				break;
		}
		
		return true;
		
	}	// onTouchEvent()
	
}	// ViewButton
