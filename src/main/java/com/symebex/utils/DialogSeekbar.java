package com.symebex.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.symebex.interfaces.DialogNumericInputClient;

/**
 * Picks an int in [ARG_MIN_VALUE, ARG_MAX_VALUE] with a SeekBar, opened at ARG_CURRENT_NUMBER.
 * OK reports the value and Cancel the cancellation, to the target fragment after
 * callbackFragmentOnPress(), else to the activity.
 */
public class DialogSeekbar extends DialogFragment
{
	public static final String ARG_CURRENT_NUMBER	= "current_number";
	public static final String ARG_MAX_VALUE		= "max_value";
	public static final String ARG_MIN_VALUE		= "min_value";
	
	// Callers set these before setArguments(), so they are fields, not arguments.
	private String title;
	private boolean toFragment;
	
	public void setTitle(String title) { this.title = title; }
	public void callbackFragmentOnPress() { toFragment = true; }
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final int min = getArguments().getInt(ARG_MIN_VALUE);
		int max = getArguments().getInt(ARG_MAX_VALUE);
		
		final TextView tv = new TextView(getActivity());
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(24);
		
		// The bar runs 0..max-min, so a value is min + progress.
		final SeekBar seek = new SeekBar(getActivity());
		seek.setMax(max - min);
		seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
				tv.setText(Integer.toString(min + progress));
			}
			@Override public void onStartTrackingTouch(SeekBar sb) {}
			@Override public void onStopTrackingTouch(SeekBar sb) {}
		});
		seek.setProgress(getArguments().getInt(ARG_CURRENT_NUMBER) - min);
		tv.setText(Integer.toString(min + seek.getProgress()));
		
		LinearLayout ll = new LinearLayout(getActivity());
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setPadding(30, 20, 30, 20);
		ll.addView(tv);
		ll.addView(seek);
		
		return new AlertDialog.Builder(getActivity())
			.setTitle(title)
			.setView(ll)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					client().onPosBtnPressed(getTag(), min + seek.getProgress());
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					client().onNegBtnPressed(getTag());
				}
			})
			.create();
		
	}	// onCreateDialog()
	
	private DialogNumericInputClient client()
	{
		return (DialogNumericInputClient) (toFragment ? getTargetFragment() : getActivity());
		
	}	// client()
	
}	// DialogSeekbar
