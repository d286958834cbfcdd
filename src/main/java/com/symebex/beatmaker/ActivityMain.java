/*
 * Hosts the app's main screen: on the first onResume of an instance it measures the screen, opens
 * the last song, builds the top radio menu, and takes audio focus and a headset-plug receiver,
 * which onDestroy releases again. Most state is static, so helpers such as prepareSong(),
 * playReals() and commitPref() act through the last cold-started instance and its base context.
 * Playback runs prepareSong(), which turns the chosen section and bar range into notes and their
 * end tick, then playReals(), which writes those notes to a temporary MIDI file for Player.
 * onPause and onReleasePlayBtn stop Player and Beater.
 */
package com.symebex.beatmaker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.symebex.buttons.AsyncButtonGroupClient;
import com.symebex.buttons.ButtonGroup;
import com.symebex.buttons.ButtonGroupClient;
import com.symebex.buttons.ButtonGroupFactory;
import com.symebex.buttons.Equalizer;
import com.symebex.buttons.GroupType;
import com.symebex.buttons.ViewButton;
import com.symebex.buttons.ViewText;
import com.symebex.interfaces.DialogClientOneBtn;
import com.symebex.mms.Beater;
import com.symebex.mms.IntervalsAligner;
import com.symebex.mms.JSONGateway;
import com.symebex.mms.PlayBtn;
import com.symebex.mms.Player;
import com.symebex.mms.Statics;
import com.symebex.mms.Synthesizer;
import com.symebex.music.RealNote;
import com.symebex.utils.DialogAskBeforeClosing;
import com.symebex.utils.DialogOneBtn;
import com.symebex.utils.FileGateway;
import com.symebex.utils.MyDate;
import com.symebex.utils.Rater;
import com.symebex.utils.UtilsMeasures;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ActivityMain extends Activity implements
						DialogClientOneBtn,
						ButtonGroupClient,
						AsyncButtonGroupClient
{
	// [ settings
	
	static final boolean PLAY_WITH_MEDIA_PLAYER = true;
	
	static final int RESULT_IMPORTING_ERROR	= 1;
	/**
	 * Activity.RESULT_FIRST_USER is 1, so this value is 2.
	 */
	static final int RESULT_NEED_TO_OPEN_MMS = RESULT_FIRST_USER + 1;
	
	/**
	 * Group id given to the factory for the top menu; onButtonPressed and assignBackground compare
	 * against it to handle only that group's buttons.
	 */
	private static final int ID_GROUP_TOP = 3000;
	
	// ] settings
	
	
	// [ static objects 
	
	static ActivityMain thisActivity;	// it always refers to the last cold-started instance of ActivityMain
	/**
	 * Base context of the cold-started instance, used by the static helpers for files, preferences
	 * and playback.
	 */
	private static Context ctx;
	
	/**
	 * Static, so it outlives an instance; onCreate and onDestroy clear it so that each new
	 * instance runs coldStart() once, on its first onResume.
	 */
	private static boolean coldStartExecuted;
	
	static ButtonGroup menuTop;
	
	private static LinearLayout top;
	private static RelativeLayout secondaryRL;
	/**
	 * Container of the top menu; recreateTopMenu() empties it before building the menu again.
	 */
	private static RelativeLayout songTitleRL;
	
	private static Synthesizer synthesizer;
	
	// ] static objects
	
	
	// [ dimensions
	
	private static final float MAX_INITIAL_HEADSET_VOLUME = 0.1f;	// in fraction of max device volume
	private static final float INIT_VOLUME				  = 0.7f;	// in fraction of max device volume
	
	/**
	 * Longest title shown in the menu, dots included; see trimmered().
	 */
	static final int N_TRIMMED_CHARS = 16;	// song title

	static float widthDp;	// screen width in dp
	static float rowHeightDp;	// in dp
	static float rowHeightPx;	// in pixels

	static int cellHeightPx;	// track cell
	static int trackCellHeightPx;

	static int tsdp;	// in dp
	static int tspx;	// text size in pixels
	
	// ] dimensions
	
	
	// [ to be static
	
	static ViewText songTitle;

	/**
	 * Notes from the last prepareSong() call, played by playReals() when it is called without
	 * arguments.
	 */
	private static ArrayList<RealNote> reals;
	/**
	 * End tick of reals, computed by calcSongTicks() in prepareSong().
	 */
	static int songTicks;
	
	static SharedPreferences sharedPrefs;
	
	/**
	 * The default range covers sections 0 to 0 and bars 0 to 100.
	 */
	static int fromSection = 0;
	static int toSection = 0;
	static int fromBar = 0;
	static int toBar = 100;
	
	static String lastOpenSong;
	
	static boolean[] playFlags;
	
	// ] to be static
	
	
	final static int REQ_CODE_CHANGE_CHORD = 0;
	final static int REQ_CODE_ADD_CHORD = 1;
	
	/**
	 * Button ids of the top menu, equal to the label indices in makeTopMenu(), so the label order
	 * there must match them.
	 */
	static final int ID_OPENEDSONG = 0;
	static final int ID_STORAGE = 1;
	private static final int ID_EXPORT = 2;
	private static final int ID_NEW = 3;
	
	
	/*
	--------------------
	MENU-TOP
	--------------------
	*/
	
	private static void makeTopMenu()
	{
		// An empty title is shown as "//", so the first button never has an empty label.
		String s = trimmered(lastOpenSong);
		if (s.equals("")) s = "//";
		
		String[] txt = {s, "Storage", "Export", "New"};
		
		// MIN_HEIGHT_DP is also the row-height floor set in coldStart().
		menuTop = ButtonGroupFactory.flexible(thisActivity, songTitleRL, GroupType.RADIO, ID_GROUP_TOP,
								widthDp, rowHeightDp,
								rowHeightDp, Globals.MIN_HEIGHT_DP,
								txt.length,
								Globals.PAD_LEFT_MENU, Globals.PAD_TOP_MENU, Globals.PAD_RIGHT_MENU, Globals.PAD_BOTTOM_MENU,
								txt,
								Globals.COL_THEME_BRIGHT_2, tsdp, tsdp, false, false);
		
		menuTop.reactOnFingerUp(false);
		menuTop.configureBackground();
		
		menuTop.place();
		
		// Keeps a reference to the title button and presses it, so the radio group starts on it;
		// onGroupReady() repeats these two steps.
		songTitle = menuTop.getButton(ID_OPENEDSONG);
		menuTop.fakePress(ID_OPENEDSONG, true);
		
	}	// makeTopMenu()

	private static String trimmered(String str)
	{
		// Example: a 20-character title becomes its first 13 characters plus "...", 16 in all;
		// titles of 16 characters or fewer pass unchanged.
		if (str.length() > N_TRIMMED_CHARS) {	// add "..."-string if title is too long
			str = str.substring(0, N_TRIMMED_CHARS-3) + "...";
		}
		
		return str;
		
	}	// trimmered()

	static void recreateTopMenu()
	{
		// Empties the container so the rebuilt group, with the current lastOpenSong title,
		// replaces the old buttons.
		songTitleRL.removeAllViews();
		makeTopMenu();
		
	}
	
	private static void createDAW()
	{
		Log.d("daw", "ActivityMain: creating DAW");
		
		synthesizer = new Synthesizer(ctx);

		Log.d("daw", "ActivityMain: DAW created");

	}
	
	static void playReals()
	{
		// Plays the notes stored by the last prepareSong().
		playReals(reals);
		
	}

	static void playReals(ArrayList<RealNote> reals)
	{
		// Every call writes to the same internal file, tmp/play.mid.
		File file = FileGateway.internalFileMakeFolder(ctx, "tmp", "play.mid");	// temporary midi file

		try {
			Statics.writeToMidiFile(reals, file);
	
			Uri uri = Uri.fromFile(file);	// pointer of the file
			boolean canPlay = Player.play(ctx, uri);
	
			// A player refusal shows a dialog; so does an IOException, after the play button pops up.
			if (!canPlay) {
				DialogOneBtn dlg = new DialogOneBtn();
				dlg.setTitle("Warning");
				dlg.setMsg("This song cannot be played on your device");
				dlg.setPosLab("Ok");
				
				dlg.show(thisActivity.getFragmentManager(), "");
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			PlayBtn.fakeRelease();
			Globals.open_ack_dialog(thisActivity.getFragmentManager(), "This song cannot be played on your device");
		}
		
	}	// playReals()
	
	public static void commitPref(String key, String value)
	{
		SharedPreferences.Editor editor = ActivityMain.sharedPrefs.edit();
		editor.putString(key, value);
		editor.commit();
		
	}	// commitPref()
	
	public static void commitPref_i(String key, int value)
	{
		SharedPreferences.Editor editor = ActivityMain.sharedPrefs.edit();
		editor.putInt(key, value);
		editor.commit();
		
	}	// commitPref()
	
	public static void commitPref(String key, boolean value)
	{
		SharedPreferences.Editor editor = ActivityMain.sharedPrefs.edit();
		editor.putBoolean(key, value);
		editor.commit();
		
	}	// commitPref()
	
	public static void writeOnce_installDay()
	{
		// Called from coldStart(), so the day is stored on the first launch and kept on later
		// ones.
		if (get_installDay() == "") {
			commitPref("installDay", MyDate.oggiMilano());
		}
		
	}	// writeOnce_installDay()
	
	public static String get_installDay()
	{
		// Returns an empty string when no day has been stored yet.
		return sharedPrefs.getString("installDay", "");
		
	}
	
	static void onReleasePlayBtn()
	{
		// Order: the button's own release handling first, then the beat loop, then the MIDI
		// player.
		PlayBtn.onRelease();
		
		Beater.stop();
		stopPlaying();
		
	}	// onReleasePlayBtn()
	
	static void fakeReleasePlayBtn()
	{
		PlayBtn.fakeRelease();

	}

	private static void stopPlaying()
	{
		Player.stop();
		
	}
	
	private static void loadSong()
	{
		// Defaults to true, so a fresh install imports the bundled backup and selects the default
		// song; both values are then committed, so this happens only once.
		boolean firstTime = sharedPrefs.getBoolean("firstTime", true);
		
		if (firstTime) {
			Backupper.importRawBackup(ctx, R.raw.backup);
			commitPref("lastOpenSong", Globals.DEFAULT_SONG_NAME);
			commitPref("firstTime", false);
		}
		
		lastOpenSong = sharedPrefs.getString("lastOpenSong", "");
		
		// No song is opened if no title was ever stored.
		if (!lastOpenSong.equals("")) Globals.openSong(thisActivity, lastOpenSong);
		
	}	// loadSong()
	
	static void loadOnceFromRawMemory()
	{
		// Uses the same firstTime flag as loadSong(), so whichever runs first does its import and
		// the other one skips it.
		boolean firstTime = sharedPrefs.getBoolean("firstTime", true);
		
		if (firstTime) {
			transferSamplesToInternalMem();
			
			commitPref("lastOpenSong", Globals.DEFAULT_SONG_NAME);
			commitPref("firstTime", false);
		}
		
	}	// loadOnceFromRawMemory()
	
	private static void transferSamplesToInternalMem()
	{
		Statics.readSampleSong(ctx);
		Globals.saveSong();
		
	}	// transferSamplesToInternalMem()
	
	private static void onFocusLose()
	{
		// Pops the play button up, then lets PlayBtn record the loss; both focus-loss cases of the
		// listener end up here.
		fakeReleasePlayBtn();
		
		PlayBtn.onFocusLose();
		
	}	// onFocusLose()
	
	/**
	 * Registered in checkHeadsets() and unregistered in onDestroy().
	 */
	private static HeadsetReceiver myReceiver;
	/*
	-----------
	ON-COLD-START
	-----------
	*/
	private void coldStart()
	{
		Log.d("resume", "ActivityMain.coldStart() started.");
		
		// Activated first, because the dimensions below read the screen and text sizes from
		// Equalizer.
		Equalizer.activate(this);
		
		// Must be set before the steps that read or commit preferences, such as
		// writeOnce_installDay() and loadSong().
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// thisActivity and ctx are set before any of the static helpers below are used.
		thisActivity = this;
		ctx = thisActivity.getBaseContext();
		
		//------- dimensions
		
			widthDp = Equalizer.screenWidthDp;
			
			// Row height is a share of the screen height in dp, with Globals.MIN_HEIGHT_DP as its
			// floor.
			rowHeightDp = Globals.HEIGHT_SHARE * Equalizer.screenHeightDp;	// percentage of dp height
			rowHeightDp = Math.max(rowHeightDp, Globals.MIN_HEIGHT_DP);
			
			rowHeightPx = UtilsMeasures.dp2vpx(rowHeightDp, ctx);
			
			// Text size for scale 1 from Equalizer, truncated to whole pixels and dp.
			tspx = (int)Equalizer.tspx(1);
			tsdp = (int)Equalizer.tsdp(1);

			// Cell height is a share of the screen height in pixels, clamped between the minimum
			// and maximum dp converted to pixels; since the upper bound is applied last, it wins
			// if the two bounds cross.
			float cellHeightRatio = Globals.CELL_NOTE_SCREEN_HEIGHT_SHARE;	// percentage of screen height
			cellHeightPx = (int)(cellHeightRatio * Equalizer.screenHeightPx);
			cellHeightPx = (int)Math.max(cellHeightPx, UtilsMeasures.dp2px(Globals.CELL_NOTE_MIN_HEIGHT_DP, ctx));	// lower bound
			cellHeightPx = (int)Math.min(cellHeightPx, UtilsMeasures.dp2px(Globals.CELL_NOTE_MAX_HEIGHT_DP, ctx));	// upper bound
		
		coldStartExecuted = true;
		
		//------- write the beginning of days
		
		writeOnce_installDay();
		
		//------- setup views
		
		top = (LinearLayout) thisActivity.findViewById(R.id.top);
		
		// findViewById works here because onCreate already set the content view.
		secondaryRL = (RelativeLayout) thisActivity.findViewById(R.id.secondaryRL);
		
		// makeTopMenu() further down needs this layout, the dimensions above, and lastOpenSong,
		// which loadSong() must set first.
		songTitleRL = (RelativeLayout) thisActivity.findViewById(R.id.songTitleRL);
		
		//======= set rating
		
		Rater.sets(sharedPrefs, Globals.ASKFOR_RATING_IF_ACTIVE_DAYS_AT_LEAST, Globals.ASKFOR_RATING_EVERY_N_DAYS, Globals.RATING_LINK,
				"If you enjoy using this app, would you mind taking a moment to rate it? It only takes few seconds, but it's very important for us. Thank you!");
		
		//------- read songs files
		
		loadSong();

		//------- top menu
		
		makeTopMenu();
		
		//------- audio
		
		gainAudioFocus();
		
		//------- headsets
		
		checkHeadsets();
		
	}	// coldStart()
	
	/**
	 * Inner class so it can reach the activity's volume helpers and fragment manager.
	 * ACTION_HEADSET_PLUG is a sticky broadcast, so registering for it also delivers the current
	 * state at once.
	 */
	private class HeadsetReceiver extends BroadcastReceiver {
		@Override
	    public void onReceive(Context context, Intent intent) {

	        if ( intent.getAction().equals(android.content.Intent.ACTION_HEADSET_PLUG))
	        {
	            // A missing extra gives -1, which falls through to the default case.
	            int state = intent.getIntExtra("state", -1);

	            switch (state) {
	                case 0:
	                    Log.d("headset", "Headset is unplugged");
	                    
	                    break;
	                case 1:
	                    Log.d("headset", "Headset is plugged");
	                    
	                    // Fraction of the music stream's maximum.
	                    float currVolume = getVolume();
	                    
	                    String msg;
	                    // Example with a maximum of 15: level 1 gives 0.067, below 0.1, so the
	                    // level is only reported; level 3 gives 0.2, so the volume is set to
	                    // (int)(15 × 0.1) = 1 and the message shows 1/15.
	                    if (currVolume < MAX_INITIAL_HEADSET_VOLUME) {
	                    	msg = "Current volume = " + Integer.toString(getVolumeLevel()) + "/" + Integer.toString(getMaxVolumeLevel());
	                    }
	                    else {
	                    	setVolume(MAX_INITIAL_HEADSET_VOLUME);
	                    	
	                    	msg = "For your safety," + " the volume has been lowered to " + Integer.toString(getVolumeLevel()) + "/" + Integer.toString(getMaxVolumeLevel());
	                    }
	                    
	                    Globals.open_ack_dialog(getFragmentManager(), msg);
	                    
	                    break;
	                default:
	                    Log.d("headset", "I have no idea what the headset state is");
	            }
	        }
	    }
	}

	private void checkHeadsets()
	{
		myReceiver = new HeadsetReceiver();
        IntentFilter filter = new IntentFilter(android.content.Intent.ACTION_HEADSET_PLUG);

        registerReceiver(myReceiver, filter);
		
	}
	
	private float getVolume()
	{
	    AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
	    // Cast to float so the division below is not integer division; for example, 7 of 15 gives
	    // about 0.47.
	    float actual = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	        return actual/max;
	        
	}	// getVolume()
	
	private void setVolume(float scaleToMaxVolume)
	{
	    AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
	        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	        // Truncates: 0.7 of a maximum of 15 is 10.5, giving level 10. FLAG_SHOW_UI shows the
	        // system volume panel.
	        int volume = (int) (max * scaleToMaxVolume);
	        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,volume, AudioManager.FLAG_SHOW_UI);
	        
	}	// setVolume()
	
	private int getVolumeLevel()
	{
		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		
	}	// getVolumeLevel()
	
	private int getMaxVolumeLevel()
	{
		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		
		return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		
	}	// getMaxVolumeLevel()
	
	void remindVolume()
	{
	    AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// Writes the stream's current level back as a fraction of its maximum, with the volume
		// panel shown.
		int userPreference = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);	// get the current one
		
		// setVolume() expects a fraction of the max volume
		setVolume((float) userPreference / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
	}
	
	/** Held from the cold start until onDestroy() gives the focus up. */
	private AudioManager.OnAudioFocusChangeListener afChangeListener;
	
	private void gainAudioFocus()
	{
		// While this activity is in front, the hardware volume keys change the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		// Sets the volume to INIT_VOLUME of the maximum on every cold start.
		setVolume(INIT_VOLUME);
		
		afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
				
			@Override
			public void onAudioFocusChange(int focusChange) {
				
				// Only transient loss, loss and gain are handled; any other code, such as a loss
				// that allows ducking, does nothing.
				if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
					Log.d("audiofocus", "ActivityMain: gainAudioFocus(): focusChange = TRANSIENT"); onFocusLose();	// pause playback
				}
				else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
					Log.d("audiofocus", "ActivityMain: gainAudioFocus(): focusChange = GAIN"); PlayBtn.onFocusGain();	// resume playback
	
				}
				else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
					Log.d("audiofocus", "ActivityMain: gainAudioFocus(): focusChange = LOSS"); onFocusLose();
				}
				
			}	// onAudioFocusChange()
	
		};	// AudioManager.OnAudioFocusChangeListener
		
		// Request audio focus for playback
		int result = am.requestAudioFocus(afChangeListener,
						// Use the music stream.
						AudioManager.STREAM_MUSIC,
						// Request transient focus, letting others duck.
						AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK
				);
		
		// PlayBtn is told about focus here only when the request is granted.
		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			PlayBtn.onFocusGain();
		}
		
	}	// gainAudioFocus()
	
	/*
	-------------------
	on close button dialog
	-------------------
	*/
	@Override
	public void onBackPressed()
	{
		// The close dialog appears only when Rater.onBackPressed returns true;
		// super.onBackPressed() is never called, so the back key alone does not finish the
		// activity.
		if (Rater.onBackPressed(getFragmentManager())) {
			DialogAskBeforeClosing dlg = new DialogAskBeforeClosing();
			dlg.setMsg("To CLOSE the app click YES.");
			dlg.setPosLab("Yes");
			dlg.setNegLab("No");
			
			dlg.show(getFragmentManager(), "");
		}
		
	}	// onBackPressed()

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Cleared for each new instance, because the static flag may still be true from an earlier
		// one.
		coldStartExecuted = false;
		setContentView(R.layout.activity_main);
		
	}	// onCreate()

	/*
	-------------------
	On resume
	-------------------
	*/
	@Override
	public void onResume()
	{
		super.onResume();
		
		Log.d("resume", "ActivityMain: onResume()");
		
		// Runs coldStart() once per instance; later resumes only log.
		if (!coldStartExecuted) coldStart();
		
	}	// onResume()


	/*
	-------------------
	On pause: stop the player
	-------------------
	*/
	@Override
	public void onPause()
	{
		super.onPause();
		
		Log.d("resume", "ActivityMain: onPause()");
		
		// Stops the sound when the activity leaves the foreground.
		stopPlaying();
		Beater.stop();
		
	}	// onPause()
	
	
	/*
	-------------------
	On destroy
	-------------------
	*/
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		Log.d("resume", "ActivityMain: onDestroy()");
		
		// Undoes what coldStart() set up: the flag, the headset receiver and the audio focus
		// request.
		coldStartExecuted = false;
		
		unregisterReceiver(myReceiver);
		((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(afChangeListener);
		
	}	// onDestroy()

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}	// onActivityResult()
	
	@Override
	public void onPosBtnPressed(String tag)
	{
	}


	/*
	------------------------------------------------
	Called when our window has been created and it is about to be attached to the window manager
	------------------------------------------------
	*/
	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		// Uses a 32-bit window pixel format.
		getWindow().setFormat(PixelFormat.RGBA_8888);
		
	}	// onAttachedToWindow()

	
	/*
	-------------------
	MENU
	-------------------
	*/
	
	static void prepareSong(int fromSection, int toSection, int fromBar, int toBar, boolean[] playFlags)
	{
		Log.d("times", "ActivityMain: playSong(): realizeSong() started");
		
		//========= translate song into play commands
			
		ActivityMain.reals = IntervalsAligner.realizeSong(fromSection, toSection, fromBar, toBar, playFlags);
		
		Log.d("times", "ActivityMain: playSong(): realizeSong() completed");
		
		// The notes and their end tick stay in the statics reals and songTicks for playReals()
		// without arguments.
		songTicks = ActivityMain.calcSongTicks(reals);
		
	}	// prepareSong()

	public static int calcSongTicks(ArrayList<RealNote> reals)
	{
		int songTicks = 0;
		
		if (reals.size() > 0) {	// the song ends where its last note ends
			// Only the list's last element is read, so the result relies on reals ending with the
			// latest-ending note; for example, a start of 960 with 480 ticks gives 1440. An empty
			// list gives 0.
			RealNote last = reals.get(reals.size() - 1);
			songTicks = last.start + last.note.ticks;
		}
		
		return songTicks;
		
	}	// calcSongTicks()

	private boolean checkOpenSong()
	{
		boolean ok;
		
		// With no open song, tells the user, opens the song list and returns false.
		if (JSONGateway.song == null) {
			Globals.open_ack_dialog(getFragmentManager(), "Open a song first.");
			Globals.launchFragmentMySongs();
			
			ok = false;
		}
		else {
			ok = true;
		}
		
		return ok;
		
	}	// checkOpenSong()


	@Override
	public void onButtonPressed(int groupId, int id)
	{
		// Callbacks from other groups are ignored.
		if (groupId != ID_GROUP_TOP) return;
		
		switch(id) {
		
			case ID_OPENEDSONG:
				// Without an open song, the title button does nothing.
				if (JSONGateway.song != null) {
					Globals.launchFragmentDrums();
				}
				break;
		
			case ID_STORAGE:
				Globals.launchFragmentMySongs();
				break;
				
			case ID_EXPORT:
				Globals.launchFragmentExport();
				break;
				
			case ID_NEW:
				Globals.launchFragmentNewSong();
				break;
				
			default:
				break;
			
		}	// id
		
	}	// onButtonPressed()

	@Override
	public void onButtonReleased(int groupId, int id)
	{
	}
	
	@Override
	public void assignBackground(int groupId, int id, View view)
	{
		// Only the top menu's buttons get the top-radio drawables here.
		if (groupId == ID_GROUP_TOP) {
			((ViewButton)view).setBgDrawables(Globals.drawables_topRadio());
		}
		
	}	// assignBackground()
	
	@Override
	public void onGroupReady(int groupId) {
		// Repeats the end of makeTopMenu(), so songTitle points at the current title button and
		// that button is pressed.
		songTitle = menuTop.getButton(ID_OPENEDSONG);
		menuTop.fakePress(ID_OPENEDSONG, true);
	}
	
}	// ActivityMain
