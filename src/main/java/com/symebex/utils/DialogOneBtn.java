package com.symebex.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.symebex.interfaces.DialogClientOneBtn;

/**
 * A message with one button. The title is optional: a null title shows none. The button tells
 * the activity, when it is a DialogClientOneBtn, and closes the dialog.
 */
public class DialogOneBtn extends DialogFragment
{
	private String title;
	private String msg;
	private String posLab;
	
	public void setTitle(String title) { this.title = title; }
	public void setMsg(String msg) { this.msg = msg; }
	public void setPosLab(String posLab) { this.posLab = posLab; }
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		return new AlertDialog.Builder(getActivity())
			.setTitle(title)
			.setMessage(msg)
			.setPositiveButton(posLab, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (getActivity() instanceof DialogClientOneBtn) {
						((DialogClientOneBtn) getActivity()).onPosBtnPressed(getTag());
					}
				}
			})
			.create();
		
	}	// onCreateDialog()
	
}	// DialogOneBtn
