package com.symebex.buttons;

/**
 * A group client told when the group's buttons are in its container.
 */
public interface AsyncButtonGroupClient
{
	void onGroupReady(int groupId);
	
}	// AsyncButtonGroupClient
