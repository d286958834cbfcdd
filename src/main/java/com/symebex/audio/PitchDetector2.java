package com.symebex.audio;

import android.util.Log;

import com.symebex.utils.Numpi;

public class PitchDetector2 extends ProcessorOfCircularBuffer {

    private float[] block;

    /**
     * Configuring the Data analyzer
     *
     * @param blocklen is the block length
     * @param fsamp is the sampling frequency
     */
    public PitchDetector2(int blocklen, int fsamp, boolean inputIsReal) {

        super(blocklen);

        Log.d("Flow","PitchDetector2()");

        // The analyzer is configured through a static call, so the most recently built detector's
        // settings are the ones in use.
        HarmonicAnalyzer.set(fsamp, blocklen, inputIsReal);

    }

    @Override
    protected float[] process() {
        block = in.readLastNewSamples(bufferlen);
        // Subtracts the block mean in place, removing any DC offset before the fundamental is
        // estimated.
        Numpi.sub(block,Numpi.mean(block),block);
        return new float[]{HarmonicAnalyzer.detectF0(block)};
    }

}
