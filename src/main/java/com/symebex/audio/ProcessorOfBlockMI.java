/*
 * Pipeline stage that takes several input blocks at once as varargs and produces one output, which
 * is pushed to every registered stage; stop calls onStop and then stops the next stages. By
 * default process returns the first input.
 */
package com.symebex.audio;

import com.symebex.interfaces.ReceiverOfFloats;
import com.symebex.interfaces.ReceiverOfFloatsMI;
import com.symebex.interfaces.SenderOfFloats;

public class ProcessorOfBlockMI implements ReceiverOfFloatsMI, SenderOfFloats {

    protected ReceiverOfFloats[] nextBlocks = null;

    protected float[] out;

    @Override
    public float[] receives(float[]... in) {
        if (in != null) {
            out = process(in);
            return nextBlocksProcessing(out);
        } else return null;
    }

    @Override
    public void stop() {
        onStop();
        if (nextBlocks!=null) {
            for (ReceiverOfFloats nextblock : nextBlocks) nextblock.stop();
        }
	}

	protected float[] process(float[]... in) { return in[0]; }
	
	/**
	 * Unlike the single-input version, any non-null list of next stages makes this broadcast and
	 * return null, even with one stage.
	 */
	protected float[] nextBlocksProcessing(float[] in) {
        if (nextBlocks!=null) {
            for (ReceiverOfFloats nextblock : nextBlocks) nextblock.receives(in);
            in = null;
        }
        return in;
	}
	
	protected void onStop() { }

    @Override
    public void sendsTo(ReceiverOfFloats... receivers) {
        nextBlocks = receivers;
    }

    @Override
    public void sendsAlsoTo (ReceiverOfFloats... receivers){
        // Appends to the existing stages, so sendsTo must have set nextBlocks first.
        int N = nextBlocks.length + receivers.length;
        ReceiverOfFloats[] nuovo = new ReceiverOfFloats[N];
        for (int nn=0; nn<nextBlocks.length; nn++) nuovo[nn] = nextBlocks[nn];
        for (int nn=nextBlocks.length; nn<N; nn++) nuovo[nn] = receivers[nn - nextBlocks.length];
        nextBlocks = nuovo;
    }

}
