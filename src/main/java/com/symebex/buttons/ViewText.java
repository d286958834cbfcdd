/*
 * Draws text on a plain view by passing a stored string or array of lines, with the view's current
 * width and height, to a Printer on each draw. configureTxt must run first, because it builds the
 * Printer that the colour, padding, alignment and text size methods all forward to. setText swaps
 * the content and asks for a redraw.
 */
package com.symebex.buttons;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.symebex.utils.Align;

public class ViewText extends View{
	protected String[] lines;
	protected String txt;
	protected Context ctx;
	protected Printer printer;

	public ViewText(Context context){
		super(context);
		ctx=context;
	}

    public ViewText(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx=context;
    }

    public ViewText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ctx=context;
    }

	/**
	 * Keeps any lines stored earlier; onDraw prefers this string whenever it is non-empty.
	 */
	public void configureTxt(String txt, Align a, float pl_pc, float pt_pc, float pr_pc, float pb_pc, int c, boolean f, float... t_) {
		this.txt=txt;
		printer = new Printer(ctx,a,pl_pc,pt_pc,pr_pc,pb_pc,c,f,t_);
	}
	public void configureTxt(String[] lines, Align a, float pl_pc, float pt_pc, float pr_pc, float pb_pc, int c,boolean f, float... t_) {
		this.lines=lines;
		printer = new Printer(ctx,a,pl_pc,pt_pc,pr_pc,pb_pc,c,f,t_);
	}
	public void configureTxt(String[] lines, Align a, float pl_pc, float pt_pc, float pr_pc, float pb_pc, int c0, int c1,boolean f, float... t_) {
		this.lines=lines;
		printer = new Printer(ctx,a,pl_pc,pt_pc,pr_pc,pb_pc,c0,c1,f,t_);
	}
	
	/**
	 * Works like the other overloads but passes int padding values, which selects the Printer
	 * constructor that takes ints.
	 */
	public void configureTxt(String[] lines, Align a, int pl_px, int pt_px, int pr_px, int pb_px, int c, boolean f, float... t_) {
		this.lines=lines;
		printer = new Printer(ctx,a,pl_px,pt_px,pr_px,pb_px,c,f,t_);
	}
	
	public void setText(String txt) {
		this.txt=txt;
		// invalidate schedules onDraw, which reads the new value.
		invalidate();
	}
	
	public void setText(String[] lines) {
		this.lines=lines;
		invalidate();
	}
	
	public void setTxtColor(int c) {
		printer.setTextColor(c);
	}

    public float getTextSize() {
        return printer.tspx;
    }
	
	/**
	 * Jelly Bean is API 16, and older releases only offer setBackgroundDrawable, so the version
	 * check picks the call at run time.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN) 
	public void setBackgroundWrapper(Drawable d) {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
		    setBackgroundDrawable(d); 
		} else {
		    setBackground(d); 
		}
	}
	

	public void setPadding(float pl_pc, float pt_pc, float pr_pc, float pb_pc) {
		printer.setPadding(pl_pc,pt_pc,pr_pc,pb_pc);
	}
	
	public void setAlign(Align a) {
		printer.setAlign(a);
	}
	
	public void setTextColor(int c) {
		printer.setTextColor(c);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// A non-empty string wins over lines. An empty or null string falls through to lines, and
		// if both are absent nothing is printed but showMore still runs.
		if(txt!=null && !txt.equals("")) {
		    int tvWidth = getWidth();
		    int tvHeight = getHeight();
		    printer.print(canvas,txt,tvWidth,tvHeight);
		} else {
			if(lines!=null) {
				int tvWidth = getWidth();
			    int tvHeight = getHeight();
			    printer.print(canvas,lines,tvWidth,tvHeight);
			}
		}
	    // Runs after the text on every draw, so subclasses can paint over it.
	    showMore();
	}
	
	// to be overridden
	protected void showMore() {
		
	}

}
