/*
 * Gives subclasses one static measure step for list rows: row height from the element scale and
 * padding, raised to a minimum dp height, label text fitted to the width and about a fifth of that
 * height, and full-width layout params.
 */
package com.symebex.beatmaker;

import android.content.Context;
import android.widget.LinearLayout;

import com.symebex.buttons.HeightSolver;
import com.symebex.utils.UtilsMeasures;

public class FragmentWithElems extends FragmentSaving {

	//list
	protected static int elemHeight;
	protected static LinearLayout.LayoutParams elemParams;
	protected static float tspx;

	
	protected static void measure(Context ctx) {
		elemHeight = HeightSolver.solve_by_scale(Globals.ELEM_SCALE, Globals.ELEM_V_PAD, Globals.ELEM_V_PAD, ctx);
		elemHeight = (int) Math.max(UtilsMeasures.dp2px(Globals.MIN_ELEMENT_HEIGHT_DP, ctx), elemHeight);
		int hpx = (int) (elemHeight * 0.19999999f); 
		tspx = UtilsMeasures.autoFitTextSize_px(topWidthPx, hpx, "M");
		elemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, elemHeight);
	}
}
