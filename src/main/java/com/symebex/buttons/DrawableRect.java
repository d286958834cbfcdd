package com.symebex.buttons;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A button face: bg over the whole bounds (it shows at the corners), then a rounded fill in a
 * vertical fill1 -> fill2 gradient, then a rounded border ring in a border1 -> border2 gradient.
 * The corner radius is a fraction of the shorter side.
 */
public class DrawableRect extends Drawable
{
	private static final float BORDER = 0.06f;	// ring width, as a fraction of the shorter side
	
	private float radius;
	private int bg, border1, border2, fill1, fill2;
	private int alpha = 255;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public DrawableRect(float radius)
	{
		this.radius = radius;
		
	}	// DrawableRect()
	
	public DrawableRect setColors(int bg, int border1, int border2, int fill1, int fill2)
	{
		this.bg = bg;
		this.border1 = border1;
		this.border2 = border2;
		this.fill1 = fill1;
		this.fill2 = fill2;
		
		return this;
		
	}	// setColors()
	
	@Override
	public void draw(Canvas canvas)
	{
		Rect b = getBounds();
		float side = Math.min(b.width(), b.height());
		float r = radius * side;
		float bw = Math.max(1, BORDER * side);
		
		// bg
		paint.setShader(null);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(bg);
		paint.setAlpha(Color.alpha(bg) * alpha / 255);
		canvas.drawRect(b, paint);
		
		// fill, inside the ring; the shader's colours carry their own alpha
		paint.setColor(Color.BLACK);
		paint.setAlpha(alpha);
		RectF f = new RectF(b);
		f.inset(bw, bw);
		paint.setShader(new LinearGradient(0, b.top, 0, b.bottom, fill1, fill2, Shader.TileMode.CLAMP));
		canvas.drawRoundRect(f, Math.max(0, r - bw), Math.max(0, r - bw), paint);
		
		// border ring, stroked along the middle of its width
		f.inset(-bw / 2, -bw / 2);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(bw);
		paint.setShader(new LinearGradient(0, b.top, 0, b.bottom, border1, border2, Shader.TileMode.CLAMP));
		canvas.drawRoundRect(f, Math.max(0, r - bw / 2), Math.max(0, r - bw / 2), paint);
		
	}	// draw()
	
	@Override
	public void setAlpha(int alpha)
	{
		this.alpha = alpha;
		invalidateSelf();
		
	}	// setAlpha()
	
	@Override
	public void setColorFilter(ColorFilter cf)
	{
		paint.setColorFilter(cf);
		invalidateSelf();
		
	}	// setColorFilter()
	
	@Override
	public int getOpacity()
	{
		return PixelFormat.TRANSLUCENT;
		
	}	// getOpacity()
	
}	// DrawableRect
