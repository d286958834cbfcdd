package com.symebex.interfaces;

/**
 * Receives a number picked in a dialog (OK), or its cancellation. It does not extend
 * DialogClientOneBtn, so implementers need no onPosBtnPressed(String).
 */
public interface DialogNumericInputClient
{
	void onPosBtnPressed(String tag, int number);
	void onNegBtnPressed(String tag);
	
}	// DialogNumericInputClient
