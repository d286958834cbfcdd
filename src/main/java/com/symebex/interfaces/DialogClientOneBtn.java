package com.symebex.interfaces;

/**
 * Receives the only button of a dialog; tag is the dialog's fragment tag.
 */
public interface DialogClientOneBtn
{
	void onPosBtnPressed(String tag);
	
}	// DialogClientOneBtn
