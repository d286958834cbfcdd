package com.symebex.beatmaker;

import android.app.DialogFragment;
import android.widget.RelativeLayout;

import com.symebex.buttons.ButtonGroupClient;
import com.symebex.buttons.ButtonGroupFactory;
import com.symebex.buttons.Dim;
import com.symebex.buttons.GroupType;
import com.symebex.utils.Align;

/**
 * A dialog listing the strings of the "txt" argument as a vertical radio group (id 1000, button
 * id = index) in pickersRL. The subclass sets pickersRL and handles the presses.
 */
public abstract class DialogVerticalPicker extends DialogFragment implements ButtonGroupClient {

	RelativeLayout pickersRL;
	String[] txt;
	float rowHeight = ActivityMain.rowHeightPx;

	protected void inflatePickers()
	{
		txt = getArguments().getStringArray("txt");
		float[] pad = Globals.TXT_PADDING_VERT_PICKERS;
		ButtonGroupFactory.vertical(this, pickersRL, GroupType.RADIO, 1000,
				new Dim(Dim.Type.PERCENTAGE, 1f),
				new Dim(Dim.Type.PX, rowHeight),
				new Dim(Dim.Type.PX, 5f),
				Align.CENTER_CENTER,
				pad[0], pad[1], pad[2], pad[3],
				txt,
				Globals.WHITE_FOR_BTN_TXT, Globals.MIN_SCALE_VERT_PICKERS, Globals.MAX_SCALE_VERT_PICKERS)
				.configureBackground().place();

	}	// inflatePickers()

}	// DialogVerticalPicker
