package com.symebex.beatmaker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.symebex.mms.Statics;

/**
 * One row of the song list. A tap checks or unchecks it and tells FragmentMySongs; a long press
 * asks for a new name for the song.
 */
public class ElementSong extends TextView
{
	private final Drawable[] bg = Globals.drawables_songlist();	// up, down, pressed, disabled
	private boolean checked;
	
	public ElementSong(Context ctx, float tspx, final int pos, final String name)
	{
		super(ctx);
		
		setText(name);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, tspx);
		setTextColor(Globals.WHITE);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding((int) tspx, 0, (int) tspx, 0);
		uncheck();
		
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checked) {
					uncheck();
					FragmentMySongs.elemHasUnchecked();
				}
				else {
					check();
					FragmentMySongs.elemHasChecked(pos);
				}
			}
		});
		
		// The answer comes back to FragmentMySongs.onPosBtnPressed().
		setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				FragmentMySongs.setSongToModify(name);
				Statics.requestInputString(FragmentMySongs.thisFrag, name, "Rename the song:");
				return true;
			}
		});
		
	}	// ElementSong()
	
	void check()
	{
		checked = true;
		setBackground(bg[2]);
		setTextColor(Globals.ALMOST_BLACK);
		
	}	// check()
	
	void uncheck()
	{
		checked = false;
		setBackground(bg[0]);
		setTextColor(Globals.WHITE);
		
	}	// uncheck()
	
}	// ElementSong
