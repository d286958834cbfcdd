/*
 * Adds a convolved copy of input 0 onto input 1 in place and returns input 1, logging per-block
 * and average processing times.
 */
package com.symebex.audio;

import android.util.Log;

import com.symebex.utils.Numpi;

public class Reverb extends ProcessorOfBlockMI {

    private static ProcessorOfCircularBuffer convolver;

    // DEBUG:
    private static int accElapsed;
    private static int nProcesses;

    public Reverb(float[] kernelL, float[] kernelR, int fftPoints, float fsamp, int bufferLen) {

        Log.d("Flow","Reverb()");

        // fftPoints of 0 or less selects a plain ProcessorOfCircularBuffer instead of
        // ConvolverByFFT; convolver is static, so the latest Reverb built replaces it for every
        // instance.
        if (fftPoints>0) convolver = new ConvolverByFFT(kernelL, kernelR, fftPoints, fsamp, bufferLen);
        else convolver = new ProcessorOfCircularBuffer(bufferLen);

        accElapsed = 0;
        nProcesses = 0;

    }

    @Override
    protected float[] process(float[]... in) {
        long clock = System.currentTimeMillis();   // DEBUG. to get a measure of the time needed by the processing.
        Numpi.add(in[1], convolver.receives(in[0]), in[1]);
        long elapsed = System.currentTimeMillis() - clock;
        Log.d("times", "Reverb: " + Long.toString(elapsed) + "ms");
        nProcesses++;
        accElapsed += elapsed;
        return in[1];
    }

    @Override
    protected void onStop() {
        // Integer division, so the logged average is truncated to whole milliseconds.
        if (nProcesses > 0)
            Log.d("times", "Reverb average block processing time = " + Integer.toString(accElapsed/nProcesses));
    }

    public void reset() {
        convolver.reset();
    }

}
