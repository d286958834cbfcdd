package com.symebex.beatmaker;

import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.symebex.mms.JSONGateway;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The step grid: one row per semiquaver of each bar of the pattern from sectionBarPos on, one
 * column per visible drum. A cell is on when its bar holds a hit of that drum in that step, a
 * note {s: 24 * step, t: 24, i: timbro id}. A tap toggles the hit in the song.
 */
class DrumsMatrix {

	static final int STEP_TICKS = 24;	// a semiquaver

	static int rowHeight;
	static int[] snappedTops;	// top of each row in the matrix, plus the bottom of the last
	static int nBars;

	private static Grid grid;
	private static JSONArray bars;
	private static int firstBar;	// bar of the pattern shown in the first row
	private static int stepsPerBar, stepsPerBeat;
	private static ArrayList<Integer> visibleCols;

	/**
	 * Adds the grid to the emptied matrix. fm and maxDrums are not needed here.
	 */
	static void create(RelativeLayout matrix, FragmentManager fm, int widthPx, int sectionPos, int trackPos,
			int sectionBarPos, ArrayList<Integer> visibleCols, int maxDrums, float zoom)
	{
		int patternPos = JSONGateway.findPatternContainingSectionBarPos(sectionPos, trackPos, sectionBarPos);
		bars = JSONGateway.get_final_bars(sectionPos, trackPos, patternPos);
		firstBar = sectionBarPos - JSONGateway.get_pattern_barPos(sectionPos, trackPos, patternPos);
		nBars = bars.length() - firstBar;
		// as FragmentDrums counts them for the ruler: 16 in 4/4, 12 in 3/4 and 6/8
		stepsPerBeat = JSONGateway.quaversPerBeat() * 2;
		stepsPerBar = JSONGateway.beatsPerBar() * stepsPerBeat;
		DrumsMatrix.visibleCols = visibleCols;

		grid = new Grid(matrix.getContext());
		matrix.addView(grid, new RelativeLayout.LayoutParams(widthPx, 0));
		onZoomChanged(zoom);

	}	// create()

	/**
	 * zoom is the factor on the base row height, half a track cell.
	 */
	static void onZoomChanged(float zoom)
	{
		// Rounded, so zooming in and out again gives the same height. Never 0, as rows are
		// counted by dividing by it.
		rowHeight = Math.max(1, Math.round(ActivityMain.cellHeightPx / 2 * zoom));
		int nRows = nBars * stepsPerBar;
		snappedTops = new int[nRows + 1];
		for (int row = 0; row <= nRows; row++)
			snappedTops[row] = row * rowHeight;
		grid.getLayoutParams().height = snappedTops[nRows];
		grid.requestLayout();
		grid.invalidate();

	}	// onZoomChanged()

	/**
	 * The bar (0 = first shown) of a row, kept inside the bars shown.
	 */
	static int barOfRow(int row)
	{
		return Math.min(Math.max(row / stepsPerBar, 0), nBars - 1);

	}	// barOfRow()

	/**
	 * Adds the drum's hit in the row's step, or removes it if it is there.
	 */
	private static void toggle(int row, int col)
	{
		JSONObject bar = JSONGateway.get_final(bars, firstBar + row / stepsPerBar);
		int step = row % stepsPerBar;
		String drum = Integer.toString(visibleCols.get(col));
		JSONArray notes = JSONGateway.get_bar_notes(bar);
		int hitId = -1;
		for (int n = 0; n < notes.length(); n++) {
			JSONObject note = JSONGateway.findByPos(notes, n);
			if (JSONGateway.get_note_start(note) / STEP_TICKS == step && JSONGateway.get_note_interval(note).equals(drum))
				hitId = JSONGateway.get_id(note);
		}
		if (hitId >= 0)
			JSONGateway.remove_note_by_id(bar, hitId);
		else
			JSONGateway.add_note(bar, JSONGateway.create_newNote(bar, step * STEP_TICKS, STEP_TICKS, drum));
		grid.invalidate();

	}	// toggle()

	/**
	 * Draws the cells and toggles the one tapped. Beats are shaded in turn, bars start with a
	 * line, bars locked to another bar show in gray.
	 */
	private static class Grid extends View {

		private final Paint paint = new Paint();
		private float downX, downY;

		Grid(Context ctx)
		{
			super(ctx);
			setBackgroundColor(Globals.ALMOST_BLACK);
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			int nCols = visibleCols.size();
			float colWidth = (float) getWidth() / nCols;
			for (int b = 0; b < nBars; b++) {
				// the cells on in this bar
				boolean[][] on = new boolean[stepsPerBar][nCols];
				JSONArray notes = JSONGateway.get_bar_notes(JSONGateway.get_final(bars, firstBar + b));
				for (int n = 0; n < notes.length(); n++) {
					JSONObject note = JSONGateway.findByPos(notes, n);
					int step = JSONGateway.get_note_start(note) / STEP_TICKS;
					int col = visibleCols.indexOf(Integer.parseInt(JSONGateway.get_note_interval(note)));
					if (step < stepsPerBar && col >= 0)
						on[step][col] = true;
				}
				boolean locked = JSONGateway.isLocked(JSONGateway.findByPos(bars, firstBar + b));
				for (int step = 0; step < stepsPerBar; step++) {
					int top = snappedTops[b * stepsPerBar + step];
					int off = locked ? Globals.COL_BG_LOCKED_BARS
							: (step / stepsPerBeat) % 2 == 0 ? Globals.MENU_BG : Globals.COL_THEME_UNSEL;
					for (int col = 0; col < nCols; col++) {
						paint.setColor(on[step][col] ? Globals.COL_THEME_BRIGHT : off);
						canvas.drawRect(col * colWidth + 1, top + 1, (col + 1) * colWidth - 1, top + rowHeight - 1, paint);
					}
				}
				paint.setColor(Globals.COL_THEME_BRIGHT_2);
				canvas.drawRect(0, snappedTops[b * stepsPerBar], getWidth(), snappedTops[b * stepsPerBar] + 2, paint);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			// The cell where the finger went down is toggled when it lifts. A vertical move is
			// taken by the scroll, which cancels the tap.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				downX = event.getX();
				downY = event.getY();
			} else if (event.getAction() == MotionEvent.ACTION_UP)
				toggle((int) downY / rowHeight, (int) (downX * visibleCols.size() / getWidth()));
			return true;
		}

	}	// Grid

}	// DrumsMatrix
