package com.symebex.buttons;

/**
 * A length in pixels, or a fraction (0..1) of the container's matching side.
 */
public class Dim
{
	public enum Type { PX, PERCENTAGE }
	
	final Type type;
	private final float value;
	
	public Dim(Type type, float value)
	{
		this.type = type;
		this.value = value;
		
	}	// Dim()
	
	/**
	 * Pixels, given the container's side the fraction refers to.
	 */
	float px(float side)
	{
		return type == Type.PX ? value : value * side;
		
	}	// px()
	
}	// Dim
