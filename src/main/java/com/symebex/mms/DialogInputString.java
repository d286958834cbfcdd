package com.symebex.mms;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

/**
 * Asks for a line of text. The arguments hold the title ("title") and the initial text ("text");
 * OK and Cancel are reported to the target fragment, a DialogInputStringClient, with this tag.
 */
public class DialogInputString extends DialogFragment
{
	public interface DialogInputStringClient
	{
		void onPosBtnPressed(String tag, String text);
		void onNegBtnPressed(String tag);
	}
	
	static final String ARG_TITLE = "title";
	static final String ARG_TEXT = "text";
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final EditText et = new EditText(getActivity());
		et.setSingleLine();
		et.setText(getArguments().getString(ARG_TEXT));
		
		return new AlertDialog.Builder(getActivity())
			.setTitle(getArguments().getString(ARG_TITLE))
			.setView(et)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					((DialogInputStringClient) getTargetFragment()).onPosBtnPressed(getTag(), et.getText().toString());
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					((DialogInputStringClient) getTargetFragment()).onNegBtnPressed(getTag());
				}
			})
			.create();
		
	}	// onCreateDialog()
	
}	// DialogInputString
