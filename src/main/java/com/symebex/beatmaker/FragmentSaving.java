/*
 * Saves the current song through Globals each time a fragment of this kind is paused.
 */
package com.symebex.beatmaker;

import com.symebex.buttons.ViewButton;

public class FragmentSaving 
	extends FragmentBase {

	protected ViewButton playBtn;
	
	@Override
	public void onPause() {
		super.onPause();
		Globals.saveSong();
	}
}
