/*
 * Accumulates incoming blocks in a circular buffer of N samples and runs a no-argument process on
 * it, so subclasses can read any window of past samples; the inherited process(float[]) is
 * bypassed.
 */
package com.symebex.audio;

import com.symebex.utils.CircularBuffer;

public class ProcessorOfCircularBuffer extends ProcessorOfBlock {

    protected CircularBuffer in;
    protected int bufferlen;

    public ProcessorOfCircularBuffer(int N) {
        in = new CircularBuffer(N);
        bufferlen = N;
    }

    protected float[] process() {
        return in.readOnceAllNewSamples();
    }

    @Override
    public float[] receives(float[] in) {
        if (in != null) {
            this.in.write(in);
            float[] out = process();
            return nextBlocksProcessing(out);
        } else return null;
    }

    public void reset() { in.reset(0); }
}
