package com.symebex.buttons;

import android.view.View;

/**
 * Receives the events of a single ViewButton.
 */
public interface ButtonClient
{
	void onButtonPressed(int id);
	
	void onButtonReleased(int id);
	
	/**
	 * Called by configureBackground(): the client gives the button its drawables.
	 */
	void assignBackground(View btn, int id);
	
}	// ButtonClient
