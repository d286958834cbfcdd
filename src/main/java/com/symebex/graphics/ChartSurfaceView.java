/*
 * Draws a chart on a SurfaceView from a background thread that repeatedly locks the surface
 * canvas, calls doDraw and posts the frame. Drawing happens only once two flags are set:
 * plotGrafico_filled supplies a non-empty graph, and the pre-draw listener installed by
 * setContainer marks the sizes from onMeasure as valid. Each frame paints the background, settles
 * the axis scales by config.axis.limsSettingMode, plots the graph by chart type, then draws ticks.
 * The thread lives between surfaceCreated and surfaceDestroyed, and set_bitmap calls made earlier
 * are held until a thread exists.
 */
package com.symebex.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.symebex.utils.UtilsMeasures;

public class ChartSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	protected SurfaceHolder holder;
    public ChartConfig config;
	public DrawingStyles styles;
	public PlottableGrafico graficoToPlot;
	
	protected Context context;
	protected ChartView.ChartTypes chartType;
	
	protected MyThread thread;
	protected Bitmap mBitmap;
	protected Bitmap bitmap;
	protected Plotter plotter;
    /**
     * Set by plotGrafico_filled once a non-empty graph is given; doDraw does nothing until this
     * and sizesAreValid are both true.
     */
    protected boolean drawingVarsAreValid;
    protected boolean sizesAreValid;
    /**
     * Records a set_bitmap request made before surfaceCreated has built the thread.
     */
    protected boolean pendingSetBitmap;
    protected boolean refreshing;
	
	public ChartSurfaceView(Context context) {
		super(context);
		this.holder=getHolder();
		this.holder.addCallback(this);
		init(context);
	}
	
	public ChartSurfaceView(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.holder=getHolder();
		this.holder.addCallback(this);
		init(context);
	}

	public ChartSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		this.holder=getHolder();
		this.holder.addCallback(this);
		init(context);
	}

	private void init(Context ctx) {
		this.context=ctx;
        drawingVarsAreValid=false;
        sizesAreValid=false;
        pendingSetBitmap = false;
		this.config=new ChartConfig(this.context);
		this.styles=new DrawingStyles();	
		this.plotter=new Plotter(config);
		chartType=ChartView.ChartTypes.NONE;
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Cleared on every measure and set again by the container's next pre-draw callback.
        sizesAreValid=false;

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        setMeasuredDimension(width,height);
        // Reserves room for tick labels from a sample label width: for example, a 60 px wide
        // "+44,444 " and 8 px ticks give a right margin of 60+8+2+10 = 80 px.
        if(config.automaticallyMakeSpaceForTicks) {
            config.rightMarg_px = (int) (UtilsMeasures.getTextWidth("+44,444 ",config.tick_ts_px)+config.tick_len_px+2+10);
            config.bottomMarg_px = (int) (UtilsMeasures.getTextHeight("M",config.tick_ts_px)+config.tick_len_px+2+20 );
        }
        // A zero measured size is skipped, so config keeps its last sizes.
        if(width>0 && height>0) {
            config.set_sizes(width,height);
        }
    }

    private void listenToSizeChanges() {
        ViewTreeObserver vto = container.getViewTreeObserver();
        if (vto.isAlive()) {
            // Fires before every draw of the container's tree, not just once, so onSizesReady may
            // run many times; returning true lets that draw go ahead.
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    sizesAreValid=true;
                    onSizesReady();
                    return true;
                }
            });
        }
    }

    /**
     * Hook for subclasses, empty here.
     */
    protected void onSizesReady() {
    }

	protected void doDraw(Canvas canvas){
        if(drawingVarsAreValid & sizesAreValid) {
            plotter.setCanvas(canvas);

            plotBackground(canvas);

            // Axis limits are settled before any plotting. Fixed mode derives both scales from the
            // stored xmax and ymax, while the fit modes read the graph and are skipped when no
            // chart type is set.
            if (Axis.LimsSettingMode.FIXED_LIMS == config.axis.limsSettingMode) {
                config.axis.set_xscale_fromXmax(config.axis.xmax);
                config.axis.set_yscale_fromYmax(config.axis.ymax);
            } else {
                if (ChartView.ChartTypes.NONE != chartType) {
                    if (Axis.LimsSettingMode.FIT_BOTH_LIMS == config.axis.limsSettingMode) {
                        config.fitAxis_both(graficoToPlot);
                    } else if (Axis.LimsSettingMode.FIT_ONLY_X == config.axis.limsSettingMode) {
                        config.fitAxis_x(graficoToPlot);
                        config.axis.set_yscale_fromYmax(config.axis.ymax);
                    } else if (Axis.LimsSettingMode.FIT_ONLY_Y == config.axis.limsSettingMode) {
                        config.axis.set_xscale_fromXmax(config.axis.xmax);
                        config.fitAxis_y(graficoToPlot);
                    }
                }
            }

            // Only PLOT_FILLED is set by this class; other types plot nothing here but still get
            // background and ticks.
            if (ChartView.ChartTypes.PLOT_LINE == chartType) {
                onDraw_plotLine();
            } else if (ChartView.ChartTypes.PLOT_FILLED == chartType) {
                onDraw_plotFilled();
            }

            if (config.tickOn_x) {
                // Date labels cast the graph to GraficoLS, so this option needs a graph of that
                // type.
                if (config.useDateAsXLabels) {
                    plotter.print_tick_labels_x_dates((GraficoLS) graficoToPlot);
                } else {
                    plotter.determine_ticks_x();
                    plotter.print_ticks_x();
                }
            }

            if (config.tickOn_y) {
                plotter.determine_ticks_y();
                plotter.print_ticks_y();
            }
        }
	}

	private void onDraw_plotLine() {
        plotter.plotGrafico(graficoToPlot,styles.line_stroke_color,styles.line_stroke_size,false);
	}
	
	private void onDraw_plotFilled() {
        plotter.plotGrafico(graficoToPlot,styles.line_fill_color,styles.line_stroke_color,true);
        // When xscale exceeds 1, the stroke is drawn again over the fill using the stroke size.
        if(config.axis.xscale>1) {
            plotter.plotGrafico(graficoToPlot,styles.line_stroke_color,styles.line_stroke_size,false);
        }
	}
	
	protected void plotBackground(Canvas canvas) {
        plotter.plot_background();
        plotter.plot_backgroundPaintable();
        plotter.plot_backgroundPlottable();
	}
	
	/** Draws every finite point of the graph directly into the bitmap,
	 * painting the pixel to its right with the plottable background color. */
	private void updateBitmap() {
		Grafico screen = (Grafico) graficoToPlot;
		int N = screen.size();
		int z;
		for(int nn=0; nn<N-1; nn++) {
			if(screen.vals[nn]!=Float.POSITIVE_INFINITY) {
				z = (int) (screen.vals[nn]);		
				bitmap.setPixel((int)screen.x[nn], z, styles.line_stroke_color);
				bitmap.setPixel((int)screen.x[nn]+1, z, config.color_bg_plottable);
			}
		}
		if(screen.vals[N-1]!=Float.POSITIVE_INFINITY) {
			z = (int) (screen.vals[N-1]);		
			bitmap.setPixel((int)screen.x[N-1], z, styles.line_stroke_color);
		}
	}

    public void set_bitmap() {
        // Before surfaceCreated there is no thread, so the request is deferred and replayed there.
        if(thread!=null) {
            thread.set_bitmap();
        } else {
            // thread has not been created yet
            pendingSetBitmap = true;
        }
    }
	
	// Métodos de SurfaceHolder.Callback:
	
	/* At this point the surface is ready to be drawn */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A new thread is made for each surface, and a pending bitmap request is applied before
		// start, so its canvas lock happens before the draw loop begins.
		thread = new MyThread(holder);
		thread.setRunning(true);
        if(pendingSetBitmap) {
            thread.set_bitmap();
            pendingSetBitmap=false;
        }
        thread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
   		// dont need to do anything here   
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops the loop, then waits for the thread to finish its current frame, retrying join if
		// it throws, so no drawing touches the surface after this returns.
		thread.setRunning(false);
		boolean retry = true;
        while(retry) {
            try {
                thread.join();
                retry=false;
            } catch (Exception e) {
                // we will try it again and again...
            }
        }
	}
	
	protected int convert_dp2px(float dp) {
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		// applyDimension multiplies by the display density and the cast truncates: 10 dp at
		// density 1.5 gives 15 px.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
		return px;
	} 
	
	public class MyThread extends Thread {
	    Canvas mcanvas;
	    /**
	     * Declared volatile so that a setRunning(false) from the UI thread is seen by the loop in
	     * run.
	     */
	    volatile boolean refreshing = false;
        SurfaceHolder holder;

        public MyThread(SurfaceHolder holder) {
            super();
            this.holder = holder;
        }
	    
	    void setRunning(boolean b){
	        refreshing = b;
	    }
	    
	    @Override
	    public void run() {
	        super.run();
	        while(refreshing){
	            mcanvas = holder.lockCanvas();
	            // lockCanvas can return null while the surface is not ready; the loop then simply
	            // tries again.
	            if(mcanvas != null) {
	                doDraw(mcanvas);
	                holder.unlockCanvasAndPost(mcanvas);
	            }
	        }
	    }

        public void set_bitmap() {
            // Locks the holder's canvas once, points it at the bitmap field and posts it.
            mcanvas = holder.lockCanvas();
            if(mcanvas != null) {
                mcanvas.setBitmap(bitmap);
                holder.unlockCanvasAndPost(mcanvas);
            }
        }

	}

    private ViewGroup container;

    public void setContainer(ViewGroup cont){
        container=cont;
        listenToSizeChanges();
    }

    public void plotGrafico_filled(PlottableGrafico graph) {
        // An empty graph is ignored, leaving the previous graph and chart type in place.
        if(graph.size()>0) {
            drawingVarsAreValid =true;
            graficoToPlot=graph;
            chartType= ChartView.ChartTypes.PLOT_FILLED;
        }
    }

    public void freeze() {
        // Only ends the loop, without waiting; resume joins the thread and replaces it.
        thread.setRunning(false);
    }

    public void resume() {
        // freeze let the loop end, and a finished Thread cannot be started again: the old one is
        // awaited and a new one started.
        surfaceDestroyed(holder);
        surfaceCreated(holder);
    }

    public void clear() {
        // With NONE, doDraw skips fitting and plotting but still paints the background and ticks.
        chartType= ChartView.ChartTypes.NONE;
    }
}
