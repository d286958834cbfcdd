package com.symebex.graphics;

public class AxisConverter {
	/** Class for transformation between world coordinates and canvas (screen) coordinates:</br>
	 * given D,scale the conversions are:</br>
     * 		X=(U-D.u)*scale</br>
	 * 		Y=(V-D.v)*scale 
	 * */
	
	private float Du;				// x-displacement
	private float Dv;				// y-displacement
	private float scale;				// scale (canvas length increment assigned to every unit of world length)
	private float scaleInv;

	public void configAxisByPixelsOriginAndScale(float Du, float Dv, float scale) {
		this.Du = Du;
		this.Dv = Dv;
		setScale(scale);
	}

	public void configAxisByWorldOriginAndScale(float Cx, float Cy, float scale) {
		setScale(scale);
		calcD(Cx, Cy);
	}
	
	public void configAxisByCorners(float Au, float Av, float Bu, float Ax, float Ay, float Bx) {
		// The scale is the pixel span over the world span between A and B. For example, u 0..10 on
		// x 0..500 gives 50. A then maps onto (Ax, Ay). Au equal to Bu makes the scale infinite.
		setScale((Bx-Ax)/(Bu-Au));
		calcD(Au,Av,Ax,Ay);
	}
	
    /**
     * Same as above, but the scale comes from the vertical span and both axes share it.
     */
    public void configAxisByCorners2(float Au, float Av, float Bv, float Ax, float Ay, float By) {
        setScale((By-Ay)/(Bv-Av));
        calcD(Au,Av,Ax,Ay);
    }
    
    public void configAxisByTopCornersAndScale(float Au, float Av, float Ax, float Ay, float sca) {
        setScale(sca);
        calcD(Au,Av,Ax,Ay);
    }

	public float calcX(float u) {
		return (u-Du)*scale;
	}
	
	public float calcY(float v) {
		return (v-Dv)*scale;
	}
	
	public float calcU(float x) {
		return Du+scaleInv*x;
	}
	public float calcV(float y) {
		return Dv+scaleInv*y;
	}
	
	/* converts a length in world units into the corresponding number of pixels */
	public float pixelsOf(float worldLen) {
		return scale*worldLen;
	}
	
	/* converts a length of N pixels into the corresponding lenght in world units */
	public float worldLenOf(float pixels) {
		return scaleInv*pixels;
	}
	
	/* Camera movements: */
	
	public void moveCamera(float deltaU, float deltaV) {
		Du+=deltaU;
		Dv+=deltaV;
	}
	
	/**
	 * For pixel deltas, moving content right by deltaX moves D back by deltaX/scale world units.
	 */
	public void moveCamera(int deltaX, int deltaY) {
		Du-=deltaX*scaleInv;
		Dv-=deltaY*scaleInv;
	}
	
	public void moveCameraTo(float Du, float Dv) {
		this.Du=Du;
		this.Dv=Dv;
	}
	
	public void moveCameraTo(int Cx, int Cy) {
		calcD(Cx,Cy);
	}
	
	/**
	 * The new D keeps the pivot at its screen position, since (pivot-D)*scale must be equal before
	 * and after.
	 */
	public void rescale(float sca, float pivotU, float pivotV) {
        Du=((Du-pivotU)*scale+pivotU*sca)/sca;
        Dv=((Dv-pivotV)*scale+pivotV*sca)/sca;
        setScale(sca);
	}
	
	public void zoom(float scaleFactor, float pivotU, float pivotV) {
		rescale(scale*scaleFactor,pivotU,pivotV);
	}
	
	public void zoom(float scaleFactor, int pivotX, int pivotY) {
		rescale(scale*scaleFactor,calcU(pivotX),calcV(pivotY));
	}
	
	/* no movement of D, just a homogeneous zoom */
	public void zoom(float scaleFactor) {	
		// The world point D stays at screen (0,0).
		setScale(scale*scaleFactor);
	}
		
	/**
	 * Places the world origin at pixel (Cx, Cy).
	 */
	private void calcD(float Cx, float Cy) {
		Du = -Cx/scale;
		Dv = -Cy/scale;
	}
	
	private void calcD(float Au, float Av, float Ax, float Ay) {
		Du = Au-Ax/scale;
		Dv = Av-Ay/scale;			
	}

	private void setScale(float scale) {
		this.scale = scale;
		// scaleInv is cached for the inverse conversions. A zero scale makes it infinite.
		this.scaleInv = 1f/this.scale;
	}

}
