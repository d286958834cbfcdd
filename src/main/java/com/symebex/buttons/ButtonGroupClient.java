package com.symebex.buttons;

import android.view.View;

/**
 * Receives the events of a ButtonGroup's buttons, with the group's id.
 */
public interface ButtonGroupClient
{
	void onButtonPressed(int groupId, int id);
	
	void onButtonReleased(int groupId, int id);
	
	/**
	 * Called once per button by configureBackground(): the client gives it its drawables.
	 */
	void assignBackground(int groupId, int id, View view);
	
}	// ButtonGroupClient
