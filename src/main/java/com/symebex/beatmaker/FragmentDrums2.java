/*
 * Drives a drum screen with a tempo button and a row of Add, Import and Play buttons. The views
 * and the fragment reference are held in static fields so the static builders can reach them.
 * onCreate records the fragment and context, onCreateView binds the views and calls getSizes, and
 * loadUI then measures and builds both parts. Tapping the tempo button opens a seekbar dialog, and
 * a confirmed value is saved through JSONGateway and shown on the button. Play is registered with
 * PlayBtn, whose start callback runs Beater; releasing Play, or tapping Import while beating,
 * stops it.
 */
package com.symebex.beatmaker;

import android.content.Context;
import android.media.MediaPlayer;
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
import com.symebex.buttons.ViewButton;
import com.symebex.interfaces.DialogClientTwoBtns;
import com.symebex.interfaces.DialogNumericInputClient;
import com.symebex.mms.Beater;
import com.symebex.mms.JSONGateway;
import com.symebex.mms.MediaPlayerClient;
import com.symebex.mms.PlayBtn;
import com.symebex.utils.Align;
import com.symebex.utils.DialogSeekbar;

public class FragmentDrums2 extends FragmentWithElems implements MediaPlayerClient, DialogClientTwoBtns, ButtonClient, ButtonGroupClient, DialogNumericInputClient{
	
	/**
	 * The group ID shares the value 0 with ID_METRONOME; the two never clash because they arrive
	 * through different callbacks (two-int group calls versus single-int button calls).
	 */
	private static final int ID_GROUP = 0;
	private static final int ID_ADD_BAR = 0;
	/**
	 * Group button IDs are indexes into the label array in makeCentralBtns: 0 Add, 1 Import, 2
	 * Play.
	 */
	private static final int ID_IMPORT_BARS = 1;
	private static final int ID_PLAY_BTN = 2;
	
	private static RelativeLayout btnsWrapper;
	private static LinearLayout settingsContainer;
	
	private static Context ctx;
	
	private static ButtonGroup groupBtns;
	
	// dialog metronome
	private static ViewButton metronomeBtn;
	static final String TAG_METRONOME = "tag_metro";
	static final int ID_METRONOME = 0;
	static final int REQ_CODE_SEEKBAR = 0;
	
	/**
	 * Bounds in beats per minute handed to the seekbar dialog, so a picked tempo always falls
	 * within 40..240.
	 */
	static final int MIN_METRONOME = 40;
	static final int MAX_METRONOME = 240;
	
    /**********************************/
    /*        Layout creation         */
    /**********************************/
	
	private static void makeMetronome(){
		// Sets the settings row to the shared row height by editing its existing layout params in
		// place.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) settingsContainer.getLayoutParams();
		lp.height = (int) ActivityMain.rowHeightPx;
		
		// Starts with empty text; the syncMetronome() call at the end of this method fills in the
		// stored tempo.
		metronomeBtn.configureTxt("", Align.CENTER_CENTER, 0.1f,0.4f, 0.1f, 0.4f, Globals.ALMOST_BLACK, false, ActivityMain.tspx);
		metronomeBtn.configureBtn((ButtonClient) thisFrag,
				ID_METRONOME, ViewButton.Type.ALWAYS_PRESSABLE);
		metronomeBtn.configureBackground(new int[]{5,5,5,5});
		
		syncMetronome();
	}
	
	private static void makeCentralBtns(){
		int height = (int) ActivityMain.rowHeightPx;
		
		int bg = Globals.MENU_BG;
		
		RelativeLayout.LayoutParams rp;
		rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
		RelativeLayout container = new RelativeLayout(ctx);
		container.setBackgroundColor(bg);
		btnsWrapper.addView(container, rp);
		
		String [] txt = new String[]{"Add", "Import", "Play"};
		// The group spans the full screen width, and the order of txt fixes each button's ID.
		groupBtns = Globals.make_group_push(container, (int) Equalizer.screenWidthPx, txt,
				(ButtonGroupClient) thisFrag, ID_GROUP);
		
		// Play is the only button of the three made releasable; its release is handled in
		// onButtonReleased(groupID, id).
		groupBtns.makeButtonReleasable(ID_PLAY_BTN);
		PlayBtn.checkIn(groupBtns.getButton(ID_PLAY_BTN), (MediaPlayerClient) thisFrag);
	}
	
	private static void syncMetronome(int value){
		// Formats the label, e.g. a value of 120 shows "M = 120".
		metronomeBtn.setText("M = "+Integer.toString(value));
	}
	
