package com.symebex.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;

/**
 * Draws one frame of a chart on the canvas given by setCanvas, reading sizes, colors and limits
 * from the config.
 */
public class Plotter {
	protected ChartConfig config;
	protected Canvas canvas;
	protected Paint paint;
	protected ArrayList<Float> ticks_x = new ArrayList<Float>();
	protected ArrayList<Float> ticks_y = new ArrayList<Float>();
	protected String format_x;
	protected String format_y;

	public Plotter(ChartConfig config) {
		this.config = config;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	public void setCanvas(Canvas canvas) {
		this.canvas = canvas;
	}

	public void plot_background() {
		canvas.drawColor(config.color_bg);
	}

	/** The plottable area and the margins that hold the ticks. */
	public void plot_backgroundPaintable() {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(config.color_bg_paintable);
		canvas.drawRect(config.leftMarg_px, config.topMarg_px, config.width, config.height, paint);
	}

	public void plot_backgroundPlottable() {
		Axis a = config.axis;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(config.color_bg_plottable);
		canvas.drawRect(a.left, a.top, a.left+a.width, a.top+a.height, paint);
	}

	/**
	 * Draws the graph as a line of the given width, or filled down to the bottom of the plottable
	 * area, in which case size is not used. Nothing is drawn outside the plottable area.
	 */
	public void plotGrafico(PlottableGrafico g, int color, float size, boolean filled) {
		Grafico s = g.toScreenCoordinates(config.axis);
		Axis a = config.axis;
		int N = s.size();
		float bottom = a.top+a.height;
		Path path = new Path();

		if(filled) {
			path.moveTo(s.x[0], bottom);
			for(int nn=0; nn<N; nn++) path.lineTo(s.x[nn], s.vals[nn]);
			path.lineTo(s.x[N-1], bottom);
			path.close();
			paint.setStyle(Paint.Style.FILL);
		} else {
			path.moveTo(s.x[0], s.vals[0]);
			for(int nn=1; nn<N; nn++) path.lineTo(s.x[nn], s.vals[nn]);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(size);
		}
		paint.setColor(color);
		canvas.save();
		canvas.clipRect(a.left, a.top, a.left+a.width, bottom);
		canvas.drawPath(path, paint);
		canvas.restore();
	}

	/** About five ticks on x, at round world values. */
	public void determine_ticks_x() {
		format_x = determine_ticks(config.axis.xmin, config.axis.xmax, ticks_x);
	}

	public void determine_ticks_y() {
		format_y = determine_ticks(config.axis.ymin, config.axis.ymax, ticks_y);
	}

	/**
	 * Fills ticks with the multiples of a step of 1, 2 or 5 times a power of ten that lie in [min,
	 * max], for example 0, 2, 4, 6, 8, 10 for [0, 10]. Returns the label format, with as many
	 * decimals as the step needs.
	 */
	private static String determine_ticks(float min, float max, ArrayList<Float> ticks) {
		double raw = (max-min)/5.0;
		double mag = Math.pow(10, Math.floor(Math.log10(raw)));
		double r = raw/mag;
		double step = (r<=1 ? 1 : r<=2 ? 2 : r<=5 ? 5 : 10)*mag;

		ticks.clear();
		long k0 = (long) Math.ceil(min/step-1e-4);
		long k1 = (long) Math.floor(max/step+1e-4);
		for(long k=k0; k<=k1; k++) ticks.add((float) (k*step));

		int decimals = (int) Math.max(0, -Math.floor(Math.log10(step)+1e-4));
		return "%,."+decimals+"f";
	}

	/** Tick marks below the plottable area, labels centered under them. */
	public void print_ticks_x() {
		Axis a = config.axis;
		for(float t : ticks_x) {
			print_tick_x(a.toScreenX(t), String.format(format_x, t));
		}
	}

	/** Tick marks right of the plottable area, labels after them. */
	public void print_ticks_y() {
		Axis a = config.axis;
		float right = a.left+a.width;
		setTickPaint();
		paint.setTextAlign(Paint.Align.LEFT);
		for(float t : ticks_y) {
			float Y = a.toScreenY(t);
			canvas.drawLine(right, Y, right+config.tick_len_px, Y, paint);
			canvas.drawText(String.format(format_y, t), right+config.tick_len_px+2,
					Y-(paint.ascent()+paint.descent())/2, paint);
		}
	}

	/** Labels about five points, evenly spread, with their dates. */
	public void print_tick_labels_x_dates(GraficoLS g) {
		Axis a = config.axis;
		int N = g.size();
		int step = Math.max(1, N/5);
		for(int nn=0; nn<N; nn+=step) {
			print_tick_x(a.toScreenX(g.x.get(nn)), g.dates.get(nn));
		}
	}

	private void print_tick_x(float X, String label) {
		float bottom = config.axis.top+config.axis.height;
		setTickPaint();
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawLine(X, bottom, X, bottom+config.tick_len_px, paint);
		canvas.drawText(label, X, bottom+config.tick_len_px+2-paint.ascent(), paint);
	}

	private void setTickPaint() {
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1);
		paint.setColor(config.color_ticks);
		paint.setTextSize(config.tick_ts_px);
	}
}
