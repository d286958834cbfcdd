package com.symebex.buttons;

/**
 * RADIO: one button latched at a time. PUSH: buttons only send presses, unless made
 * releasable. MULTIPLE_CHOICES: each button toggles on its own.
 */
public enum GroupType
{
	RADIO,
	PUSH,
	MULTIPLE_CHOICES
	
}	// GroupType
