/*
 * Tracks a sung pitch and reports its distance from a reference value set through setRefSpn,
 * scaled by 100. Each process call converts the frame's frequency with MusicTypes.frequency_2_spn,
 * stores it in the inherited buffer and steps a small state machine. State 0 waits for three
 * stable voiced frames, state 4 averages recent pitches and computes a clipped error, and ten
 * consecutive silent frames return it to state 0. The reference, the averaging buffer and the
 * previous pitch are static, so all instances share them and each new instance replaces
 * goodBuffer.
 */
package com.symebex.audio;

import com.symebex.utils.CircularBuffer;
import com.symebex.utils.Numpi;

/**
 * Note detector that measures the intonation error against a reference note, passed as static parameter.
 */
public class NoteDetectorFreeSingingRef extends NoteDetector {

    /**
     * Number of recent frames checked for silence; goodBuffer holds twice this many pitches for
     * averaging.
     */
    protected static final int N_PITCH_OBSERVATION_WINDOW = 10;

    private static CircularBuffer goodBuffer;
    private static float pitch_s_prec;
    private static int refspn;

    public NoteDetectorFreeSingingRef() {
        super();
        bufferSize = Math.max(N_PITCH_OBSERVATION_WINDOW, 3);
        getReady();
        errorOutAbs = -1f;
        pitchFiltered = -1f;
        FILTER_VELOCITY = 0.2f;
        FILTER_VELOCITY_COMP = 1f - FILTER_VELOCITY;
        goodBuffer = new CircularBuffer(N_PITCH_OBSERVATION_WINDOW * 2);
    }

    private void updateFilterVelocity() {
        float per100diff_r = 100f * Math.abs(pitch_s - pitch_s_prec);
        float per100diff_p = 100f * Math.abs(pitch_s - pitchFiltered);
        FILTER_VELOCITY = (0.1f * per100diff_r + 0.1f * per100diff_p);
        if (FILTER_VELOCITY > 1f) FILTER_VELOCITY = 1f;
        if (FILTER_VELOCITY == 0f) FILTER_VELOCITY = 0.1f;
        FILTER_VELOCITY_COMP = 1f - FILTER_VELOCITY;
        pitch_s_prec = pitch_s;
    }

    @Override
    protected float[] process(float[] pitch_v) {

        // state 2: nothing more to process
        if (state==2) return outChannels;

        if (pitch_v[0] != -1) {

            pitch_s = MusicTypes.frequency_2_spn(pitch_v[0]);

            // Converted values at or below 27.5 are treated as unvoiced and replaced by the -1
            // silence marker.
            if (pitch_s>27.5f) {
                // state 4: intonating
                if (state==4) {
                    // While intonating, the reported pitch is the mean of the last 20 good
                    // pitches, which smooths frame-to-frame jitter; during silence lastGoodPitch
                    // keeps its previous value.
                    goodBuffer.write(pitch_s);
                    lastGoodPitch = Numpi.mean(goodBuffer.dump());
                } else lastGoodPitch = pitch_s;
            }
            else pitch_s = -1;
        }
        else pitch_s = -1;

        // Silent frames are written too, as -1, so pitchNotNull can count them.
        buffer.write(pitch_s);

        // state 0: waiting for voice
        if (state==0) whileWaiting();

        if (state==4) {
            elapsed = System.currentTimeMillis() - clockStart;
            if (pitchNotNull()) {
                // Example: lastGoodPitch 60.3 and refspn 60 give errorOut 30; 60.7 gives 70, which
                // is clipped to 50.
                errorOut = (lastGoodPitch - refspn) * 100f;
                errorOutAbs = Math.abs(errorOut);
                if (errorOut<-50) errorOutClipped=-50;
                else if (errorOut>50) errorOutClipped=50;
                else errorOutClipped = errorOut;
            }
        }

        // Output layout: 0 raw frequency, 1 smoothed pitch, 3 reference, 4 clipped error, 5 state,
        // 7 absolute error, 8 signed error.
        outChannels[0] = pitch_v[0];
        outChannels[1] = lastGoodPitch;
        outChannels[8] = errorOut;
        outChannels[3] = refspn;
        outChannels[5] = state;
        outChannels[4] = errorOutClipped;
        outChannels[7] = errorOutAbs;
        return outChannels;
    }

    private boolean pitchNotNull() {
        if (pitch_s == -1) {
            // all the last samples are silence
            float detectedSilence = Numpi.sum(buffer.readLastNewSamples(N_PITCH_OBSERVATION_WINDOW));
            // Stored samples are either -1 or above 27.5, so a sum of exactly -10 means all ten
            // are silent.
            if (detectedSilence == -N_PITCH_OBSERVATION_WINDOW) {
                gotoWaitingState();
            }
            return false;
        }
        else return true;
    }

    private void whileWaiting() {
        float[] tmp = buffer.readLastNewSamples(3);
        float minB = Numpi.min(tmp);
        float maxB = Numpi.max(tmp);
        // Starts only when the last three frames are all voiced and span less than 0.5, e.g. 60.1,
        // 60.3, 60.2.
        if (minB>27.5 && maxB-minB<0.5) { // if the difference is too high, signal is not stable;
            if (listener != null) listener.onFirstPitchDetected();
            state = 4;
            clockStart = System.currentTimeMillis();
            pitchFiltered = pitch_s;
            pitch_s_prec = pitch_s;
            goodBuffer.reset(pitch_s);
        }
    }

    /**
     * Sets the absolute and clipped errors to -1 and the buffer to silence, then notifies the
     * listener; errorOut keeps its last value.
     */
    private void gotoWaitingState() {
        state = 0;
        errorOutAbs = -1f;
        errorOutClipped = -1f;
        pitchFiltered = -1f;
        pitch_s_prec = -1f;
        buffer.reset(-1f);
        if (listener != null) listener.onSingingCompleted();
    }

    /**
     * Static, so it applies to every instance; until it is called the reference is 0.
     */
    public static void setRefSpn(int spn) {
        refspn = spn;
    }

}
