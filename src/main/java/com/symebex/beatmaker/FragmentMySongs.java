/*
 * Lists the saved songs as selectable rows and runs actions on the selected row: open, delete,
 * copy and export to MIDI, plus backup and import of all songs and a link to create a new one. All
 * state is static and is set in onCreateView and loadUI. loadUI must measure before populate,
 * because rows use the measured text size and layout params, and it builds the menus last. Rows
 * are built from storage in listing order, so selectedIx indexes both songNames and elemList. Each
 * action that changes storage rebuilds the list through synchScroll and then resyncs the buttons
 * through synchBtns.
 */
package com.symebex.beatmaker;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.symebex.buttons.ButtonGroup;
import com.symebex.buttons.ButtonGroupClient;
import com.symebex.buttons.HeightSolver;
import com.symebex.buttons.ViewButton;
import com.symebex.interfaces.DialogClientTwoBtns;
import com.symebex.mms.DialogInputString;
import com.symebex.mms.IntervalsAligner;
import com.symebex.mms.JSONGateway;
import com.symebex.mms.Statics;
import com.symebex.mms.TextFileReader;
import com.symebex.music.RealNote;
import com.symebex.utils.Crono;
import com.symebex.utils.DialogOneBtn;
import com.symebex.utils.FileGateway;
import com.symebex.utils.UtilsMeasures;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMySongs 
	extends FragmentBase 
	implements 
		ButtonGroupClient,
		DialogClientTwoBtns, 
		DialogInputString.DialogInputStringClient{
	
	//top
	private static LinearLayout top;
	
	private static RelativeLayout inpageActions;
	
	//list
	private static LinearLayout list; 
	/**
	 * Rows in the same order as songNames, so entry nn of one matches entry nn of the other.
	 */
	private static ArrayList<ElementSong> elemList;
	private static LinearLayout.LayoutParams elemParams;
	/**
	 * Titles as listed from storage, with a trailing .txt stripped in populate.
	 */
	private static String[] songNames;
	/**
	 * Index of the checked row, or -1 when nothing is selected.
	 */
	private static int selectedIx;
	private static int elemHeight;
	/**
	 * Text size in pixels for the row labels, set by measure.
	 */
	private static float tspx;
	/**
	 * Song the rename dialog acts on; it must be set through setSongToModify before the dialog
	 * answers.
	 */
	private static String selectedSongName;
	
	//bottom
	private static RelativeLayout bottomWrapper_1;
	private static RelativeLayout bottomWrapper_2;
	//-menu 1
	private static ButtonGroup menuOnListActions_1;
	/**
	 * Button ids inside the first bar; the second bar reuses the same values 0 to 2, so handlers
	 * must test the group id first.
	 */
	private static final int ID_OPEN = 0;
	private static final int ID_DELETE = 1;
	private static final int ID_COPY = 2;
	/**
	 * Group ids sit apart from the per-button ids so onButtonPressed can tell the two bars and the
	 * create button apart.
	 */
	private static final int ID_MENU_ONLIST_ACTIONS_1 = 1000;
	
	//-menu 2
	private static ButtonGroup menuOnListActions_2;
	private static final int ID_EXPORT_MIDI = 0;
	private static final int ID_BACKUP = 1;
	private static final int ID_IMPORT_BACKUP = 2;
	private static final int ID_MENU_ONLIST_ACTIONS_2 = 1001;
	private static final int ID_CREATE_NEW = 1002;
	
	//others
	public static Fragment thisFrag;
	private static Context ctx;
	
	/***************************************************************************
	 *************************************************************************** 
	 ********************* initialization of contents   ************************
	 *************************************************************************** 
	 ***************************************************************************/	
	private static void makeMenu_inpageActions() {
		String[] txt = new String[]{"Create a new groove"};
		Globals.makeMenu_inPageActions(ctx, inpageActions, topWidthDp, topHeightDp, 
				txt, (ButtonGroupClient)thisFrag, ID_CREATE_NEW);
	}
	
	/**
	 * Replaces elemList, rereads the song names from storage and creates one row per name with its
	 * index as position. The caller must empty the list view first, as synchScroll does. A null
	 * listing leaves the list empty.
	 */
	private static void populate() {
		elemList = new ArrayList<ElementSong>();
		songNames = TextFileReader.listAllSongs(ctx);
		if(songNames != null) {
			for(int nn=0; nn<songNames.length; nn++) {
				int L = songNames[nn].length();
				// For example "Groove.txt" becomes "Groove"; names without that ending are kept as
				// they are.
				if(songNames[nn].substring(L-4, L).equals(".txt")) {
					songNames[nn] = songNames[nn].substring(0, L-4);
				}
				addElement(nn, songNames[nn]);
			}
		}
	}
	
	/**
	 * Creates a row at position pos, appends it to the list view with the shared row params and
	 * records it in elemList.
	 */
	public static ElementSong addElement(int pos, String name) {
		ElementSong elem = new ElementSong(ActivityMain.thisActivity, tspx, pos, 
				name);
		list.addView(elem, elemParams);
		elemList.add(elem);
		return elem;
	}
	
	private static void makeMenu_onListActions() {
		String[] txt = new String[]{"Open", "Delete", "Copy"};
		
		// Both bars get the fragment as client, so their presses reach onButtonPressed tagged with
		// the bar's group id.
		menuOnListActions_1 = Globals.makeMenu_onListActions(bottomWrapper_1, 
				topWidthDp, topHeightDp, txt, (ButtonGroupClient)thisFrag, ID_MENU_ONLIST_ACTIONS_1);
		
		String[] txt1 = new String[]{"Export to Midi", "Save backup", "Import backup"};
		
		menuOnListActions_2 = Globals.makeMenu_onListActions(bottomWrapper_2, 
				topWidthDp, topHeightDp, txt1, (ButtonGroupClient)thisFrag, ID_MENU_ONLIST_ACTIONS_2);
		// Backup and import act on all songs, so they are enabled even with no row selected.
		menuOnListActions_2.getButton(ID_BACKUP).setEnabled(true);
		menuOnListActions_2.getButton(ID_IMPORT_BACKUP).setEnabled(true);
	}
	
	
	
	/***************************************************************************
	 *************************************************************************** 
	 ***************************** selection handler  **************************
	 *************************************************************************** 
	 ***************************************************************************/
	public static void elemHasChecked(int pos) {
		// Keeps a single selection: the row checked before, if there is one and it differs, is
		// unchecked before pos becomes the selection.
		if(selectedIx>=0 && (selectedIx != pos) )
			elemList.get(selectedIx).uncheck();
		selectedIx = pos;
		synchBtns();
	}
	/**
	 * Runs when a row is unchecked; it clears the selection and so disables the row-specific
	 * actions.
	 */
	public static void elemHasUnchecked() {
		voidSelection();
		synchBtns();
	}
	
	/**
	 * With a selection, every button in both bars is enabled. Without one, all are disabled except
	 * backup and import, which need no row.
	 */
	private static void synchBtns() {
		if(selectedIx >= 0) {
			menuOnListActions_1.setAllEnabled(true);
			menuOnListActions_2.setAllEnabled(true);
			//TODO: make button coherent with the selected record
		}
		else {
			menuOnListActions_1.setAllEnabled(false);
			menuOnListActions_2.setAllEnabled(false);
			menuOnListActions_2.getButton(ID_BACKUP).setEnabled(true);
			menuOnListActions_2.getButton(ID_IMPORT_BACKUP).setEnabled(true);
		}
	}
	private static void voidSelection() {
		selectedIx = -1;
	}
	private static void voidCopy(){
		//TODO
	}
	
	
	
	/***************************************************************************
	 *************************************************************************** 
	 ***************************** onClick handler  ****************************
	 *************************************************************************** 
	 ***************************************************************************/
	private static void remove() {
		// The title is read before the selection is cleared, since it is looked up through
		// selectedIx.
		String songTitle = songNames[selectedIx];
		TextFileReader.deleteSong(ctx, songTitle);
		
		// Clearing first means synchScroll rebuilds the list without re-checking a row, as the old
		// index may now point at a different song.
		voidSelection();
		synchScroll();
		synchBtns();
		
		// If the deleted song was the last one opened, the loaded song is dropped, the last-open
		// record emptied and the top menu rebuilt.
		if(songTitle.equals(ActivityMain.lastOpenSong)) {
			JSONGateway.song = null;
			Globals.updateLastOpenSong("");		
			ActivityMain.recreateTopMenu();
		}
	}
	

	
	private static void open() {
		String songname = songNames[selectedIx]; 
		open(songname);
	}
	
	/**
	 * Loads the song through Globals, then rebuilds the top menu so it reflects the song just
	 * opened.
	 */
	private static void open(String songname) {
		Globals.openSong(ctx, songname);
		ActivityMain.recreateTopMenu();
	}
	
	/**
	 * Duplicates the selected song by parsing its stored text, setting a new title in the JSON and
	 * writing it under that title. For example "Beat" becomes "Copy of Beat". If that title
	 * already exists, a dialog reports it and nothing is written. Parse and write failures are
	 * only logged.
	 */
	private static void copy() {
		String txt = TextFileReader.readSong(ctx, songNames[selectedIx]);
		try {
			JSONObject jobj = new JSONObject(txt);
			String title = "Copy of " + songNames[selectedIx];
			JSONGateway.set_title(jobj, title);
			if(! TextFileReader.songExists(ctx, title)) {
				TextFileReader.writeSong(ctx, title, jobj.toString());
				voidSelection();
				synchScroll(); 
				synchBtns();
			}
			else
			{
				Globals.open_ack_dialog(thisFrag.getFragmentManager(), "The song \"" + title + "\" already exists.");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds every row from storage, then re-checks the selected row so the view matches
	 * selectedIx. Callers that changed the set of songs clear the selection first.
	 */
	public static void synchScroll() {
		list.removeAllViews();
		populate();
		if(selectedIx>=0)
			elemList.get(selectedIx).check();
	}

	/**
	 * Records which song onPosBtnPressed will rename when the input dialog answers.
	 */
	public static void setSongToModify(String songName) {
		selectedSongName = songName;
	}
	
	/**
	 * Row height comes from the element scale and padding and is raised to at least the minimum dp
	 * height. The label text is fitted to the list width and about a fifth of that height; for
	 * example a 100 px row gives hpx = (int)19.999999 = 19.
	 */
	private static void measure() {
		elemHeight = HeightSolver.solve_by_scale(Globals.ELEM_SCALE, Globals.ELEM_V_PAD, Globals.ELEM_V_PAD, ctx);
		elemHeight = (int) Math.max(UtilsMeasures.dp2px(Globals.MIN_ELEMENT_HEIGHT_DP, ctx), elemHeight);
		int hpx = (int) (elemHeight * 0.19999999f); 
		tspx = UtilsMeasures.autoFitTextSize_px(topWidthPx, hpx, "M");
		elemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, elemHeight);
	}
	
	
	/***************************************************************************
	 *************************************************************************** 
	 **************************** Backup & Restore *****************************
	 *************************************************************************** 
	 ***************************************************************************/
	private static String backupMsgSongs(int available, int correct) {
		// For example available 5 and correct 4 give "4/5 grooves have been exported to: "
		// followed by the backup directory, folder and file joined by slashes.
		return  	Integer.toString(correct) + 
					"/" + 
					Integer.toString(available) +
					" grooves have been exported to: " +
					Backupper.BU_DIRECTORY +
					"/" + Backupper.BU_FOLDER + "/" + Backupper.BU_FILE +
					
					"\nTo import these grooves to another device, copy the " +
					"file to the same folder of the new device.";
	}
	
	private static String importMsgSongs(int available, int correct) {
		// Same count format as the backup report, naming the place the grooves were read from.
		return  	Integer.toString(correct) + 
					"/" + 
					Integer.toString(available) +
					" grooves have been imported from " +
					Backupper.BU_DIRECTORY +
					"/" + Backupper.BU_FOLDER + "/" + Backupper.BU_FILE;
	}
	
	private static void backup() {
		// result[0] is passed as the available count and result[1] as the correct count, and both
		// are shown in a one-button dialog.
		int[] result = Backupper.backupAllJson(ctx);
		String title = "Done";
		String msg = backupMsgSongs(result[0], result[1]);
		DialogOneBtn dlg = new DialogOneBtn();
		dlg.setTitle(title);
		dlg.setMsg(msg);
		dlg.setPosLab("Close");
		dlg.show(thisFrag.getFragmentManager(), "");
	}
	
	private static void importBackup() {
		int[] result = Backupper.importBackup(ctx);
		String title = "Done";
		String msg = importMsgSongs(result[0], result[1]);
		DialogOneBtn dlg = new DialogOneBtn();
		dlg.setTitle(title);
		dlg.setMsg(msg);
		dlg.setPosLab("Close");
		dlg.show(thisFrag.getFragmentManager(), "");
		
		// The list is rebuilt so imported songs appear, and the selection is cleared because
		// indices may have shifted.
		synchScroll();
		voidSelection();
		synchScroll();
		synchBtns();
	}
	
	
	
	/***************************************************************************
	 *************************************************************************** 
	 *********************************** midi **********************************
	 *************************************************************************** 
	 ***************************************************************************/
	private void exportAsMidi() {
		// Keeps the title of any song already loaded in JSONGateway, since the export loads the
		// selected song into that same shared slot. Its notes are realized from 0 and written to a
		// file named after its title. Afterwards the earlier song is reloaded by title, or the
		// slot is emptied if none was loaded. If setSong fails, nothing is written.
		String currentSongName = null;
		
		if(JSONGateway.song != null)
			currentSongName = JSONGateway.get_song_title();
		
		if(JSONGateway.setSong(ctx, songNames[selectedIx])) {
			ArrayList<RealNote> reals = IntervalsAligner.realizeSong(0);
			String filename = JSONGateway.get_song_title();
			writeToExternalMidiFile(reals, filename);
			if(currentSongName!=null)
				//restores the original song
				JSONGateway.setSong(ctx, currentSongName);
			else
				JSONGateway.song = null;
		}
	}
	
	/**
	 * Builds the target file from Environment.DIRECTORY_MUSIC, a "Beat Maker" folder and the name
	 * with .mid appended, then confirms with a dialog naming it. On an IOException the error is
	 * logged and "Export failed." is shown instead.
	 */
	void writeToExternalMidiFile(ArrayList<RealNote> reals, String filename) {
		File f = FileGateway.externalFileMakeFolder(Environment.DIRECTORY_MUSIC, 
				"Beat Maker", 
				filename + ".mid");
		try {
			Statics.writeToMidiFile(reals, f);
			Globals.open_ack_dialog(getFragmentManager(),
					Messages.make_midi_output_filename(filename));
		
		} catch (IOException e) {
			e.printStackTrace();
			Globals.open_ack_dialog(getFragmentManager(), "Export failed.");
		}
	}
	
	
	
	/***************************************************************************
	 *************************************************************************** 
	 **************************** life cycle methods  **************************
	 *************************************************************************** 
	 ***************************************************************************/
	public FragmentMySongs()
	{}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views are cached in static fields so the static helpers can reach them; thisFrag and ctx
		// must be set before any of those helpers run.
		View v = inflater.inflate(R.layout.fragment_file, container, false);
		thisFrag = this;
		ctx = thisFrag.getActivity().getBaseContext();
		top = (LinearLayout) v.findViewById(R.id.top);
		list = (LinearLayout) v.findViewById(R.id.list);
		bottomWrapper_1 = (RelativeLayout) v.findViewById(R.id.bottomWrapper_1);
		bottomWrapper_2 = (RelativeLayout) v.findViewById(R.id.bottomWrapper_2);
		inpageActions = (RelativeLayout) v.findViewById(R.id.inpageActions);
		getSizes();
		return v;
	}

	@Override
	protected void loadUI() {
		// measure comes first because populate builds rows with tspx and elemParams; the menus
		// come after the rows.
		measure();
		// The rows are built unchecked, so nothing is selected.
		voidSelection();
		Crono.tic("1");
		makeMenu_inpageActions();
		Crono.toc("1");
		
		Crono.tic("2");
		populate();
		Crono.toc("2");
		
		Crono.tic("3");
		makeMenu_onListActions();
		Crono.toc("3");
	}


	
	/***************************************************************************
	 *************************************************************************** 
	 ***************************** onPressed handler  **************************
	 *************************************************************************** 
	 ***************************************************************************/
	@Override
	public void assignBackground(int groupId, int id, View view) {
		// Both action bars and the create button get the same background set.
		if(groupId == ID_MENU_ONLIST_ACTIONS_1 || 
		   groupId == ID_MENU_ONLIST_ACTIONS_2) {
			((ViewButton)view).setBgDrawables(Globals.drawables_invalidValue());
		}
		else if(groupId == ID_CREATE_NEW) {
			((ViewButton)view).setBgDrawables(Globals.drawables_invalidValue());
		}
	}

	
	@Override
	public void onButtonPressed(int groupId, int id) {
		// The group id is tested first because the two bars share button ids 0 to 2.
		if(groupId == ID_MENU_ONLIST_ACTIONS_1) {
			switch(id) {
				case ID_OPEN: 		open();
									break;
					
				case ID_DELETE: 	remove();
									break;
				
				case ID_COPY:		copy();
									break;
			}
		}
		else if(groupId == ID_MENU_ONLIST_ACTIONS_2) {	
			switch(id) {
				case ID_EXPORT_MIDI: 	exportAsMidi();
										break;
											
				case ID_BACKUP: 		backup();
										break;
			
				case ID_IMPORT_BACKUP: 	importBackup();
										break;
			}
		}
		else if(groupId == ID_CREATE_NEW) {
			Globals.launchFragmentNewSong();
		}
	}


	@Override public void onButtonReleased(int groupId, int id) {/*Nothing to do*/}

	/**
	 * Handles the rename dialog. For a non-empty name, the stored JSON of selectedSongName gets
	 * the new title, and the file is renamed and rewritten under that name. If the write fails,
	 * the rename is undone, a dialog is shown and the method returns without resyncing the
	 * buttons. On success, matching cached names are replaced, the song is reopened if it was the
	 * last one opened, and the list is rebuilt.
	 */
	@Override 
	public void onPosBtnPressed(String tag, String songName) {
		//This is the handler of the Input String Dialog: remaining methods are not necessary
		if(songName != null && !songName.equals(""))
		{
			JSONObject js = Statics.readSongAsJson(ctx, selectedSongName);
			if(js != null) {
				JSONGateway.set_title(js, songName);
				TextFileReader.renameSong(ctx, selectedSongName, songName);
				try {
					TextFileReader.writeSong(ctx, songName, js.toString());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// The file gets its old name back, and the list stays as it was.
					TextFileReader.renameSong(ctx, songName, selectedSongName);
					Globals.open_ack_dialog(thisFrag.getFragmentManager(), "Rename failed.");
					return;
				}
			}
			
			//name replacing
			for(int nn=0; nn<songNames.length; nn++)
				if(songNames[nn].equals(selectedSongName))
					songNames[nn] = songName;
			
			//refresh the ui
			if(ActivityMain.lastOpenSong.equals(selectedSongName))
				open(songName);
			synchScroll();
		}
		synchBtns();
	}
	
	@Override public void onNegBtnPressed(String tag) {/*Nothing to do*/}
	@Override public void onPosBtnPressed(String tag) {/*Nothing to do*/}
}
