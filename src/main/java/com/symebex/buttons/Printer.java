package com.symebex.buttons;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.symebex.utils.Align;

/**
 * Draws one string, or lines stacked downwards, inside a w x h box less its paddings. Paddings
 * are fractions of the box (left/right of the width, top/bottom of the height), or pixels when
 * given as ints. The text block is centred vertically; Align places it horizontally.
 */
public class Printer
{
	float tspx;	// text size in pixels
	
	private Align align;
	private float pl, pt, pr, pb;
	private boolean inPx;
	private int c0, c1;	// first line, other lines
	private boolean autofit;
	private float[] ts;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public Printer(Context ctx, Align a, float pl, float pt, float pr, float pb, int color, boolean autofit, float... ts)
	{
		this(ctx, a, pl, pt, pr, pb, color, color, autofit, ts);
		
	}	// Printer()
	
	/**
	 * With autofit the text takes the largest size that fits the padded box, at most ts[1] if
	 * given; otherwise it is ts[0].
	 */
	public Printer(Context ctx, Align a, float pl, float pt, float pr, float pb, int c0, int c1, boolean autofit, float... ts)
	{
		align = a;
		setPadding(pl, pt, pr, pb);
		this.c0 = c0;
		this.c1 = c1;
		this.autofit = autofit;
		this.ts = ts;
		tspx = ts[0];
		
	}	// Printer()
	
	public Printer(Context ctx, Align a, int pl_px, int pt_px, int pr_px, int pb_px, int color, boolean autofit, float... ts)
	{
		this(ctx, a, (float) pl_px, pt_px, pr_px, pb_px, color, color, autofit, ts);
		inPx = true;
		
	}	// Printer()
	
	public void setTextColor(int c)
	{
		c0 = c;
		c1 = c;
		
	}	// setTextColor()
	
	public void setPadding(float pl, float pt, float pr, float pb)
	{
		this.pl = pl;
		this.pt = pt;
		this.pr = pr;
		this.pb = pb;
		inPx = false;
		
	}	// setPadding()
	
	public void setAlign(Align a)
	{
		align = a;
		
	}	// setAlign()
	
	public void print(Canvas canvas, String txt, int w, int h)
	{
		print(canvas, new String[] {txt}, w, h);
		
	}	// print()
	
	public void print(Canvas canvas, String[] lines, int w, int h)
	{
		float left = inPx ? pl : pl * w;
		float top = inPx ? pt : pt * h;
		float boxW = w - left - (inPx ? pr : pr * w);
		float boxH = h - top - (inPx ? pb : pb * h);
		
		if (autofit) {
			// sizes scale linearly, so one measure at 100 px is enough
			paint.setTextSize(100);
			Paint.FontMetrics fm = paint.getFontMetrics();
			float fit = 100 * boxH / lines.length / (fm.descent - fm.ascent);
			for (String s : lines) fit = Math.min(fit, 100 * boxW / paint.measureText(s));
			tspx = (ts.length > 1) ? Math.min(fit, ts[1]) : fit;
		}
		
		paint.setTextSize(tspx);
		Paint.FontMetrics fm = paint.getFontMetrics();
		float lineH = fm.descent - fm.ascent;
		float baseline = top + (boxH - lineH * lines.length) / 2 - fm.ascent;
		
		for (int i = 0; i < lines.length; i++) {
			paint.setColor(i == 0 ? c0 : c1);
			float x = left;
			if (align == Align.CENTER_CENTER) x += (boxW - paint.measureText(lines[i])) / 2;
			canvas.drawText(lines[i], x, baseline + i * lineH, paint);
		}
		
	}	// print()
	
}	// Printer