	private static void syncMetronome(){
		int value = JSONGateway.get_song_metronomo();
		syncMetronome(value);
	}
	
    @Override
	protected void loadUI() {
		measure(ctx);
		makeMetronome();
		makeCentralBtns();
	}
	
    /**********************************/
    /*       Standard methods         */
    /**********************************/
    
    /*
     * 		Must have empty constructor 
     */
    
    @Override
    public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
    	
    	// thisFrag must be set first because ctx is taken from its activity and the static
    	// builders cast it to the client interfaces.
    	thisFrag = this;
    	ctx  = thisFrag.getActivity().getBaseContext();

    	getArguments();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	
    	View view = inflater.inflate(R.layout.fragment_drums, container, false);
    	
    	// get ids
    	btnsWrapper = (RelativeLayout) view.findViewById(R.id.btnsWrapper);
    	metronomeBtn = (ViewButton) view.findViewById(R.id.metronomeBtn);
    	settingsContainer = (LinearLayout) view.findViewById(R.id.settingsContainer);
    	
    	getSizes();
    	
    	return view;
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    }
    
    @Override
    public void onPause(){
    	super.onPause();
    }
    /**********************************/
    /*         Dialog metronome       */
    /**********************************/
    
    private void openDialogSeekBar(){
    	DialogSeekbar dialog = new DialogSeekbar();
    	dialog.setTitle("Metronome");
    	
    	dialog.callbackFragmentOnPress();
    	
    	Bundle b = new Bundle();
    	// The dialog opens at the song's current tempo.
    	b.putInt(DialogSeekbar.ARG_CURRENT_NUMBER, JSONGateway.get_song_metronomo());
    	b.putInt(DialogSeekbar.ARG_MAX_VALUE, MAX_METRONOME);
    	b.putInt(DialogSeekbar.ARG_MIN_VALUE, MIN_METRONOME);

		// The tempo picked in the dialog is handled by onPosBtnPressed(tag, number) below.
		dialog.setTargetFragment(thisFrag, REQ_CODE_SEEKBAR); 
		dialog.setArguments(b);
		dialog.show(thisFrag.getFragmentManager(), TAG_METRONOME);
		
		return;
    }
    
	@Override
	public void onPosBtnPressed(String tag) {
		
	}

	@Override
	public void onPosBtnPressed(String tag, int number) {
		// Saves before relabelling, so a later syncMetronome() reads back the same number that is
		// shown now.
		JSONGateway.set_metronomo(number);
		syncMetronome(number);
	}

	@Override
	public void onNegBtnPressed(String tag) {
		
	}
	
    /**********************************/
    /*          Key callbacks         */
    /**********************************/
	
	@Override
	public void onButtonPressed(int id) {
		switch(id){
		case ID_METRONOME:
			openDialogSeekBar();
			break;
		}
		return;
	}
	
	@Override
	public void onButtonReleased(int id) {
		
	}

	@Override
	public void assignBackground(View view, int id) {
		switch(id){
		case ID_METRONOME:
			((ViewButton) view).setBgDrawables(Globals.drawables_settings());
			break;
		}
	}
	
	
	@Override
	public void onButtonPressed(int groupID, int id) {
		
		// Only Import reacts on press; Add has no case and Play is handled on release.
		if(groupID == ID_GROUP){
			switch(id){
			case ID_IMPORT_BARS:
				// When Import is tapped during playback, the beater is stopped as if Play were
				// released, and fakeRelease brings the Play button into the same released state
				// without a real touch.
				if(Beater.isBeating()){
					// pause beater
					ActivityMain.onReleasePlayBtn();
					
					PlayBtn.fakeRelease();
				}
				break;
			
			}
		}
	}
	@Override
	public void onButtonReleased(int groupID, int id) {
		// Checks only the button index, which works because this fragment owns a single group.
		if(id == ID_PLAY_BTN){
			ActivityMain.onReleasePlayBtn();
		}
	}
	
	@Override
	public void assignBackground(int groupID, int id, View view) {
		if(groupID == ID_GROUP){
			((ViewButton) view).setBgDrawables(Globals.drawables_centralBtns());
		}
	}
	
    /* 
     * Methods related to beater
     */
    
    @Override
	public void onPlayerStart() {
		// Playback starts from the section and bar currently held on ActivityMain.
		Beater.start(ActivityMain.fromSection, ActivityMain.fromBar);
	}
    
    @Override
	public void onCompletion(MediaPlayer mp) {
		
	}

}
