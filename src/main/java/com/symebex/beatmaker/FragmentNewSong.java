/*
 * Shows a form with three stacked buttons for a new song: name, time signature and create. The
 * form is built only after Placer reports the container size, through onSizesReady and privLoadUI.
 * The name comes from an input dialog and the signature from a picker. Create is enabled only once
 * both are set, meaning songName is non-empty and tempoNum is not -1. Pressing it builds the song
 * in JSONGateway's shared model, saves it, records it as last opened and presses the first top
 * menu button. The cancel bar presses the second top menu button.
 */
package com.symebex.beatmaker;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.symebex.buttons.ButtonClient;
import com.symebex.buttons.ButtonGroup;
import com.symebex.buttons.ButtonGroupClient;
import com.symebex.buttons.Equalizer;
import com.symebex.buttons.HeightSolver;
import com.symebex.buttons.PlacementSpecs;
import com.symebex.buttons.Placer;
import com.symebex.buttons.SizesClient;
import com.symebex.buttons.ViewButton;
import com.symebex.buttons.WidthSolver;
import com.symebex.mms.DialogInputString;
import com.symebex.mms.JSONGateway;
import com.symebex.mms.PickerClient;
import com.symebex.mms.Statics;
import com.symebex.mms.TextFileReader;
import com.symebex.utils.Align;
import com.symebex.utils.UtilsMeasures;

import org.json.JSONObject;

