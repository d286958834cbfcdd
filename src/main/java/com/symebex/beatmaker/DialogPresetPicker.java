/*
 * Shows a preset-picker dialog built by DialogVerticalPicker once its container has been measured,
 * and reports the choice to a static Client. Under the tag "patterns", a pick only records its
 * index and enables a two-button action group, and the chosen action decides whether the preset is
 * imported with its own harmony. Under any other tag, a pick is reported at once with false and
 * the dialog closes. setClient() must be called before any button press, since client is read
 * there.
 */
package com.symebex.beatmaker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.symebex.buttons.ButtonGroup;
import com.symebex.buttons.ButtonGroupFactory;
import com.symebex.buttons.Dim;
import com.symebex.buttons.GroupType;
import com.symebex.buttons.ViewButton;
import com.symebex.utils.Align;

public class DialogPresetPicker extends DialogVerticalPicker {

	/**
	 * Index of the preset picked under the "patterns" tag, read when an action button is pressed.
	 */
	private static int selected;
	
	private static final int ID_ACTION = 1001;
	
	/**
	 * Id of the action that imports with the preset's harmony; the other action keeps the current
	 * harmony.
	 */
	private static final int ID_IMPORT_CHORDS = 0;
	
	private static ButtonGroup groupActions;
	
	private static RelativeLayout radioWrapper;

	public interface Client {
		void onPickedPreset(String preset, boolean applyHarmony);
	}
	
	private static Client client;
	
	static void setClient(Client client)
	{
		DialogPresetPicker.client = client;
		
	}	// setClient()
		
	/*
	========================
	Ctor and ui
	========================
	*/	
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_preset_picker, null);
	    
	    pickersRL = (RelativeLayout)view.findViewById(R.id.pickersRL);
	    
	    radioWrapper = (RelativeLayout) view.findViewById(R.id.radioWrapper);
	    
	    // The pickers need the measured size of pickersRL, so building them waits for the first
	    // pre-draw.
	    listenToSizeChanges();
	    
	    dialog.setView(view);	    
	    return dialog;

	}	// onCreateDialog()
	
	
	private void listenToSizeChanges()
	{
    	//-------------- inflate the pickers as soon as their container size is defined
    	
	    ViewTreeObserver vto = pickersRL.getViewTreeObserver();
	    
	    if (vto.isAlive()) {
	    	
	    	vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
	    		
	          @Override
	          public boolean onPreDraw() {
	        	  // Removed at once so the pickers are built only on the first pre-draw; returning
	        	  // true lets that draw go ahead.
	        	  pickersRL.getViewTreeObserver().removeOnPreDrawListener(this);
	        	  inflatePickers();
	        	  return true;
	          }
	    	});
	    }

    }	// listenToSizeChanges()
	
	@Override
	protected void inflatePickers()
	{
		// Builds the preset buttons first; the action group is added only under the "patterns"
		// tag.
		super.inflatePickers();
		
		if (getTag().equals("patterns")) {
			float[] txtPadding = {0.1f, 0.3f, 0.1f, 0.3f};
			
			String[] txt = {"Import with original harmony", "Import but keep current harmony"};
			
			groupActions = ButtonGroupFactory.vertical(this, radioWrapper, GroupType.RADIO, ID_ACTION,
												new Dim(Dim.Type.PERCENTAGE, 1f),
												new Dim(Dim.Type.PX, rowHeight),
												new Dim(Dim.Type.PX, 5f),
												Align.CENTER_CENTER,
												txtPadding[0], txtPadding[1], txtPadding[2], txtPadding[3],
												txt,
												Color.BLACK, 1f, 1.2f).configureBackground();
			
			// Disabled until a preset is picked, so selected is always set before an action can
			// run.
			groupActions.setAllEnabled(false);
			
			groupActions.place();
		}
		
	}	// inflatePickers()

	/*
	========================
	Mechanics: buttons
	========================
	*/
	
	@Override
	public void onButtonPressed(int groupId, int id)
	{
		if (groupId == ID_ACTION) {
			if (getTag().equals("patterns")) {
				// Action 0 passes true to apply the preset's harmony, any other action passes
				// false; the dialog closes either way.
				if (id == ID_IMPORT_CHORDS) {
					client.onPickedPreset(txt[selected], true);
				}
				else client.onPickedPreset(txt[selected], false);
				
				dismiss();
			}
		}
		else if (groupId == 1000) {
			// Group 1000 holds the preset buttons, whose ids index txt.
			if (getTag().equals("patterns")) {
				selected = id;
				groupActions.setAllEnabled(true);
			}
			else {
				client.onPickedPreset(txt[id], false);
				dismiss();
			}
		}
		
	}	// onButtonPressed()

	@Override
	public void onButtonReleased(int groupId, int id)
	{
		
	}	// onButtonReleased()
	
	@Override
	public void assignBackground(int groupId, int id, View view)
	{
		// Preset buttons and action buttons get different drawables.
		if (groupId == 1000) {
			((ViewButton)view).setBgDrawables(Globals.drawables_dialogVerticalPicker());
		}
		else if (groupId == ID_ACTION) {
	          ((ViewButton)view).setBgDrawables(Globals.drawables_outOfPageActions_dialog());
		}
		
	}	// assignBackground()
	
}	// DialogPresetPicker
