/*
 * Finds a freely sung note without a score. Voiced frames become semitone values in a circular
 * buffer, and three steady samples start detection. A twenty-sample window spanning under one
 * semitone then fixes the note as the rounded buffer mean. After that the pitch is smoothed and
 * compared with the note as a clipped cents error. A run of unvoiced frames returns to waiting and
 * reports the end of singing.
 */
package com.symebex.audio;

import com.symebex.utils.Numpi;

public class NoteDetectorFreeSinging extends NoteDetector {

    /**
     * Ten samples summing to -10, as ten -1 unvoiced frames do, end the note.
     */
    protected static final int N_PITCH_OBSERVATION_WINDOW = 10;    // samples
    protected static final int DECISION_OBSERVATION_WINDOW = 20;    // samples
    private static int decidedNoteid;

    public NoteDetectorFreeSinging() {
        // The buffer must hold the larger window so that both reads see enough history.
        bufferSize = Math.max(N_PITCH_OBSERVATION_WINDOW, DECISION_OBSERVATION_WINDOW);
        getReady();
        decidedNoteid = -1;
        errorOutAbs = -1;
        pitchFiltered = -1;
    }

    @Override
    protected float[] process(float[] pitch_v) {
        // state: 0 waiting, 1 detecting, 2 detected, 3 note decided
        if (state != 2) {
            if (pitch_v[0] != -1) {
                pitch_s = Frequencies.toSemitone(pitch_v[0]);
                // Smoothing starts only once a note is decided; before that, the raw pitch is
                // reported.
                if (state == 3) {
                    pitchFiltered = FILTER_VELOCITY * pitch_s + FILTER_VELOCITY_COMP * pitchFiltered;
                    lastGoodPitch = pitchFiltered;
                } else
                    lastGoodPitch = pitch_s;
            } else
                pitch_s = -1;
            buffer.write(pitch_s);

            if (state == 0) {
                float[] stabilityBuffer = buffer.readLastNewSamples(3);
                float minB = Numpi.min(stabilityBuffer);
                float maxB = Numpi.max(stabilityBuffer);
                // No pitch is stored as -1, so any value above -0.5 counts as voiced.
                if (minB > -0.5f) {
                    if (maxB - minB < 0.5f) {
                        state = 1;
                        clockStart = System.currentTimeMillis();
                        if (listener != null) {
                            listener.onFirstPitchDetected();
                        }
                    }
                }
            }

            if (state == 1) {
                elapsed = System.currentTimeMillis() - clockStart;
                if (pitch_s == -1) {
                    if (Numpi.sum(buffer.readLastNewSamples(N_PITCH_OBSERVATION_WINDOW)) == -N_PITCH_OBSERVATION_WINDOW) {
                        gotoWaitingState();
                    }
                } else if (Numpi.maxminDiff(buffer.readLastNewSamples(DECISION_OBSERVATION_WINDOW)) < 1) {
                    // Restarts the filter at the pitch that made the decision.
                    pitchFiltered = pitch_s;
                    state = 3;
                    decidedNoteid = Math.round(Numpi.mean(buffer.dump()));
                    if (listener != null) {
                        listener.onDecided(decidedNoteid);
                    }
                }
            } else if (state == 3) {
                elapsed = System.currentTimeMillis() - clockStart;
                if (pitch_s == -1) {
                    if (Numpi.sum(buffer.readLastNewSamples(N_PITCH_OBSERVATION_WINDOW)) == -N_PITCH_OBSERVATION_WINDOW) {
                        gotoWaitingState();
                    }
                } else {
                    // Cents from the decided note: 60.3 against 60 gives 30. errorOutAbs keeps the
                    // unclipped size.
                    errorOut = (lastGoodPitch - decidedNoteid) * 100;
                    errorOutAbs = Math.abs(errorOut);
                    if (errorOut < -50)
                        errorOutClipped = -50;
                    else if (errorOut > 50)
                        errorOutClipped = 50;
                    else
                        errorOutClipped = errorOut;
                }
            }

            outChannels[0] = pitch_v[0];
            outChannels[1] = lastGoodPitch;
            outChannels[2] = pitch_v[0];
            outChannels[3] = (float) decidedNoteid;
            outChannels[5] = state;
            outChannels[4] = errorOutClipped;
            outChannels[7] = errorOutAbs;
        }
        return outChannels;
    }

    /**
     * Fires onSingingCompleted even when no note was decided, then resets the decision outputs to
     * -1.
     */
    private void gotoWaitingState() {
        state = 0;
        if (listener != null) {
            listener.onSingingCompleted();
        }
        decidedNoteid = -1;
        errorOutAbs = -1;
        pitchFiltered = -1;
    }

}
