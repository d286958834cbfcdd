/*
 * Shared constants and static helpers for the app's UI and song storage: layout fractions and dp
 * limits, a color palette, and factories for drawable arrays built from DrawableRect. The group
 * builders size ButtonGroups through ButtonGroupFactory, configure them, then call place. The
 * fragment launchers swap the one fragments container through the activity held in
 * ActivityMain.thisActivity. The song helpers work on JSONGateway's static state: openSong sets
 * the current song, records it as last opened, then rebuilds bar presets from every other file in
 * the internal "songs" folder. Each preset rebuild first calls create_bars_presets, which the
 * code's own comments describe as clearing or emptying the presets.
 */
package com.symebex.beatmaker;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.symebex.buttons.ButtonClient;
import com.symebex.buttons.ButtonGroup;
import com.symebex.buttons.ButtonGroupClient;
import com.symebex.buttons.ButtonGroupFactory;
import com.symebex.buttons.Dim;
import com.symebex.buttons.DrawableRect;
import com.symebex.buttons.Equalizer;
import com.symebex.buttons.GroupType;
import com.symebex.buttons.ViewButton;
import com.symebex.mms.JSONGateway;
import com.symebex.mms.TextFileReader;
import com.symebex.utils.Align;
import com.symebex.utils.DialogOneBtn;
import com.symebex.utils.FileGateway;
import com.symebex.utils.Json;
import com.symebex.utils.UtilsMeasures;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Globals 
{

	final static String PACKAGE_NAME = "com.symebex.beatmaker";
	final static String PACKAGE_NAME_MMS = "com.symebex.musicmakerstudio2";
	final static String DEFAULT_SONG_NAME = "Sample 1";

	  public static final int ASKFOR_RATING_IF_ACTIVE_DAYS_AT_LEAST = 3;
	  public static final int ASKFOR_RATING_EVERY_N_DAYS = 2;
	  public static final String RATING_LINK = "market://details?id="+PACKAGE_NAME;
	  /**
	   * Sibling package names in the same namespace; they are plain strings that can be passed to
	   * isAppInstalled.
	   */
	  public static final String PACKAGE_1 = "com.symebex.vocaltrainer";
	  public static final String PACKAGE_2 = "com.symebex.vocaltuner";
	  public static final String PACKAGE_3 = "com.symebex.learntosing";
	  public static final String PACKAGE_4 = "com.symebex.vocalist";
		
		final static float ELEM_SCALE = 1f;
		/**
		 * A fraction, not a percent value: 0.06 of a 640dp screen gives a 38.4dp preferred button
		 * height, just above the MIN_HEIGHT_DP floor of 37.
		 */
		final static float HEIGHT_SHARE = 0.06f;	// as a percent of screen height
		final static float CELL_NOTE_SCREEN_HEIGHT_SHARE = 0.07f;	// as a percent of screen height
		final static int CELL_NOTE_MAX_HEIGHT_DP = 60;
		final static int CELL_NOTE_MIN_HEIGHT_DP = 40;
		public static final int MIN_ELEMENT_HEIGHT_DP = 45;	
		final static int MIN_BUTTON_SIDE_LARGE_DP = 50;	
	    final static float MIN_SCALE_VERT_PICKERS = 1;
	    final static float MAX_SCALE_VERT_PICKERS = 1.2f;
	    /**
	     * Four fractional text paddings, one per side, each 0.1 of the button.
	     */
	    final static float[] TXT_PADDING_VERT_PICKERS = new float[] {.1f, .1f, .1f, .1f};
		final static float ELEM_V_PAD = .4f;
		final static int MENU_PAD = 5;
		final static float PAD_TOP_MENU = 0.33f;
		final static float PAD_BOTTOM_MENU = 0.33f;
		final static float PAD_LEFT_MENU = 0.1f;
		final static float PAD_RIGHT_MENU = 0.1f;
		final static float RADIUS = 0.15f;
		final static float SCALE = 1f;
		final static int TRANSPARENT = 0;
		final static int PADDING_VERT_PX = 2;
		/**
		 * Subfolder of internal storage that holds one text file per song, named as the song title
		 * plus ".txt" (see loadBeatsFromSongs).
		 */
		final static String INT_FOLDER_SONGS = "songs";
		final static String BU_FOLDER = "Beat Maker";	
		final static String BU_FILE = "backup";
		/**
		 * The backup written by saveBeatsContainedInSongs goes to the public Music directory,
		 * inside the BU_FOLDER subfolder.
		 */
		final static String BU_DIRECTORY = Environment.DIRECTORY_MUSIC;
		
		/**
		 * Menu text size bounds copied from Equalizer and truncated to whole dp by the int cast.
		 */
		final static int TS_MENU_MIN_DP = (int) Equalizer.TS_DP_MENU_MIN;
		final static int TS_MENU_MAX_DP = (int) Equalizer.TS_DP_MENU_MAX;
		/**
		 * Lower bound on button height for the flexible groups below, so groups on short screens
		 * stay tappable.
		 */
		final static int MIN_HEIGHT_DP = 37;
		final static int SCROLL_BAR_WIDTH_DP = 45;

	// Colors scheme
	final static int WHITE = Color.parseColor("#eeeeee");
	/**
	 * Touch highlight reuses the off-white WHITE value.
	 */
	final static int COL_TOUCH = WHITE;
	  final static int ALMOST_BLACK = Color.parseColor("#222222");
	  final static int COL_MENU_SEC_FILL_DW = ALMOST_BLACK;
      final static int SPINNER_FILL_START = Color.parseColor("#879ccb");
      final static int SPINNER_FILL_END = Color.parseColor("#99a8cb");
      /**
       * The border gradient runs opposite to the fill: its start is the fill's end color and its
       * end is the fill's start color.
       */
      final static int SPINNER_BRD_START = SPINNER_FILL_END;
      final static int SPINNER_BRD_END = SPINNER_FILL_START;
      final static int WHITE_FOR_BTN_TXT = Color.parseColor("#dddddd");
	final static int MENU_BG = Color.parseColor("#444444");
	
	final static int COL_THEME_BRIGHT_2 = Color.parseColor("#cde2ea");// blue/gray
	final static int COL_THEME_BRIGHT = Color.parseColor("#d2ff2a");	// neon green
	final static int COL_THEME_BRIGHT_SHAD = Color.parseColor("#ddfe5e");// neon green lighter
	final static int COL_PICKED = Color.parseColor("#de0f9b");// pollen red for values selected
	final static int COL_PICKED_SHAD = Color.parseColor("#ce4b95");// pollen red light for pickers border
	final static int COL_THEME_ACTION = Color.parseColor("#aaaaaa");	// gray for actions
	  final static int COL_ACTION_BRD_START = COL_THEME_ACTION,
			  		   COL_ACTION_BRD_END = COL_THEME_ACTION,
			  		   COL_ACTION_FILL_END_UP = COL_THEME_ACTION,
			  		   COL_ACTION_FILL_END_DW = COL_THEME_ACTION;
      final static int COL_THEME_ACTION_SHAD = Color.parseColor("#eeeeee"); 
      final static int COL_ACTION_FILL_START_UP = COL_THEME_ACTION_SHAD,
      				   COL_ACTION_FILL_START_DW = COL_THEME_ACTION_SHAD;
	final static int COL_THEME_UNSEL = Color.parseColor("#595959");	// dark gray for columns not selected
	final static int COL_THEME_UNSEL_2 = Color.parseColor("#808080");
	final static int COL_MENU_SEC_FILL_UP = COL_THEME_UNSEL_2;
	final static int COL_DISABLED = Color.parseColor("#404040");	// dark gray for disabled buttons/bars
	
	final static int COL_THEME_PICKERS = Color.parseColor("#717a4c");	// dark khaki for radio pickers
	/**
	 * Radio pickers use one khaki for both border and fill, so an unselected picker reads as a
	 * flat block.
	 */
	final static int COL_RADIO_BRD_START = COL_THEME_PICKERS, 
			         COL_RADIO_BRD_END = COL_THEME_PICKERS,
			         COL_RADIO_FILL_START_UP = COL_THEME_PICKERS,
			         COL_RADIO_FILL_END_UP = COL_THEME_PICKERS;
	
	final static int COL_BG_LOCKED_BARS = Color.parseColor("#707070");// gray for locked bars
	
		  
		
      /**
       * Builds a MULTIPLE_CHOICES group with one button per label in txt. Preferred and max height
       * are both 6% of screenHeightDp, with a 37dp floor. The text size is pinned by passing
       * ActivityMain.tsdp as both min and max. The group is configured and placed before it is
       * returned, so the caller gets a group already attached to container.
       */
      public static ButtonGroup makeColumnsSelector(Context ctx, RelativeLayout container, float screenWidthDp, float screenHeightDp, final String[] txt, ButtonGroupClient client, int consecNo, int SCALE_DEFAULT_SELECTED)
      {
    	  int radiobtn_height_px = 0; 
    	  float btnHeight, 
      	    	btnMaxHeightDp;
    	  GroupType groupType = GroupType.MULTIPLE_CHOICES;
    	  // Side order matches the PAD_LEFT, PAD_BOTTOM, PAD_RIGHT, PAD_TOP order passed by the
    	  // menu builders, and the values equal those menu constants: 0.10 horizontally and 0.33
    	  // vertically.
    	  float[] PADDING_COL_MENU = new float[]{0.10f, 0.33f, 0.10f, 0.33f};
	      
	      // For a 700dp tall screen this gives 42dp for both preferred and max height, so the
	      // factory cannot grow the buttons past 42dp.
	      btnHeight = screenHeightDp * HEIGHT_SHARE;
    	   btnMaxHeightDp = screenHeightDp * HEIGHT_SHARE;
    	  
	      ButtonGroup group =  ButtonGroupFactory.flexible(client, 
  			  					container, 
  			  					/*type*/ groupType, 
  			  					/*consecutive group No*/consecNo,
  			  					/*screenWidthDp*/screenWidthDp, 
  			  					/*preferredHeight*/btnHeight,
  			  					/*max height*/ btnMaxHeightDp,
  			  					/*min height*/ MIN_HEIGHT_DP ,
  			  					/*number of buttons*/txt.length, 
  			  					/*horizontal padding*/ PADDING_COL_MENU[0],
  			  					PADDING_COL_MENU[1],
  			  					PADDING_COL_MENU[2],
  			  					PADDING_COL_MENU[3],
  			  					/*labs*/ txt, 
  			  					/*txtColor*/ -1, 
  			  					/*min txt size*/ ActivityMain.tsdp, 
  			  					/*max txt size*/ ActivityMain.tsdp,
  			  					false,
  			  					false);
	      radiobtn_height_px = (int) UtilsMeasures.dp2px(Math.max(MIN_HEIGHT_DP, btnHeight), ctx);
		    // The first entry is TRANSPARENT (0) and the other three are PADDING_VERT_PX (2),
		    // unlike the all-padding arrays used by the push menus.
		    group.configureBackground(new int[]{TRANSPARENT, PADDING_VERT_PX, PADDING_VERT_PX, PADDING_VERT_PX});
    	  group.setTxtColors(-1, COL_THEME_BRIGHT);
		    // place runs last so the background and text colors set above are in effect when the
		    // group is laid out.
		    group.place();
      
    	  return group;
      }
      
      /**
       * Four states for a column button, in the order up, down, pressed, disabled. Every state
       * shares the dark menu background. Up has the unselected dark gray border and zero fill,
       * down has a bright border with zero fill, and pressed is bright on border and fill.
       */
      static Drawable[] drawables_columnsUnselected()
  	  {
    	  int BG = COL_MENU_SEC_FILL_DW;
      	  float RADIUS = Globals.RADIUS; 
      	  
    	    DrawableRect disabled = new DrawableRect(RADIUS).setColors(BG, COL_DISABLED, COL_DISABLED, COL_DISABLED, COL_DISABLED);

    	  
    	  Drawable[] d = new Drawable[]
    	  	{	
    		  new DrawableRect(RADIUS).setColors(BG, COL_THEME_UNSEL, COL_THEME_UNSEL, 0, 0),
    		  new DrawableRect(RADIUS).setColors(BG, COL_THEME_BRIGHT, COL_THEME_BRIGHT, 0, 0),
    		  new DrawableRect(RADIUS).setColors(BG, COL_THEME_BRIGHT, COL_THEME_BRIGHT, COL_THEME_BRIGHT, COL_THEME_BRIGHT),
    		  disabled
    	  	};
    	  return d;
  	  }
      
      /**
       * Same layout as drawables_columnsUnselected. Only the first (up) state changes, to a bright
       * border, so a selected column looks outlined even when it is not being touched.
       */
      static Drawable[] drawables_columnsSelected()
  	  {
    	  int BG = COL_MENU_SEC_FILL_DW;
      	  float RADIUS = Globals.RADIUS; 
      	  
    	    DrawableRect disabled = new DrawableRect(RADIUS).setColors(BG, COL_DISABLED, COL_DISABLED, COL_DISABLED, COL_DISABLED);

    	  
    	  Drawable[] d = new Drawable[]
    	  	{	
    		  new DrawableRect(RADIUS).setColors(BG, COL_THEME_BRIGHT, COL_THEME_BRIGHT, 0, 0),
    		  new DrawableRect(RADIUS).setColors(BG, COL_THEME_BRIGHT, COL_THEME_BRIGHT, 0, 0),
    		  new DrawableRect(RADIUS).setColors(BG, COL_THEME_BRIGHT, COL_THEME_BRIGHT, COL_THEME_BRIGHT, COL_THEME_BRIGHT),
    		  disabled
    	  	};
    	  return d;
  	  }
      
      /**
       * Up is a flat blue-gray, down uses the lighter green shade with the full green as its last
       * fill color, and pressed pairs a white border with a green fill. Disabled keeps the
       * action-gray border with the disabled fill.
       */
      static Drawable[] drawables_playBtn()
    	  {
      	  // order: up, down, pressed/selected, disabled 
    	  	int BG = MENU_BG;
      	  float RADIUS = Globals.RADIUS; 

    	  Drawable up, 		
    	  			 dw, 	
    	  			 press,	
    	  			 dis;	
      	  	up = new DrawableRect(RADIUS).setColors(BG, COL_THEME_BRIGHT_2, COL_THEME_BRIGHT_2, COL_THEME_BRIGHT_2, COL_THEME_BRIGHT_2);
      	  	dw = new DrawableRect(RADIUS).setColors(BG, COL_THEME_BRIGHT_SHAD, COL_THEME_BRIGHT_SHAD, COL_THEME_BRIGHT_SHAD, COL_THEME_BRIGHT);
      	  	press = new DrawableRect(RADIUS).setColors(BG, WHITE, WHITE, COL_THEME_BRIGHT, COL_THEME_BRIGHT);
      	  dis = new DrawableRect(RADIUS).setColors(BG, COL_ACTION_BRD_START, COL_ACTION_BRD_END, COL_DISABLED, COL_DISABLED);
    	  
    	  return new Drawable[] { up, dw, press, dis };
    	  }
      
      /**
       * Single drawable reusing the spinner gradient. Its border colors are the fill colors in
       * reverse (see SPINNER_BRD_START).
       */
      static Drawable drawable_spinner()
      {
    	  int BG = ALMOST_BLACK;
    	  float RADIUS = Globals.RADIUS;
    	  return new DrawableRect(RADIUS).setColors(BG, SPINNER_BRD_START, SPINNER_BRD_END, SPINNER_FILL_START, SPINNER_FILL_END);
      }
      
      /**
       * The array order here is spinner, up, press, dw rather than up, dw, press, disabled. The
       * first, second and fourth slots all carry the same spinner colors, and only the third slot
       * shows the bright pressed fill.
       */
      static Drawable[] drawables_settings()
      {
    	  	int BG = ALMOST_BLACK;
    	  	float RADIUS = Globals.RADIUS;
        	    DrawableRect up, dw, press;
        	    up = new DrawableRect(RADIUS).setColors(BG, SPINNER_BRD_START, SPINNER_BRD_END, SPINNER_FILL_START, SPINNER_FILL_END);
        	    dw = new DrawableRect(RADIUS).setColors(BG, SPINNER_BRD_START, SPINNER_BRD_END, SPINNER_FILL_START, SPINNER_FILL_END);
        	    press = new DrawableRect(RADIUS).setColors(BG, SPINNER_BRD_START, SPINNER_BRD_END, COL_THEME_BRIGHT, COL_THEME_BRIGHT);
    	    return new Drawable[] { drawable_spinner(), up, press, dw };
      }
      
      static Drawable[] drawables_songlist()
      {
    	  // These locals shadow the class-level SPINNER_* fields inside this method, so up and
    	  // down get a darker blue gradient.
    	  int BG =  Color.parseColor("#343434"), 
    		// spinner colors -> up
    			  SPINNER_FILL_START = Color.parseColor("#556699"),
    			  SPINNER_FILL_END = Color.parseColor("#7e94c7"),
    			  SPINNER_BRD_START = SPINNER_FILL_END,
    			  SPINNER_BRD_END = SPINNER_FILL_START;
      	  float RADIUS = Globals.RADIUS;
        	    DrawableRect up, dw, press, disabled;
        	    up = new DrawableRect(RADIUS).setColors(BG, SPINNER_BRD_START, SPINNER_BRD_END, SPINNER_FILL_START, SPINNER_FILL_END);
        	    dw = new DrawableRect(RADIUS).setColors(BG, SPINNER_BRD_START, SPINNER_BRD_END, SPINNER_FILL_START, SPINNER_FILL_END);
        	    // pressed and disabled use the global spinner colors
        	    press = new DrawableRect(RADIUS).setColors(BG, Globals.SPINNER_BRD_START, Globals.SPINNER_BRD_END, COL_THEME_BRIGHT, COL_THEME_BRIGHT);
        	    disabled = new DrawableRect(RADIUS).setColors(BG, Globals.SPINNER_BRD_START, Globals.SPINNER_BRD_END, Globals.SPINNER_FILL_START, Globals.SPINNER_FILL_END);
    	    return new Drawable[] { up, dw, press, disabled };
      }
      
      static Drawable[] drawables_centralBtns()
    	  {
      	  // order: up, down, pressed/selected, disabled 
    	  	int BG = MENU_BG;
      	  float RADIUS = Globals.RADIUS; 

    	  Drawable up, 		
    	  			 dw, 	
    	  			 press,	
    	  			 disabled;	
      	  	up = new DrawableRect(RADIUS).setColors(BG, COL_ACTION_BRD_START, COL_ACTION_BRD_END, COL_ACTION_FILL_START_UP, COL_ACTION_FILL_END_UP);
      	  	dw = new DrawableRect(RADIUS).setColors(BG, COL_THEME_BRIGHT, COL_THEME_BRIGHT, COL_THEME_BRIGHT, COL_THEME_BRIGHT);
      	  	press = new DrawableRect(RADIUS).setColors(BG, COL_THEME_BRIGHT, COL_THEME_BRIGHT, COL_THEME_BRIGHT, COL_THEME_BRIGHT);
      	  disabled = new DrawableRect(RADIUS).setColors(BG, COL_ACTION_BRD_START, COL_ACTION_BRD_END, COL_DISABLED, COL_DISABLED);
    	  
    	  return new Drawable[] { up, dw, press, disabled };
    	  }
      
     /**
      * A background of -1 and a larger 0.4 corner radius set these dialog buttons apart. Up and
      * down are identical, so pressing shows no change until the pressed state applies.
      */
     static Drawable[] drawables_outOfPageActions_dialog()
    	  {
      	  // order: up, down, pressed/selected, disabled 
      	  int BG = -1,
    		  FILL_START = COL_MENU_SEC_FILL_UP,
      	  FILL_END = COL_MENU_SEC_FILL_UP;
      	  float RADIUS = 0.4f; 


    	  	Drawable up, dw, press, disabled;	
    	  	up = new DrawableRect(RADIUS).setColors(BG, WHITE, ALMOST_BLACK, FILL_START, FILL_END);
    	  	dw = new DrawableRect(RADIUS).setColors(BG, WHITE, ALMOST_BLACK, FILL_START, FILL_END);
    	  
      	  	press = new DrawableRect(RADIUS).setColors(BG, COL_THEME_BRIGHT, COL_THEME_BRIGHT, COL_THEME_BRIGHT, COL_THEME_BRIGHT);
      	  disabled = new DrawableRect(RADIUS).setColors(BG, WHITE, ALMOST_BLACK, COL_DISABLED, COL_DISABLED);
    	  
    	  return new Drawable[] { up, dw, press, disabled };
    	  }
      
      /**
       * Every state but pressed keeps the action-gray border, and down differs from up only in its
       * fill colors. The 0.2 corner radius is fixed here instead of using Globals.RADIUS.
       */
      static Drawable[] drawables_invalidValue()
      {
    	  int bg = COL_MENU_SEC_FILL_DW;
      	  float RADIUS = .2f;
      	  
    	  DrawableRect up = new DrawableRect(RADIUS)
    			  .setColors(
    					  /*bg*/bg,
    					  /*border*/COL_ACTION_BRD_START, 
    					  /*border 2*/COL_ACTION_BRD_END,
    					  /*fill*/COL_ACTION_FILL_START_UP,
    					  /*fill2*/COL_ACTION_FILL_END_UP);
    	  DrawableRect dw = new DrawableRect(RADIUS)
    			  .setColors(
    					  /*bg*/bg,
    					  /*border*/COL_ACTION_BRD_START, 
    					  /*border 2*/COL_ACTION_BRD_END,
    					  /*fill*/COL_ACTION_FILL_START_DW,
    					  /*fill2*/COL_ACTION_FILL_END_DW);
    	  DrawableRect press = 
    			  new DrawableRect(RADIUS).setColors(bg, WHITE, WHITE, COL_THEME_BRIGHT, COL_THEME_BRIGHT);
    	  DrawableRect disabled = new DrawableRect(RADIUS).setColors(bg, COL_DISABLED, COL_DISABLED, COL_DISABLED, COL_DISABLED);

    	  
    	  Drawable[] d = new Drawable[]{ up, dw, press, disabled };
    	  return d;
      }
      
    /**
     * Unselected is fully transparent, so only the selected border or the pressed fill makes a top
     * radio button visible.
     */
    static Drawable[] drawables_topRadio()
    {
  	  	int bg = TRANSPARENT;
    	  float RADIUS = .35f;
    	  Drawable[] d = new Drawable[]
    			  {
    			  	// Unselected:
    			  	new DrawableRect(RADIUS).setColors(bg, TRANSPARENT, TRANSPARENT, TRANSPARENT, TRANSPARENT),
    			  	// Selected:
    			  	new DrawableRect(RADIUS).setColors(bg, COL_THEME_BRIGHT_2, COL_THEME_BRIGHT_2, TRANSPARENT, TRANSPARENT), 
    			  	// Pressed:    			  		
    			  	new DrawableRect(RADIUS).setColors(bg, COL_THEME_BRIGHT_SHAD, COL_THEME_BRIGHT_SHAD, COL_TOUCH, COL_TOUCH),
    			  	// Disabled:
    			  	new DrawableRect(RADIUS).setColors(bg, COL_DISABLED, COL_DISABLED, COL_DISABLED, COL_DISABLED)
    			  };
    	  return d;
    }
    
    /**
     * Shared body for the two picker wrappers below, which differ only in corner radius. Selected
     * and pressed use identical pink-red colors, so a selected picker looks the same as one under
     * a finger.
     */
    static Drawable[] drawables_picker(float RADIUS)
    {
  	  int bg = -1;
    	  Drawable[] d = new Drawable[]
    			  {
    			  	// Unselected:
    			  	new DrawableRect(RADIUS).setColors(bg, COL_RADIO_BRD_START, COL_RADIO_BRD_END, COL_RADIO_FILL_START_UP, COL_RADIO_FILL_END_UP),
    			  	// Selected:
    			  	new DrawableRect(RADIUS).setColors(bg, COL_PICKED, COL_PICKED_SHAD, COL_PICKED_SHAD, COL_PICKED), 
    			  	// Pressed:    			  		
    			  	new DrawableRect(RADIUS).setColors(bg, COL_PICKED, COL_PICKED_SHAD, COL_PICKED_SHAD, COL_PICKED),
    			  	// Disabled:
    			  	new DrawableRect(RADIUS).setColors(bg, COL_RADIO_BRD_START, COL_RADIO_BRD_END, COL_DISABLED, COL_DISABLED)
    			  };
    	  return d;
    }
    
    static Drawable[] drawables_inPageRadio_dialog()
    {
  	  // A rounder 0.35 radius for in-page radios; the vertical picker below uses the flatter
  	  // global value of 0.15.
  	  return drawables_picker(0.35f);
    }
    
    static Drawable[] drawables_dialogVerticalPicker()
    {
  	  return drawables_picker(0.15f);
    }
    
      
  		/**
  		 * Border colors are fixed ARGB literals with full 0xff alpha and are kept in every state.
  		 * Down and pressed are identical and differ from up only by the bright fill.
  		 */
  		static Drawable[] drawables_chords()
  		{
  			// order: up, dw , pressed, disabled
  			int BG = TRANSPARENT;
  			float RADIUS = .2f;
  			
  			DrawableRect up = new DrawableRect(RADIUS).setColors(BG, /*border1*/0xffbb8c2f, /*border 2*/0xff936e25, /*fill1*/0xff936e25, /*fill2*/0xffbb8c2f);
  			
  			DrawableRect dw = new DrawableRect(RADIUS).setColors(BG, /*border1*/0xffbb8c2f, /*border 2*/0xff936e25, /*fill1*/COL_THEME_BRIGHT, /*fill2*/COL_THEME_BRIGHT);
  			
  			DrawableRect press = new DrawableRect(RADIUS)
  					.setColors(BG, /*border1*/0xffbb8c2f, /*border 2*/0xff936e25, /*fill1*/COL_THEME_BRIGHT, /*fill2*/COL_THEME_BRIGHT);
  			
  			DrawableRect disabled = new DrawableRect(RADIUS).setColors(BG, /*border1*/0xffbb8c2f, /*border 2*/0xff936e25, COL_DISABLED, COL_DISABLED);
  			
  			return new Drawable[] { up, dw, press, disabled };
  		}
      
      /**
       * Highlights a value with a bright border around a near-black fill. Only pressed and
       * disabled change the fill; up and down are identical.
       */
      static Drawable[] drawables_accentedListValues()
  	  {
      	  int BG  = TRANSPARENT;
    	  float RADIUS = .2f;
    	  
    			  int BORDER_START = COL_THEME_BRIGHT;
    			  int BORDER_END = COL_THEME_BRIGHT;
    			  int FILL_START = ALMOST_BLACK;
    			  int FILL_END =ALMOST_BLACK;
    			  
    	    DrawableRect up = new DrawableRect(RADIUS).setColors(BG, BORDER_START, BORDER_END, FILL_START, FILL_END),
    	    			 dw = new DrawableRect(RADIUS).setColors(BG, BORDER_START, BORDER_END, FILL_START, FILL_END),
    	    			 press = new DrawableRect(RADIUS).setColors(BG, BORDER_START, BORDER_END, COL_THEME_BRIGHT, COL_THEME_BRIGHT),
    	    			 disabled = new DrawableRect(RADIUS).setColors(BG, BORDER_START, BORDER_END, COL_DISABLED, COL_DISABLED);
    	    
    	  return new Drawable[] { up, dw, press, disabled};
  	  }
      
      /**
       * Push-type menu sized like makeColumnsSelector but with the menu padding constants and menu
       * text size range. Every button starts disabled, so the caller has to enable buttons when
       * list items become actionable.
       */
      static ButtonGroup makeMenu_onListActions(RelativeLayout container, float screenWidthDp, float screenHeightDp, final String[] txt, ButtonGroupClient client, int group)
      {
    	  float btnHeight, btnMaxHeightDp;

    	  btnHeight = screenHeightDp * HEIGHT_SHARE;
    	  btnMaxHeightDp = screenHeightDp * HEIGHT_SHARE;  
    	  
    	  ButtonGroup group_onListActions = ButtonGroupFactory.flexible(client, 
			  					container, 
			  					/*type*/ GroupType.PUSH, 
			  					/*consecutive group No*/group,
			  					/*screenWidthDp*/screenWidthDp, 
			  					/*preferredHeight*/btnHeight,
			  					/*max height*/ btnMaxHeightDp,
			  					/*min height*/ MIN_HEIGHT_DP ,
			  					/*number of buttons*/txt.length, 
			  					/*horizontal padding*/ PAD_LEFT_MENU,
			  					PAD_BOTTOM_MENU,
			  					PAD_RIGHT_MENU, 
			  					PAD_TOP_MENU, 
			  					/*labels*/ txt, 
			  					/*txtColor*/ ALMOST_BLACK, 
			  					/*min txt size*/TS_MENU_MIN_DP, 
			  					/*max txt size*/TS_MENU_MAX_DP,
			  					false,
			  					false);
			  // Alternating 2 and 4 px entries for the four background paddings, unlike the
			  // zero-led arrays used by the column selector and the in-page menu.
			  group_onListActions.configureBackground(new int[]{2, 4, 2, 4});
		    group_onListActions.setAllEnabled(false);
		    group_onListActions.place();
		  return group_onListActions;
      }
      
      static ButtonGroup make_group_push(RelativeLayout container, int availWidthPx, final String[] txt, ButtonGroupClient client, int group)
      {
    	  // Height comes from the static Equalizer.screenHeightPx rather than from any parameter,
    	  // so Equalizer must hold screen metrics before this runs.
    	  int btnHeightPx = (int) (Equalizer.screenHeightPx*HEIGHT_SHARE);
    	// Splits the width evenly among the labels: 600 px over 3 labels gives 200 px per button.
    	// An empty txt divides by zero in float math and yields an infinite width instead of
    	// throwing.
    	float btnWidthPx = (float)availWidthPx / (float)txt.length;
    	  Dim btnHeight = new Dim(Dim.Type.PX, btnHeightPx);
    	  Dim btnWidth = new Dim(Dim.Type.PX, btnWidthPx);
    	  Dim hPad = new Dim(Dim.Type.PX, 1f);
    	  Dim vPad = new Dim(Dim.Type.PX, 1f);
    	  float padPos = (btnWidthPx -btnHeightPx) / btnWidthPx;
    	  // A fixed table of one row with one cell per label. Text size is passed as 1f for both
    	  // bounds, and sizes are absolute pixel Dims rather than screen shares.
    	  ButtonGroup group_onListActions = ButtonGroupFactory.table(client, 
	  					container, 
	  					/*type*/ GroupType.PUSH, 
	  					/*gr*/group,
	  					/*rows*/1,
	  					/*cells*/txt.length,
	  					/*btnHeight*/btnHeight,
	  					/*btnwidth*/btnWidth,
	  					/*Hpad*/hPad, 
	  					/*vpad*/vPad, 
	  					Align.CENTER_CENTER, 
	  					PAD_LEFT_MENU, 
	  					PAD_BOTTOM_MENU,
	  					PAD_RIGHT_MENU,
	  					PAD_TOP_MENU, 
	  					/*labels*/ txt, 
	  					/*txtColor*/ ALMOST_BLACK, 
	  					/*min txt size*/1f, 
	  					/*max txt size*/1f,
	  					false);
		  group_onListActions.configureBackground(new int[]{  5, 5, 5, 5  });
	    group_onListActions.place();
	  return group_onListActions;
  }      
      
  /**
   * Push menu for in-page actions that starts enabled, unlike makeMenu_onListActions. It uses the
   * larger 50dp minimum height.
   */
  static ButtonGroup makeMenu_inPageActions(Context c, 
		  				RelativeLayout container, 
		  				float screenWidthDp, 
		  				float screenHeightDp, 
		  				final String[] txt, 
		  				ButtonGroupClient client, 
		  				int group)
  {
	  float btnHeight, btnMaxHeightDp;
	  
	  // The preferred height is read from Equalizer.screenHeightDp, while the max height uses the
	  // screenHeightDp parameter. The two agree only when the caller passes Equalizer's value.
	  btnHeight = Equalizer.screenHeightDp * HEIGHT_SHARE;
	  btnMaxHeightDp = screenHeightDp * HEIGHT_SHARE;
	  
	  ButtonGroup group_onListActions = ButtonGroupFactory.flexible(client, 
			  					container, 
			  					/*type*/ GroupType.PUSH, 
			  					/*consecutive group No*/group,
			  					/*screenWidthDp*/screenWidthDp, 
			  					/*preferredHeight*/btnHeight,
			  					/*max height*/ btnMaxHeightDp,
			  					/*min height*/ MIN_BUTTON_SIDE_LARGE_DP,
			  					/*number of buttons*/txt.length, 
			  					/*horizontal padding*/ PAD_LEFT_MENU,
			  					PAD_BOTTOM_MENU,
			  					PAD_RIGHT_MENU, 
			  					PAD_TOP_MENU, 
			  					/*labels*/ txt, 
			  					/*txtColor*/ ALMOST_BLACK, 
			  					/*min txt size*/TS_MENU_MIN_DP, 
			  					/*max txt size*/TS_MENU_MAX_DP,
			  					false,
			  					false);
		  group_onListActions.configureBackground(new int[]{TRANSPARENT, 2, 2, 2});
	    group_onListActions.place();
	  return group_onListActions;
  }

      /**
       * Styles one existing button as a left-aligned value field. It is ALWAYS_PRESSABLE and
       * reports to client under cons_id, with a 5 px background pad on three sides after a
       * transparent first entry.
       */
      static void styleValueBtn(ViewButton btn, ButtonClient client, String txt, float tspx, int cons_id)
      {
    	  int pad_px = 5;
    	  
    	  btn.configureTxt(txt, Align.CENTER_LEFT, .1f, .4f, .1f, .4f, -1, false, tspx);
    	  btn.configureBtn(client, cons_id, ViewButton.Type.ALWAYS_PRESSABLE);
    	  btn.configureBackground(new int[] {TRANSPARENT, pad_px, pad_px, pad_px});
      }
      
        /**
         * Every launcher builds a new fragment instance and replaces whatever occupies
         * R.id.fragments_container. None of them adds the transaction to the back stack. They read
         * the activity from ActivityMain.thisActivity, so that static must be set first.
         */
        static void launchFragmentDrums()
        {
        	FragmentManager fm = ActivityMain.thisActivity.getFragmentManager();
        	Fragment fragment = new FragmentDrums();
        	// pass any parameters
        	Bundle b = new Bundle();
        	// An empty Bundle is attached here, while the other launchers attach no arguments at
        	// all.
        	fragment.setArguments(b);
    		// commit only schedules the transaction, so the new fragment is not yet attached when
    		// this method returns.
    		fm.beginTransaction().replace(R.id.fragments_container, fragment).commit();
        }
        
        static void launchFragmentMySongs()
        {
        	FragmentManager fm = ActivityMain.thisActivity.getFragmentManager();
        	Fragment fragment = new FragmentMySongs();
    		fm.beginTransaction().replace(R.id.fragments_container, fragment).commit();
        }
        
        static void launchFragmentNewSong()
        {
        	FragmentManager fm = ActivityMain.thisActivity.getFragmentManager();
        	Fragment fragment = new FragmentNewSong();
    		fm.beginTransaction().replace(R.id.fragments_container, fragment).commit();
        }
        
        static void launchFragmentExport()
        {
        	FragmentManager fm = ActivityMain.thisActivity.getFragmentManager();
        	Fragment fragment = new FragmentExport();
    		fm.beginTransaction().replace(R.id.fragments_container, fragment).commit();
        }
      
        /**
         * Returns JSONGateway.setSong's result unchanged. The preference update and the preset
         * rebuild run only when setSong succeeds, so a failed open leaves the last-song record and
         * the presets as they were.
         */
        static boolean openSong(Context c, String openedSong)
        {
        	boolean res;
        	
        	res = JSONGateway.setSong(c, openedSong);
        	
        	if (res == true)
        	{
        		updateLastOpenSong(openedSong);
        		// The rebuild skips the file of the song just opened, so its own bars do not
        		// appear among the presets.
        		loadBeatsFromSongs(c, openedSong);
        	}
        	
        	return res;
        }
        
        /**
         * Persists the name through ActivityMain.commitPref and also mirrors it in the static
         * field, so code reading ActivityMain.lastOpenSong sees the change without reloading
         * preferences.
         */
        static void updateLastOpenSong(String songname)
        {
	        	ActivityMain.commitPref("lastOpenSong", songname);
	        	ActivityMain.lastOpenSong = songname;
        }

	static void saveSong()
	{
		// The file name comes from the title stored in the current song, so renaming the title
		// inside the JSON changes which file the next save writes to.
		String song_title = JSONGateway.get_song_title();
		try {
			// Only FileNotFoundException is caught; a failed save shows a long "NOT SAVED!" toast, as
			// saveChords does.
			TextFileReader.writeSong(ActivityMain.thisActivity, song_title, JSONGateway.song.toString());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(ActivityMain.thisActivity, "NOT SAVED!", Toast.LENGTH_LONG).show();
		}
	}

  	/**
  	 * Writes the saved chords to the internal file saved_chords.txt. When notify is false, t stays
  	 * null. Every use of t is guarded by the same flag, so show is never reached with a null
  	 * toast.
  	 */
  	static void saveChords(boolean notify)
  	{
  		Toast t = null;
		try 
		{
			FileGateway.writeInternalTextFile(ActivityMain.thisActivity, "saved_chords.txt", JSONGateway.saved_chords.toString());
			if (notify)
			t = Toast.makeText(ActivityMain.thisActivity, "Saved!", Toast.LENGTH_SHORT);
		} catch (IOException e) 
		{
			e.printStackTrace();
			if (notify)
			t = Toast.makeText(ActivityMain.thisActivity, "NOT SAVED!", Toast.LENGTH_LONG);
		}
		if (notify)
		t.show();
  	}
  	
  	static void showWarning_dontRemoveChord(FragmentManager fm)
  	{
  		// Fixed text shown when removing a chord would leave none.
  		String msg = "You need to leave at least one chord, so this chord cannot be removed";
  		open_ack_dialog(fm, msg);
  	}
  	
  	/**
  	 * One-button dialog labelled "Close" around msg, shown under an empty fragment tag.
  	 */
  	static void open_ack_dialog(FragmentManager fm, String msg)
  	{
  		DialogOneBtn dlg = new DialogOneBtn();
  		dlg.setMsg(msg);
  		dlg.setPosLab("Close");
  		dlg.show(fm, "");
  	}
  	
  	/**
  	 * Scans every application the PackageManager reports, with flags 0, and stops at the first
  	 * exact package name match. It returns false when the list holds no such entry.
  	 */
  	public static boolean isAppInstalled(String packageName, Context c) {
        PackageManager pm = c.getPackageManager();
        boolean installed = false;
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);

        for (ApplicationInfo packageInfo : packages) {
          if(packageInfo.packageName.equals(packageName))
          {
            installed = true;
            break;
          }
        }
        return installed ;
      }
  	
  	/**
  	 * Turns one song into a bar preset keyed by its title. It takes only the bars of voice 0, bar
  	 * group 0, consecutive id 0, and the song's tempo numerator and denominator. When a preset
  	 * with the same title already exists, it is replaced in place at its found position rather
  	 * than duplicated, so of two songs sharing a title the later one processed wins.
  	 */
  	static void saveAsJSONBeatsPreset(JSONObject song)
  	{
		String title = JSONGateway.get_song_title(song);
		JSONArray beats = JSONGateway.get_bars(song, /*voice*/0, /*bar grp*/0, /*cons id*/0);
		int tempo_num = JSONGateway.get_tempo_num(song);
		int tempo_den = JSONGateway.get_tempo_den(song);
		JSONObject preset;

		// The preset object built by make_bars_preset is passed through Json.deepCopy before it is
		// stored in the presets.
		preset = Json.deepCopy(JSONGateway.make_bars_preset(title, tempo_num, tempo_den, beats));
		
		if (JSONGateway.savedbars_exists(title) == false)
			JSONGateway.add_patternPreset(preset);
		else
		{
			JSONArray SAVED_BARS = JSONGateway.get_patterns_presets();
			
			int POS = JSONGateway.findPosByName(SAVED_BARS, title);
			
			JSONGateway.replaceElemByPos(SAVED_BARS, POS, preset);
		}
  	}
  	
  	/**
  	 * Rebuilds presets from every song file, including the open one, then writes the whole preset
  	 * list to saved_bars.txt in the external backup folder. A file whose content is not valid JSON
  	 * is skipped with a stack trace, and the loop goes on.
  	 */
  	static void saveBeatsContainedInSongs(Context c)
  	{    		
    		// create an empty preset
    		JSONGateway.create_bars_presets();
    		
    			// read all songs
    			String[] songs_files;
    			songs_files = FileGateway.listInternalFiles(c, INT_FOLDER_SONGS);
    			String content;
    			JSONObject song;
    			// stats[0] holds the file count and stats[1] the number of songs parsed; for 5
    			// files with one bad file they end as 5 and 4.
    			int[] stats = new int[2];
    			
    					// When listing the folder returns null, nothing is rebuilt or written, and
    					// the presets stay as create_bars_presets left them.
    					if (songs_files != null)
    					{
    						// update beats contained in songs
    						stats[0] = songs_files.length;
    						for (String file : songs_files)
    						{
    								content = FileGateway.readInternalTextFile(c, INT_FOLDER_SONGS, file);
    								try {
    									song = new JSONObject(content);
    									saveAsJSONBeatsPreset(song);
    									stats[1]++;
    								} catch (JSONException e) {
    									e.printStackTrace();
    								}
    						}
    					
    						try {
    							// Only FileNotFoundException is caught here. The presets already
    							// built in memory stay in place whether the write succeeds or not.
    							FileGateway.writeExternalTextFile(Globals.BU_DIRECTORY, Globals.BU_FOLDER, "saved_bars.txt", JSONGateway.saved_bars.toString());
    						} catch (FileNotFoundException e) {
    							e.printStackTrace();
    						}
    					}
  	}

	/**
	 * Same rebuild as saveBeatsContainedInSongs except that it skips the opened song's file and
	 * writes no backup. openSong calls it after switching songs.
	 */
	static void loadBeatsFromSongs(Context c, String openedSong)
	{
			// clear bars presets
		JSONGateway.create_bars_presets();
				
		// read all songs
		String[] songs_files;
		songs_files = FileGateway.listInternalFiles(c, INT_FOLDER_SONGS);
		String content;
		// Song files carry a ".txt" suffix, so "Sample 1" matches the file "Sample 1.txt". The
		// check is an exact, case-sensitive string comparison.
		String opened_song_name = openedSong + ".txt";
		JSONObject song;
		int[] stats = new int[2];
		
		if (songs_files != null)
		{
			stats[0] = songs_files.length;
			// update beats contained in songs, skipping the opened one
			for (String file : songs_files)
			{
				if (file.equals(opened_song_name) == false)
				{
					content = FileGateway.readInternalTextFile(c, INT_FOLDER_SONGS, file);
					try {
						song = new JSONObject(content);
						saveAsJSONBeatsPreset(song);
						stats[1]++;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
        
}