public class FragmentNewSong 
	extends 	FragmentBase 
	implements 
			
			ButtonGroupClient,
			ButtonClient, 
			SizesClient,
			PickerClient,
			DialogInputString.DialogInputStringClient {
	
	//top
	private static LinearLayout top;
	
	/**
	 * Number of bars written to section 0 of every new song.
	 */
	private static final int MAX_N_BARS = 10000;
	
	/**
	 * Volume given to track 0 of a new song; 127 is the largest MIDI velocity.
	 */
	private static final int VELOCITY = 127;
	
	//other
	private static Context ctx;
	public static int which;
	
	//outOfPageAction
	private static ButtonGroup cancelBtn;
	private static final int ID_MENU_OUT_OF_PAGE_ACTIONS = 0;
	private static RelativeLayout outOfPageActionsContainer;
	
	//container
	private static ViewButton nameBtn, tempoBtn, createBtn;
	private static Placer placer;
	private static RelativeLayout container;
	private static final int ID_NAME = 0;
	private static final int ID_TEMPO = 1;
	private static final int ID_CREATE = 2;
	
	/**
	 * Chosen name; it stays empty until the dialog accepts a name that is not already saved.
	 */
	private static String songName;
	/**
	 * Chosen time signature; tempoNum -1 means none has been picked, and tempoDen only holds a
	 * value once one has.
	 */
	private static int tempoNum, tempoDen;
	
	//others
	public static Fragment thisFrag;
	
	
	
	/***************************************************************************
	 *************************************************************************** 
	 ******************************* UI creation  ******************************
	 *************************************************************************** 
	 ***************************************************************************/
	private static void privLoadUI() {
		// The cancel bar is built first because its height is taken off the page to get the space
		// left for the three buttons.
		cancelBtn = makeMenu_outOfPageAction(topWidthDp, topHeightDp);
		int contHeight = topHeightPx - cancelBtn.sizes()[1];
		placer = new Placer(container, topWidthPx, contHeight);
		
		int heightPx = HeightSolver.solve_by_scale_bound_by_pc(1.1f, .2f, .4f, .3f, .3f, ctx);
		int widthPx = WidthSolver.solve_by_scale_bound_by_pc("Progression name", 1.1f,.5f, .9f, .1f, .1f, ctx) ;
		// Three equal buttons with four equal gaps above, between and below them. For example a
		// 1000 px container with 200 px buttons gives gaps of 100, so the buttons start at 100,
		// 400 and 700 and end 100 px above the bottom.
		int vertMargin = (contHeight - heightPx * 3) / 4;
		// Centres the buttons: a width of 1080 px with 800 px buttons leaves 140 px on each side.
		int horizMargin = (topWidthPx - widthPx) / 2;
		
		String[] txt = new String[1]; 
		txt[0] = "Name"; 
		
		// One text size is computed once and shared by all three labels.
		float tspx = Equalizer.tspx(1.1f);
		
		nameBtn = new ViewButton(ctx);
		nameBtn.configureTxt(txt[0], Align.CENTER_CENTER, .1f, .3f, .1f, .3f, Globals.ALMOST_BLACK, false, tspx);
		nameBtn.configureBtn((ButtonClient)thisFrag, ID_NAME,	ViewButton.Type.ALWAYS_PRESSABLE);
		nameBtn.configureBackground();
		
		tempoBtn = new ViewButton(ctx);
		tempoBtn.configureTxt("Time Signature", Align.CENTER_CENTER, .1f, .3f, .1f, .3f, Globals.ALMOST_BLACK, false, tspx);
		tempoBtn.configureBtn((ButtonClient)thisFrag, ID_TEMPO,	ViewButton.Type.ALWAYS_PRESSABLE);
		tempoBtn.configureBackground();
		
		createBtn = new ViewButton(ctx);
		createBtn.configureTxt("Create", Align.CENTER_CENTER, .1f, .3f, .1f, .3f, Globals.ALMOST_BLACK, false, tspx);
		createBtn.configureBtn((ButtonClient)thisFrag, ID_CREATE, ViewButton.Type.ALWAYS_PRESSABLE);
		// Create starts disabled and is only turned on through enableCreateBtn.
		createBtn.setEnabled(false);
		createBtn.configureBackground();
		
		PlacementSpecs specs = new PlacementSpecs(nameBtn);
		specs.setPosition(horizMargin, vertMargin);
		specs.setSizes(widthPx, heightPx);
		placer.registerPlacement(specs);
		
		specs = new PlacementSpecs(tempoBtn);
		specs.setPosition(horizMargin, vertMargin * 2 + heightPx);
		specs.setSizes(widthPx, heightPx);
		placer.registerPlacement(specs);
		
		specs = new PlacementSpecs(createBtn);
		specs.setPosition(horizMargin, vertMargin * 3 + heightPx * 2);
		specs.setSizes(widthPx, heightPx);
		placer.registerPlacement(specs);
	}

	private static ButtonGroup makeMenu_outOfPageAction(int topWidthDp, int topHeightDP) {
		return Globals.makeMenu_inPageActions(ctx, outOfPageActionsContainer, topWidthDp, topHeightDP,
				new String[]{"Cancel"}, (ButtonGroupClient)thisFrag, ID_MENU_OUT_OF_PAGE_ACTIONS);
	}
	
	/**
	 * Enables Create and refreshes its background for the new state; whichever of the two choices
	 * completes the pair calls it.
	 */
	private void enableCreateBtn() {
		createBtn.setEnabled(true);
		createBtn.setBgDrawables(Globals.drawables_invalidValue());
		createBtn.syncBackground();
	}
	
	
	
	/***************************************************************************
	 *************************************************************************** 
	 **************************** life cycle methods  **************************
	 *************************************************************************** 
	 ***************************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup cont, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_new_song, cont, false);
		thisFrag = this;
		ctx = thisFrag.getActivity().getBaseContext();
		top = (LinearLayout) v.findViewById(R.id.top);
		container = (RelativeLayout) v.findViewById(R.id.container);
		outOfPageActionsContainer = (RelativeLayout) v.findViewById(R.id.outOfPageActionsContainer);
		
		// Static fields outlive a fragment instance, so the form state is reset for each new view.
		tempoNum = -1; //it means "not set";
		songName = "";
		// The UI is built only once the top view has a measured size, in onSizesReady.
		Placer.waitForSizes(top, this);
		return v;
	}


	
	/***************************************************************************
	 *************************************************************************** 
	 ***************************** onPressed handler  **************************
	 *************************************************************************** 
	 ***************************************************************************/
	@Override
	public void assignBackground(View view, int id) {
		((ViewButton)view).setBgDrawables(Globals.drawables_invalidValue());
	}
	
	@Override
	public void onButtonPressed(int id) {
		// Name opens the text input prefilled with the current name, and tempo opens the time
		// signature picker.
		if(id == ID_NAME) {
			Statics.requestInputString(thisFrag, songName, "Song name:");
		}
		else if(id == ID_TEMPO) {
			Statics.requestPickTimeSig(thisFrag);
		}
		else if(id == ID_CREATE) {
			// Section 0 gets MAX_N_BARS bars, track 0 gets its volume, and one pattern added at
			// 0,0 receives two new bars. The song is then saved, recorded as last opened and its
			// title shown, and the first top menu button is pressed programmatically.
			JSONGateway.create_song(songName, tempoNum, tempoDen);
			//section 0
			JSONGateway.set_section_nBars(0, MAX_N_BARS);
			JSONGateway.set_trackinfo_volume(0, VELOCITY);
			JSONObject pattern = JSONGateway.create_newPattern(0, 0, 0);
			JSONGateway.add_pattern(0, 0, pattern);
			
			//add the first two bars
			JSONGateway.add_bar(pattern, JSONGateway.create_newBar(0, 0, 0));
			JSONGateway.add_bar(pattern, JSONGateway.create_newBar(0, 0, 0));
			
			Globals.saveSong();
			Globals.updateLastOpenSong(songName);
			
			ActivityMain.songTitle.setText(songName);
			ActivityMain.songTitle.invalidate();
			ActivityMain.menuTop.getButton(0).fakePress(true);
		}
	}
	
	@Override public void onButtonReleased(int id) {/*Nothing to do*/}
	@Override public void onNegBtnPressed(String tag) {/*Nothing to do*/}

	
	
	/***************************************************************************
	 *************************************************************************** 
	 ******************************* onDraw handler  ***************************
	 *************************************************************************** 
	 ***************************************************************************/
	@Override
	public void onSizesReady(ViewGroup vg, int widthPx, int heightPx, String tag){
		// Stores the measured size in pixels and in dp in the inherited fields that privLoadUI
		// reads, then builds the form.
		topHeightPx = heightPx;
		topWidthPx = widthPx;
		topWidthDp = (int)UtilsMeasures.px2dp(widthPx, ctx);
		topHeightDp = (int)UtilsMeasures.px2dp(heightPx, ctx);
		privLoadUI(); 
	}

	
	
	/***************************************************************************
	 *************************************************************************** 
	 *********************************** misc  *********************************
	 *************************************************************************** 
	 ***************************************************************************/
	@Override
	public void onButtonPressed(int groupId, int id) {
		// cancel: go back to the songs list in the top menu
		ActivityMain.menuTop.fakePress(1, true);
	}
	@Override public void onButtonReleased(int groupId, int id) {}
	
	/**
	 * Background for the cancel bar, the only button group here; the single form buttons get
	 * theirs from the other overload.
	 */
	@Override
	public void assignBackground(int groupId, int id, View view) {
		((ViewButton)view).setBgDrawables(Globals.drawables_centralBtns());
	}
	
	/**
	 * Accepts a name from the input dialog only when it is non-empty and no song with that name
	 * exists. The name button then shows it highlighted, and Create is enabled if a time signature
	 * is already set. An existing name gets a warning and leaves songName unchanged.
	 */
	@Override
	public void onPosBtnPressed(String tag, String name) {
		if(!name.equals("")) {
			if(!TextFileReader.songExists(ctx, name)) {
				songName = name;
				nameBtn.setText(name);
				nameBtn.setTxtColor(Color.WHITE);
				nameBtn.setBgDrawables(Globals.drawables_accentedListValues());
				nameBtn.syncBackground();
				if(tempoNum != -1)
					enableCreateBtn();
			}
			else
			{
				Globals.open_ack_dialog(getFragmentManager(), Messages.make_warning_song_already_exists(name));
			}
		}
	}
	
	@Override
	public void onPicked(Bundle bundle, String tag) {
		// The signature is read from the bundle key "tag", not from the tag parameter. For example
		// "6/8" gives tempoNum 6 and tempoDen 8, and Create is enabled if a name is already set.
		String tempo = bundle.getString("tag");
		String[] parts = tempo.split("/");
		tempoNum = Integer.parseInt(parts[0]);
		tempoDen = Integer.parseInt(parts[1]);
		tempoBtn.setText(tempo);
		tempoBtn.setTxtColor(Color.WHITE);
		tempoBtn.setBgDrawables(Globals.drawables_accentedListValues());
		tempoBtn.syncBackground();
		if(!songName.equals(""))
			enableCreateBtn();
	}
}
