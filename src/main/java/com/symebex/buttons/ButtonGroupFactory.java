package com.symebex.buttons;

import android.content.Context;
import android.widget.RelativeLayout;

import com.symebex.utils.Align;
import com.symebex.utils.UtilsMeasures;

/**
 * Builds ButtonGroups. The buttons exist as soon as the group does; place() puts them in the
 * container. Text paddings are fractions, in the order left, top, right, bottom.
 */
public class ButtonGroupFactory
{
	/**
	 * One row across widthDp, as tall as prefHeightDp within [minHeightDp, maxHeightDp] (the
	 * minimum wins). The text size (dp) is the largest in [minTsDp, maxTsDp] at which the labels
	 * fit; each button is as wide as its label, and what is left of the row is shared equally.
	 * The last two flags are not used.
	 */
	public static ButtonGroup flexible(ButtonGroupClient client, RelativeLayout container, GroupType type, int groupId,
									float widthDp, float prefHeightDp, float maxHeightDp, float minHeightDp, int n,
									float padL, float padT, float padR, float padB,
									String[] labels, int txtColor, float minTsDp, float maxTsDp, boolean b1, boolean b2)
	{
		Context ctx = container.getContext();
		
		int w = (int) UtilsMeasures.dp2px(widthDp, ctx);
		int h = (int) UtilsMeasures.dp2px(Math.max(minHeightDp, Math.min(prefHeightDp, maxHeightDp)), ctx);
		float tsMin = UtilsMeasures.dp2px(minTsDp, ctx);
		float tsMax = UtilsMeasures.dp2px(maxTsDp, ctx);
		
		// labels' widths at the largest size the height allows, shrunk to the row if needed
		float ts = Math.max(tsMin, Math.min(tsMax, h * (1 - padT - padB)));
		float[] widths = new float[n];
		float sum = 0;
		for (int i = 0; i < n; i++) sum += widths[i] = UtilsMeasures.getTextWidth(labels[i], ts) / (1 - padL - padR);
		float shrink = Math.max(tsMin / ts, Math.min(1, w / sum));
		sum *= shrink;
		
		final int[][] r = new int[n][];
		float x = 0;
		for (int i = 0; i < n; i++) {
			float wi = widths[i] * shrink;
			wi = (sum <= w) ? wi + (w - sum) / n : wi * w / sum;
			r[i] = new int[] {Math.round(x), 0, Math.round(x + wi) - Math.round(x), h};
			x += wi;
		}
		
		return new ButtonGroup(client, container, type, groupId, labels, Align.CENTER_CENTER,
							padL, padT, padR, padB, txtColor, tsMin, tsMax, false,
							(contW, contH) -> r);
		
	}	// flexible()
	
	/**
	 * rows x cols cells of btnWidth x btnHeight, row-major; each button sits inside its cell, hPad
	 * and vPad from its sides. The text size is within [minScale, maxScale] x Equalizer.tspx(1).
	 * The last flag is not used.
	 */
	public static ButtonGroup table(ButtonGroupClient client, RelativeLayout container, GroupType type, int groupId,
									int rows, int cols, final Dim btnHeight, final Dim btnWidth, final Dim hPad, final Dim vPad,
									Align align, float padL, float padT, float padR, float padB,
									final String[] labels, int txtColor, float minScale, float maxScale, boolean b)
	{
		Context ctx = container.getContext();
		boolean needsContainer = false;
		for (Dim d : new Dim[] {btnHeight, btnWidth, hPad, vPad}) needsContainer |= (d.type == Dim.Type.PERCENTAGE);
		
		return new ButtonGroup(client, container, type, groupId, labels, align,
							padL, padT, padR, padB, txtColor,
							minScale * Equalizer.tspx(1, ctx), maxScale * Equalizer.tspx(1, ctx), needsContainer,
							(contW, contH) -> {
								float cw = btnWidth.px(contW), ch = btnHeight.px(contH);
								float hp = hPad.px(contW), vp = vPad.px(contH);
								int[][] r = new int[labels.length][];
								for (int i = 0; i < labels.length; i++) {
									r[i] = new int[] {(int) ((i % cols) * cw + hp), (int) ((i / cols) * ch + vp), (int) (cw - 2 * hp), (int) (ch - 2 * vp)};
								}
								return r;
							});
		
	}	// table()
	
	/**
	 * Buttons of width x height stacked from the top, separation apart, centred across the
	 * container. The text size is within [minScale, maxScale] x Equalizer.tspx(1).
	 */
	public static ButtonGroup vertical(ButtonGroupClient client, RelativeLayout container, GroupType type, int groupId,
									final Dim width, final Dim height, final Dim separation, Align align,
									float padL, float padT, float padR, float padB,
									final String[] labels, int txtColor, float minScale, float maxScale)
	{
		Context ctx = container.getContext();
		
		return new ButtonGroup(client, container, type, groupId, labels, align,
							padL, padT, padR, padB, txtColor,
							minScale * Equalizer.tspx(1, ctx), maxScale * Equalizer.tspx(1, ctx), true,
							(contW, contH) -> {
								float w = width.px(contW), h = height.px(contH), sep = separation.px(contH);
								int[][] r = new int[labels.length][];
								for (int i = 0; i < labels.length; i++) {
									r[i] = new int[] {(int) ((contW - w) / 2), (int) (i * (h + sep)), (int) w, (int) h};
								}
								return r;
							});
		
	}	// vertical()
	
}	// ButtonGroupFactory
