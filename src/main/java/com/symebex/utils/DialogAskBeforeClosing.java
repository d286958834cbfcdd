package com.symebex.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Asks before closing the app: the positive button finishes the activity, the negative one
 * only closes the dialog.
 */
public class DialogAskBeforeClosing extends DialogFragment
{
	private String msg;
	private String posLab;
	private String negLab;
	
	public void setMsg(String msg) { this.msg = msg; }
	public void setPosLab(String posLab) { this.posLab = posLab; }
	public void setNegLab(String negLab) { this.negLab = negLab; }
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		return new AlertDialog.Builder(getActivity())
			.setMessage(msg)
			.setPositiveButton(posLab, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					getActivity().finish();
				}
			})
			.setNegativeButton(negLab, null)	// AlertDialog dismisses itself
			.create();
		
	}	// onCreateDialog()
	
}	// DialogAskBeforeClosing
