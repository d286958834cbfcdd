/*
 * Lets the base ArrayAdapter build each row, then restyles it: the closed spinner gets textPx in
 * color, while drop-down rows get dropTextPx in dropColor over a color background, so the closed
 * spinner's text colour also fills the list.
 */
package com.symebex.beatmaker;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Text sizes in px. The closed spinner shows color; the drop-down rows show dropColor on color.
 */
class MySpinnerAdapter extends ArrayAdapter<String> {

	private int textPx, dropTextPx, color, dropColor;

	MySpinnerAdapter(Context ctx, int layout, String[] entries, int textPx, int dropTextPx, int color,
			int dropColor)
	{
		super(ctx, layout, entries);
		this.textPx = textPx;
		this.dropTextPx = dropTextPx;
		this.color = color;
		this.dropColor = dropColor;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The cast needs the layout's root view to be a TextView; the style is set on each call,
		// since recycled rows come back through convertView.
		TextView tv = (TextView) super.getView(position, convertView, parent);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textPx);
		tv.setTextColor(color);
		return tv;

	}	// getView()

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		TextView tv = (TextView) super.getDropDownView(position, convertView, parent);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, dropTextPx);
		tv.setTextColor(dropColor);
		tv.setBackgroundColor(color);
		return tv;

	}	// getDropDownView()

}	// MySpinnerAdapter
