/*
 * Drum-pattern editor screen: it shows a matrix of drum columns for the bars of one pattern, lets
 * the user choose which drums are visible, set the metronome, zoom, add bars, import preset bars,
 * and play with a red ruler that follows the beat. onCreate resets the section, track, pattern and
 * bar positions. onCreateView binds the views, derives the bar offset and grid resolution, and
 * resets the visible columns. loadUI relies on those views and columns to build the matrix,
 * selectors and buttons. All state is static, and it is changed by button-group, spinner, dialog
 * and Beater callbacks, all of which this one class receives.
 */
package com.symebex.beatmaker;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.symebex.buttons.ButtonClient;
import com.symebex.buttons.ButtonGroup;
import com.symebex.buttons.ButtonGroupClient;
import com.symebex.buttons.ButtonGroupFactory;
import com.symebex.buttons.Dim;
import com.symebex.buttons.Equalizer;
import com.symebex.buttons.GroupType;
import com.symebex.buttons.ViewButton;
import com.symebex.interfaces.DialogNumericInputClient;
import com.symebex.mms.Beater;
import com.symebex.mms.BeaterClient;
import com.symebex.mms.JSONGateway;
import com.symebex.mms.MediaPlayerClient;
import com.symebex.mms.PlayBtn;
import com.symebex.mms.Routing;
import com.symebex.utils.Align;
import com.symebex.utils.DialogSeekbar;
import com.symebex.utils.Json;
import com.symebex.utils.Numpi;
import com.symebex.utils.NumpiL;
import com.symebex.utils.UtilsMeasures;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the single callback target for its button groups, single buttons, the Beater, the media
 * player, the preset picker, the numeric dialog and the bar spinner, so each callback dispatches
 * on group and button ids.
 */
