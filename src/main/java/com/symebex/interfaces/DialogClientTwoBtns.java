package com.symebex.interfaces;

/**
 * Receives both buttons of a dialog; tag is the dialog's fragment tag.
 */
public interface DialogClientTwoBtns extends DialogClientOneBtn
{
	void onNegBtnPressed(String tag);
	
}	// DialogClientTwoBtns
