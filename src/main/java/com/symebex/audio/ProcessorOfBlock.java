/*
 * Base stage of a push pipeline: receives runs process on a block and hands the result to the
 * stages registered with sendsTo or sendsAlsoTo, and stop runs onStop before propagating down the
 * chain. A null block is dropped without processing.
 */
package com.symebex.audio;

import com.symebex.interfaces.ReceiverOfFloats;
import com.symebex.interfaces.SenderOfFloats;

public class ProcessorOfBlock implements ReceiverOfFloats, SenderOfFloats {
	
	protected ReceiverOfFloats[] nextBlocks = null;

    protected float[] out;
	
	@Override
	public float[] receives(float[] in) {
		if (in != null) {
            out = process(in);
            return nextBlocksProcessing(out);
        } else return null;
	}

    @Override
    public void stop() {
        onStop();
        if (nextBlocks != null) {
            for (ReceiverOfFloats nextblock : nextBlocks) nextblock.stop();
        }
    }

    protected float[] process(float[] in) { return in; }

    /**
     * With one next stage its result is returned, so a linear chain yields its last output; with
     * several, each gets the same array and null is returned; with none, the block itself is
     * returned.
     */
    protected float[] nextBlocksProcessing(float[] in) {
        if (nextBlocks != null) {
            if (nextBlocks.length == 1) in = nextBlocks[0].receives(in);
            else {
                for (ReceiverOfFloats nextblock : nextBlocks) {
                    nextblock.receives(in);
                }
                in = null;
            }
        }
        return in;
    }
	
	protected void onStop() { }

    @Override
    public void sendsTo(ReceiverOfFloats... receivers) {
        nextBlocks = receivers;
    }

    @Override
    public void sendsAlsoTo(ReceiverOfFloats... receivers) {
        // Appends to the existing stages, so sendsTo must have set nextBlocks first.
        int N = nextBlocks.length + receivers.length;
        ReceiverOfFloats[] nuovo = new ReceiverOfFloats[N];
        for (int nn=0; nn<nextBlocks.length; nn++) nuovo[nn] = nextBlocks[nn];
        for (int nn=nextBlocks.length; nn<N; nn++) nuovo[nn] = receivers[nn - nextBlocks.length];
        nextBlocks = nuovo;
    }

}