public class FragmentDrums extends FragmentSaving
	implements ButtonGroupClient, ButtonClient, BeaterClient, MediaPlayerClient,
	DialogPresetPicker.Client, DialogNumericInputClient, AdapterView.OnItemSelectedListener {
	// views
	private static RelativeLayout matrix;
	private static RelativeLayout
						selectedColsWrapper;
	private static RelativeLayout
						unselectedColsWrapper;
	private static LinearLayout
						selectorsWrapper;
	private static MyScrollView scroll;
	private static RelativeLayout btnsWrapper;
	private static ButtonGroup groupBtns;
	private static ViewButton
						metronomeBtn,
						zoomInBtn,
						zoomOutBtn;
	private static ButtonGroup groupUnselectedCols;
	private static LinearLayout settingsContainer;
	private static Spinner spinner;
	private static ViewButton moreBtn;
	private static RelativeLayout inpageActions;
	private static ButtonGroup btns;
	private static View ruler;
	private static ButtonGroup menu_drumsSelector;
	// btn ids
	static final int ID_METRONOME = 0;
	static final int ID_ZOOM_IN = 2;
	static final int ID_ZOOM_OUT = 3;
	/**
	 * Ids inside ID_GROUP follow the label order "Add", "Import", "Play" given in makeCentralBtns;
	 * they share values with the single-button ids but arrive through the two-argument callbacks.
	 */
	private final static int ID_ADD_BAR = 0;
	private final static int ID_IMPORT_BARS = 1;
	private final static int ID_PLAY_BTN = 2;
	// group ids
	private final static int ID_GROUP_INPAGE_ACTIONS = 1002;
	private final static int ID_GROUP = 1003;
	private final static int ID_GROUP_SELECTED_COLS = 1001;
	private final static int ID_GROUP_UNSELECTED_COLS = 1000;
	private final static int ID_MORE = 1;
	/**
	 * Both the number of drums shown by default (the first six timbroIds) and the value handed to
	 * the column selector.
	 */
	private final static int N_DEFAULT_SELECTED = 6;
	// metronome range
	static final int MAX_METRONOME = 240;
	static final int MIN_METRONOME = 40;
	private static ViewButton playBtn;
	static final String TAG_METRONOME = "tag_metro";
	/**
	 * onCreateExecuted lets the first onResume after onCreateView skip rebuilding the matrix;
	 * moreBtnIsUp decides whether the next toggle shows or hides the selectors.
	 */
	public static boolean onCreateExecuted, moreBtnIsUp;
	private static RelativeLayout.LayoutParams rulerParams;
	private static float quaversPerBeat, btnsHeightDp;
	private static int barPos, trackPos, patternPos, sectionPos;
	/**
	 * sectionBarPos is the pattern's first bar within the section plus barPos; barCnt is the bar
	 * the Beater is playing; semiQuaversPerBar is the number of grid steps in one bar.
	 */
	private static int sectionBarPos, barCnt, semiQuaversPerBar;
	private static Resources resources;
	static final int REQ_CODE_SEEKBAR = 0;
	/**
	 * timbroIds shown as matrix columns, kept sorted; selected-column button ids are indexes into
	 * this list.
	 */
	private static ArrayList<Integer> visibleCols;
	private static int btnsHeightPx;
	private static String sectionName;
	/**
	 * One-shot flag that stops onItemSelected from scrolling when the spinner is moved by code to
	 * follow the scroll.
	 */
	private static boolean bypassSpinnerListener;
	private static Context ctx;
	private static float curZoom;
	private static float SCROLL_MARGIN = 100;
	//
	private static JSONArray barsToImport;
	// colors
	static final int COL_RULER = Color.RED;

	static final int MAX_DRUMS = Routing.drumNames().length;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sectionPos = 0;
		trackPos = 0;
		patternPos = 0;
		barPos = 0;
		thisFrag = this;
		curZoom = 1f;
		ctx = thisFrag.getActivity().getBaseContext();
	}

	@Override
	protected void loadUI() {
		// Button height is a share of the screen height, but never below Globals.MIN_HEIGHT_DP.
		btnsHeightDp = Math.max(Equalizer.screenHeightDp * Globals.HEIGHT_SHARE, Globals.MIN_HEIGHT_DP);
		recreateMatrix();
		recreateSelectors();
		btnsHeightPx = (int) (UtilsMeasures.dp2vpx(btnsHeightDp, ctx));
		makeMetronome();
		makeSpinner();
		makeZooms();
		makeCentralBtns();
		makeMoreBtn();
		// With moreBtnIsUp set true in onCreateView, this first toggle shows the selectors and
		// leaves the flag false.
		fakeClickMoreBtn();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_drums, container, false);
		resources = getResources();
		matrix = (RelativeLayout) view.findViewById(R.id.matrix);
		selectedColsWrapper = (RelativeLayout) view
				.findViewById(R.id.selectedColsWrapper);
		unselectedColsWrapper = (RelativeLayout) view
				.findViewById(R.id.unselectedColsWrapper);
		scroll = (MyScrollView) view.findViewById(R.id.scrolldrums);
		btnsWrapper = (RelativeLayout) view.findViewById(R.id.btnsWrapper);
		metronomeBtn = (ViewButton) view.findViewById(R.id.metronomeBtn);
		zoomInBtn = (ViewButton) view.findViewById(R.id.zoomInBtn);
		zoomOutBtn = (ViewButton) view.findViewById(R.id.zoomOutBtn);
		settingsContainer = (LinearLayout) view
				.findViewById(R.id.settingsContainer);
		selectorsWrapper = (LinearLayout) view
				.findViewById(R.id.selectorsWrapper);
		spinner = (Spinner) view.findViewById(R.id.spinner);
		moreBtn = (ViewButton) view.findViewById(R.id.moreBtn);
		onCreateExecuted = true;
		moreBtnIsUp = true;
		sectionBarPos = JSONGateway.get_pattern_barPos(sectionPos, trackPos,
				patternPos)
				+ barPos;
		quaversPerBeat = JSONGateway.quaversPerBeat();
		// Grid steps are semiquavers: for example 4 beats × 2 quavers per beat × 2 gives 16 steps
		// per bar.
		semiQuaversPerBar = (int) (JSONGateway.beatsPerBar() * quaversPerBeat * 2);
		// Each new view starts again from the default visible drums.
		initVisibleDrums();
		getSizes();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resumes that do not directly follow view creation rebuild the matrix and register the
		// play button with the media player again.
		if (!onCreateExecuted) {
			recreateMatrix();
			PlayBtn.checkIn(playBtn, (MediaPlayerClient) thisFrag);
		} else
			onCreateExecuted = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen saves the song and stops the Beater, so no beat callbacks reach the
		// paused views.
		Globals.saveSong();
		Beater.stop();
	}

	private void openDialogSeekBar() {
		DialogSeekbar dlg = new DialogSeekbar();
		dlg.setTitle("Metronome");
		dlg.callbackFragmentOnPress();
		Bundle args = new Bundle();
		// The dialog starts at the song's current tempo within 40..240; the chosen value comes
		// back through onPosBtnPressed.
		args.putInt(DialogSeekbar.ARG_CURRENT_NUMBER,
				JSONGateway.get_song_metronomo());
		args.putInt(DialogSeekbar.ARG_MAX_VALUE, MAX_METRONOME);
		args.putInt(DialogSeekbar.ARG_MIN_VALUE, MIN_METRONOME);
		dlg.setTargetFragment(thisFrag, REQ_CODE_SEEKBAR);
		dlg.setArguments(args);
		dlg.show(thisFrag.getFragmentManager(), TAG_METRONOME);
	}

	private static void removeRuler() {
		matrix.removeView(ruler);
	}

	private static void recreateMatrix() {
		// Removing all children also removes the ruler, so a rebuild during playback leaves no
		// ruler until createRuler runs again.
		matrix.removeAllViews();
		DrumsMatrix.create(matrix, thisFrag.getFragmentManager(), topWidthPx,
				sectionPos, trackPos, sectionBarPos, visibleCols, MAX_DRUMS,
				curZoom);
	}

	private void zoomIn() {
		// Zoom changes by 10% per press (1 → 1.1 → 1.21); zoom out divides by the same factor, and
		// neither has a limit.
		curZoom *= 1.1f;
		DrumsMatrix.onZoomChanged(curZoom);
	}

	private void zoomOut() {
		curZoom /= 1.1f;
		DrumsMatrix.onZoomChanged(curZoom);
	}

	private static void recreateSelectors() {
		recreateUnselectedCols();
		recreateSelectedCols();
	}

	private static void recreateUnselectedCols() {
		unselectedColsWrapper.removeAllViews();
		makeUnselectedColumns();
	}

	private static void makeUnselectedColumns() {
		// The unselected group is hidden when every drum is visible; otherwise it gets one button
		// per hidden drum, for example 4 when 6 of 10 are visible.
		if (visibleCols.size() == MAX_DRUMS)
			unselectedColsWrapper.setVisibility(View.GONE);
		else {
			unselectedColsWrapper.setVisibility(View.VISIBLE);
			String[] txt = new String[MAX_DRUMS - visibleCols.size()];
			int i, j;
			i = 0;
			// Names are filled in Routing order, so button i is the i-th hidden drum, which
			// onPressedUnselectedColumn depends on.
			for (j = 0; j < MAX_DRUMS; j++) {
				int timbroId = Routing.timbroId(j);
				if (!NumpiL.belongsTo(visibleCols, timbroId))
					txt[i++] = Routing.timbro(timbroId);
			}
			groupUnselectedCols = Globals.makeColumnsSelector(ctx,
					unselectedColsWrapper, topWidthDp, topHeightDp, txt,
					(ButtonGroupClient) thisFrag, ID_GROUP_UNSELECTED_COLS,
					N_DEFAULT_SELECTED);
		}
	}

	private static void recreateSelectedCols() {
		selectedColsWrapper.removeAllViews();
		int i, N;
		N = visibleCols.size();
		String[] txt = new String[N];
		for (i = 0; i < N; i++)
			txt[i] = Routing.timbro(visibleCols.get(i));
		Dim rd = new Dim(Dim.Type.PX, ActivityMain.rowHeightPx);
		// Each of the N columns takes an equal share of the width, for example 25% each for N = 4.
		Dim cd = new Dim(Dim.Type.PERCENTAGE, 1f / (float) N);
		Dim hp = new Dim(Dim.Type.PX, 1);
		Dim vp = new Dim(Dim.Type.PX, 2);
		ButtonGroup g = ButtonGroupFactory.table((ButtonGroupClient) thisFrag,
				selectedColsWrapper, GroupType.PUSH, ID_GROUP_SELECTED_COLS, 1, N,
				rd, cd, hp, vp, Align.CENTER_CENTER, 0.1f, 0.33f, 0.1f, 0.33f,
				txt, Globals.COL_THEME_BRIGHT, 0.8f, 1.2f, false);
		g.configureBackground();
		g.place();
	}

	private static void updateColumns() {
		// When the last visible column has been removed, the list is refilled with the defaults
		// before the matrix and selectors are rebuilt from it.
		if (visibleCols.size() == 0) {
			groupUnselectedCols.setPressed(true, new int[] { 0, 1, 2 });
			initVisibleDrums();
		}
		recreateMatrix();
		recreateSelectors();
	}

	private static void initVisibleDrums() {
		visibleCols = new ArrayList<Integer>();
		for (int i = 0; i < N_DEFAULT_SELECTED; i++)
			visibleCols.add(Routing.timbroId(i));
	}

	/**
	 * The argument is passed to setPosOfRuler as a beat count within the current bar.
	 */
	private static void createRuler(int barPos) {
		createRuler();
		setPosOfRuler(barPos);
	}

	private static void createRuler() {
		ruler = new View(ctx);
		ruler.setBackgroundColor(COL_RULER);
		rulerParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 2);
		matrix.addView(ruler, rulerParams);
	}

	static void onScrollChanged(int scrollY) {
		// row at the top of the visible area, relative to the first row
		int row = (scrollY - DrumsMatrix.snappedTops[0])
				/ DrumsMatrix.rowHeight;
		int curBar = DrumsMatrix.barOfRow(row);
		// The spinner is updated through syncSpinner so that its selection callback does not
		// scroll the view back.
		if (curBar != spinner.getSelectedItemPosition())
			syncSpinner(curBar);
	}

	private static void setPosOfRuler(int beatCnt) {
		if (ruler != null) {
			// compute pos of ruler (x2 = smallest step)
			int semiQuaversFromCompas = (int) (beatCnt * quaversPerBeat * 2);
			int semiQuaversFromLastLoop = (barCnt - sectionBarPos)
					* semiQuaversPerBar;
			int semiQuaverCnt = semiQuaversFromCompas
					+ semiQuaversFromLastLoop;
			rulerParams.topMargin = DrumsMatrix.snappedTops[semiQuaverCnt];
			ruler.setLayoutParams(rulerParams);
		}
		// scroll
		int curScroll = scroll.getScrollY();
		int rulerTop = rulerParams.topMargin;
		// When the ruler comes within SCROLL_MARGIN of the top or bottom of the viewport, the view
		// scrolls so that the ruler sits 100 px below its top.
		if ((scroll.getHeight() + curScroll) - rulerTop < SCROLL_MARGIN
				|| rulerTop < curScroll + SCROLL_MARGIN)
			scroll.setScrollY(rulerTop - 100);
	}

	public static void importPreset() {
		JSONArray presetsArr = JSONGateway.get_patterns_presets();
		// With presets available, the picker opens with their names under "txt" and the choice
		// returns through onPickedPreset; with none, only a message is shown.
		if (presetsArr.length() > 0) {
			String[] presets = JSONGateway.get_preset_names(presetsArr);
			// open dialog
			Bundle args = new Bundle();
			args.putStringArray("txt", presets);
			DialogPresetPicker dlg = new DialogPresetPicker();
			dlg.setArguments(args);
			DialogPresetPicker.setClient((DialogPresetPicker.Client) thisFrag);
			dlg.show(thisFrag.getFragmentManager(), "import");
		} else
			Globals.open_ack_dialog(thisFrag.getFragmentManager(),
					"There are no beats to import.");
	}

	/* groups */
	private static void onPressedUnselectedColumn(int id) {
		// Walks consecutive timbroIds from Routing.timbroId(0), counting the hidden ones until the
		// (id+1)-th has been passed; the loop increments once past it, hence the −1. Example:
		// visible {0,1,3} and id 1 pass hidden 2 and then 4, so 4 is added.
		int nGaps = 0;
		int timbroId = Routing.timbroId(0);
		while (nGaps < (id + 1)) {
			if (!NumpiL.belongsTo(visibleCols, timbroId))
				nGaps++;
			timbroId++;
		}
		visibleCols.add(timbroId - 1);
		// Sorting keeps the column order, and so the selected-button indexes, consistent with the
		// matrix.
		Collections.sort(visibleCols);
		updateColumns();
	}

	/* buttons */

	@Override
	public void onButtonPressed(int groupId, int id) {
		if (groupId == ID_GROUP_UNSELECTED_COLS)
			onPressedUnselectedColumn(id);
		else if (groupId == ID_GROUP_SELECTED_COLS) {
			// Removes by index, because the selected-column button id is its position in
			// visibleCols.
			visibleCols.remove(id);
			updateColumns();
		} else if (groupId == ID_GROUP) {
			if (id == ID_PLAY_BTN) {
				// prepare song
				barCnt = sectionBarPos;
				PlayBtn.onPress();
				// Only the edited track is flagged for playback, across the bars from
				// sectionBarPos to the last bar of the matrix.
				boolean[] trackFlags = new boolean[6];
				trackFlags[trackPos] = true;
				ActivityMain.prepareSong(sectionPos, sectionPos,
						sectionBarPos, sectionBarPos + DrumsMatrix.nBars - 1,
						trackFlags);
				// prepare beater
				Beater.checkInAndSetup2(FragmentDrums.this, sectionPos,
						sectionBarPos, DrumsMatrix.nBars);
				createRuler(0);
				ActivityMain.playReals();
			} else if (id == ID_ADD_BAR) {
				// add a bar to the pattern
				JSONObject pattern = JSONGateway.get_pattern(0, 0, 0);
				JSONGateway.add_bar(pattern, JSONGateway.create_newBar(0, 0, 0));
				recreateMatrix();
				int nbars = syncSpinnerAdapter();
				gotoBar(nbars - 1);
			} else if (id == ID_IMPORT_BARS) {
				// import bars from preset
				if (Beater.isBeating()) {
					ActivityMain.onReleasePlayBtn();
					PlayBtn.fakeRelease();
				}
				importPreset();
			}
		}
	}

	@Override
	public void assignBackground(int groupId, int id, View btn) {
		if (groupId == ID_GROUP) {
			if (id == ID_PLAY_BTN)
				((ViewButton) btn).setBgDrawables(Globals
						.drawables_playBtn());
			else
				((ViewButton) btn).setBgDrawables(Globals
						.drawables_centralBtns());
		} else if (groupId == ID_GROUP_UNSELECTED_COLS)
			((ViewButton) btn).setBgDrawables(Globals
					.drawables_columnsUnselected());
		else if (groupId == ID_GROUP_SELECTED_COLS)
			((ViewButton) btn).setBgDrawables(Globals
					.drawables_columnsSelected());
	}

	@Override
	public void onButtonReleased(int groupId, int id) {
		if (groupId == ID_GROUP) {
			// Releasing Play stops playback and removes the ruler.
			if (id == ID_PLAY_BTN) {
				ActivityMain.onReleasePlayBtn();
				removeRuler();
			}
		} else if (id == ID_MORE) // could be from the standard group
			fakeClickMoreBtn();
	}

	@Override
	public void onButtonPressed(int id) {
		if (id == ID_METRONOME)
			openDialogSeekBar();
		else if (id == ID_ZOOM_IN)
			zoomIn();
		else if (id == ID_ZOOM_OUT)
			zoomOut();
		else if (id == ID_MORE) // could be from the standard group
			fakeClickMoreBtn();
	}

	@Override
	public void onButtonReleased(int id) {
		if (id == ID_MORE)
			fakeClickMoreBtn();
	}

	@Override
	public void assignBackground(View btn, int id) {
		// Both zoom buttons reuse the play button drawables.
		if (id == FragmentDrums.ID_ZOOM_IN)
			((ViewButton) btn).setBgDrawables(Globals.drawables_playBtn());
		else if (id == FragmentDrums.ID_ZOOM_OUT)
			((ViewButton) btn).setBgDrawables(Globals.drawables_playBtn());
		else if (id == FragmentDrums.ID_METRONOME)
			((ViewButton) btn).setBgDrawables(Globals.drawables_settings());
	}

	@Override
	public void onPlayerStart() {
		// The Beater starts only if Play is still held when the player starts, so an early release
		// leaves it idle.
		if (playBtn.isPressed())
			Beater.start2();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		removeRuler();
	}

	/* beater */
	@Override
	public void onQuaver(int quaverCnt, int choordsLoopQuaverCnt) {
		Log.d("beater", "onQuaver(" + Integer.toString(quaverCnt) + ")");
		// The ruler moves only on whole beats: with 2 quavers per beat, quaver 3 gives 1.5 and is
		// skipped, while quaver 4 gives beat 2.
		float beatCnt = (float) quaverCnt / quaversPerBeat;
		if (beatCnt % 1 == 0)
			setPosOfRuler((int) beatCnt);
	}

	@Override
	public void onBar(int barPos, int choordsLoopQuaverCnt) {
		Log.d("beater", "onBar(" + Integer.toString(barPos) + ")");
		// we synch the two quantities
		barCnt = barPos;
		setPosOfRuler(0);
	}

	@Override
	public void onSection(int sectionPos) {
	}

	@Override
	public void onLast() {
	}

	private void fakeClickMoreBtn() {
		if (moreBtnIsUp)
			selectorsWrapper.setVisibility(View.VISIBLE);
		else
			selectorsWrapper.setVisibility(View.GONE);
		// Each call flips the flag, so the More button alternates between showing and hiding the
		// selectors panel.
		moreBtnIsUp = moreBtnIsUp ? false : true;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void makeSpinner() {
		// Uses setBackgroundDrawable before Jelly Bean and setBackground on later versions.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			spinner.setBackgroundDrawable(Globals.drawable_spinner());
		else
			spinner.setBackground(Globals.drawable_spinner());
		spinner.setOnItemSelectedListener(this);
		syncSpinnerAdapter();
	}

	/** returns the number of bars */
	private static int syncSpinnerAdapter() {
		int txtSizeSp = ActivityMain.tspx;
		int txtSizeDropSp = (int) Equalizer.tspx(1.2f, ctx);
		// The number of bars is read from pattern 0, 0, 0; the labels are "Bar 1" to "Bar n", and
		// a new adapter replaces the old one on each call.
		int nbars = JSONGateway.get_final_pattern_nBars(0, 0, 0);
		// ToDo: we can decide here to use, as now, first patter or others
		int[] range = Numpi.range(1, nbars, 1);
		String[] entries = new String[nbars];
		for (int i = 0; i < nbars; i++)
			entries[i] = "Bar " + Integer.toString(range[i]);
		ArrayAdapter<String> adapter = new MySpinnerAdapter(ctx,
				R.layout.simple_spinner_item, entries, txtSizeSp,
				txtSizeDropSp, Globals.ALMOST_BLACK, Color.LTGRAY);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		return nbars;
	}

	private static void syncSpinner(int barN) {
		// Sets the flag so that this selection does not scroll; gotoBar clears it so that its
		// selection does.
		bypassSpinnerListener = true;
		spinner.setSelection(barN, true);
	}

	private static void gotoBar(int barN) {
		bypassSpinnerListener = false;
		spinner.setSelection(barN, true);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (!bypassSpinnerListener) {
			// Each bar starts semiQuaversPerBar steps after the previous one in snappedTops.
			int scrollTo = DrumsMatrix.snappedTops[(position * semiQuaversPerBar)];
			scroll.setScrollY(scrollTo);
		}
		bypassSpinnerListener = false;
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	private void makeMoreBtn() {
		moreBtn.configureBtn(this, ID_MORE,
				ViewButton.Type.PRESSABLE_AND_RELEASABLE);
		moreBtn.setBgDrawables(resources.getDrawable(R.drawable.ic_more_dw),
				resources.getDrawable(R.drawable.ic_more_up),
				resources.getDrawable(R.drawable.ic_more_dw),
				resources.getDrawable(R.drawable.ic_more_dw));
		moreBtn.syncBackground();
	}

	private static void makeZooms() {
		zoomInBtn.configureTxt("Zoom in", Align.CENTER_CENTER, 0.1f, 0.4f,
				0.1f, 0.4f, Globals.ALMOST_BLACK, false, ActivityMain.tspx);
		zoomInBtn.configureBtn((ButtonClient) thisFrag, ID_ZOOM_IN,
				ViewButton.Type.ALWAYS_PRESSABLE);
		zoomInBtn.configureBackground(new int[] { 5, 5, 5, 5 });
		zoomInBtn.reactOnFingerUp(false);
		zoomOutBtn.configureTxt("Zoom out", Align.CENTER_CENTER, 0.1f, 0.4f,
				0.1f, 0.4f, Globals.ALMOST_BLACK, false, ActivityMain.tspx);
		zoomOutBtn.configureBtn((ButtonClient) thisFrag, ID_ZOOM_OUT,
				ViewButton.Type.ALWAYS_PRESSABLE);
		zoomOutBtn.configureBackground(new int[] { 5, 5, 5, 5 });
		zoomOutBtn.reactOnFingerUp(false);
	}

	private static void makeMetronome() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) (settingsContainer
				.getLayoutParams());
		// The settings row takes the shared row height; the label reads like "M = 120".
		lp.height = (int) ActivityMain.rowHeightPx;
		metronomeBtn.configureTxt("", Align.CENTER_CENTER, 0.1f, 0.4f, 0.1f,
				0.4f, Globals.ALMOST_BLACK, false, ActivityMain.tspx);
		metronomeBtn.configureBtn((ButtonClient) thisFrag, ID_METRONOME,
				ViewButton.Type.ALWAYS_PRESSABLE);
		metronomeBtn.configureBackground(new int[] { 5, 5, 5, 5 });
		metronomeBtn.reactOnFingerUp(false);
		syncMetronome();
	}

	private static void syncMetronome() {
		syncMetronome(JSONGateway.get_song_metronomo());
	}

	private static void syncMetronome(int m) {
		metronomeBtn.setText("M = " + Integer.toString(m));
	}

	private static void makeCentralBtns() {
		int height = (int) ActivityMain.rowHeightPx;
		RelativeLayout wrapper = new RelativeLayout(ctx);
		RelativeLayout.LayoutParams wrapperLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, height);
		wrapper.setBackgroundColor(Globals.MENU_BG);
		btnsWrapper.addView(wrapper, wrapperLP);
		// create
		groupBtns = Globals.make_group_push(wrapper, (int) Equalizer.screenWidthPx,
				new String[] {
					"Add", "Import", "Play"
				}, (ButtonGroupClient) thisFrag, ID_GROUP);
		groupBtns.makeButtonReleasable(ID_PLAY_BTN);
		playBtn = groupBtns.getButton(ID_PLAY_BTN);
		PlayBtn.checkIn(playBtn, (MediaPlayerClient) thisFrag);
	}

	/** interface DialogNumericInputClient + form DialogSeekbar... */

	@Override
	public void onPosBtnPressed(String tag, int number) {
		// The tag is ignored; the tempo is stored in the song and the label is updated.
		JSONGateway.set_metronomo(number);
		syncMetronome(number);
	}

	@Override
	public void onNegBtnPressed(String tag) {
	}

	@Override
	public void onPickedPreset(String name, boolean includeChords) {
		JSONObject preset = JSONGateway.get_pattern_preset(name);
		// we import bars only
		barsToImport = Json.deepCopy(JSONGateway.get_preset_bars(preset));
		JSONGateway.add_bars(0, 0, 0, barsToImport);
		syncSpinnerAdapter();
		recreateMatrix();
	}

}
