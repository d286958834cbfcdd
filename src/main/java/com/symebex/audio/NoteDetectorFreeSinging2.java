/*
 * Finds a freely sung note using the same semitone conversion and 27.5 floor as the scheduled
 * detector. Three steady samples start detection. Ten samples spanning under one semitone fix the
 * note as their rounded mean, and the decided state then scores the smoothed pitch as a clipped
 * cents error. pitchNotNull handles unvoiced frames in both active states, returning to waiting
 * after ten of them. Completion is reported only if a note had been decided.
 */
package com.symebex.audio;

import android.util.Log;

import com.symebex.utils.Numpi;

public class NoteDetectorFreeSinging2 extends NoteDetector {

    private static final String TAG = "NoteDetFree2";
    protected static final int STOP_OBSERVATION_WINDOW = 10;    // samples
    /**
     * Equal to the stop window, so the buffer holds exactly the decision samples.
     */
    protected static final int DECISION_OBSERVATION_WINDOW = 10;    // samples
    private static int decidedSpn;

    public NoteDetectorFreeSinging2() {
        bufferSize = Math.max(STOP_OBSERVATION_WINDOW, DECISION_OBSERVATION_WINDOW);
        getReady();
        decidedSpn = -1;
        errorOutAbs = -1;
        pitchFiltered = -1;
        // Set after getReady, so the complement is recomputed here. At 0.25, a jump from 60 to 61
        // moves the filtered pitch to 60.25.
        FILTER_VELOCITY = 0.25f;
        FILTER_VELOCITY_COMP = 1 - FILTER_VELOCITY;
    }

    @Override
    protected float[] process(float[] pitch_v) {
        // state: 0 waiting, 1 detecting, 2 detected, 3 note decided
        if (state != 2) {

            if (pitch_v[0] != -1) {
                pitch_s = MusicTypes.frequency_2_spn(pitch_v[0]);
                if (pitch_s > 27.5f) {
                    if (state == 3) {
                        pitchFiltered = FILTER_VELOCITY * pitch_s + FILTER_VELOCITY_COMP * pitchFiltered;
                        lastGoodPitch = pitchFiltered;
                    } else {
                        lastGoodPitch = pitch_s;
                    }
                } else {
                    pitch_s = -1;
                }
            } else {
                pitch_s = -1;
            }

            buffer.write(pitch_s);

            if (state == 0) {
                whileWaiting();
            }
            if (state == 1) {
                whileDetecting();
            } else if (state == 3) {
                whileDecided();
            }

            outChannels[0] = pitch_v[0];
            outChannels[1] = lastGoodPitch;
            outChannels[2] = pitch_v[0];
            outChannels[3] = (float) decidedSpn;
            outChannels[5] = state;
            outChannels[4] = errorOutClipped;
            outChannels[7] = errorOutAbs;
        }
        return outChannels;
    }

    private void whileWaiting() {
        float[] stabilityBuffer = buffer.readLastNewSamples(3);
        float minB = Numpi.min(stabilityBuffer);
        float maxB = Numpi.max(stabilityBuffer);
        // Three samples above 27.5 that spread less than 0.5 semitone start detection.
        if (minB > 27.5f) {

            if (maxB - minB < 0.5f) {
                state = 1;
                clockStart = System.currentTimeMillis();
                logState();
                if (listener != null) {
                    listener.onFirstPitchDetected();
                }
            }
        }
    }

    private void whileDetecting() {
        // pitchNotNull also refreshes elapsed and can drop back to waiting, so it runs before any
        // decision.
        if (pitchNotNull()) {
            float[] decisionBuffer = buffer.readLastNewSamples(DECISION_OBSERVATION_WINDOW);
            if (Numpi.maxminDiff(decisionBuffer) < 1) {
                pitchFiltered = pitch_s;
                state = 3;
                logState();
                // Mean of the ten samples that passed the spread test, rounded: samples averaging
                // 60.2 give 60.
                decidedSpn = Math.round(Numpi.mean(decisionBuffer));
                Log.d(TAG, "decidedSpn = " + decidedSpn);
                if (listener != null) {
                    listener.onDecided(decidedSpn);
                }
            }
        }
    }

    private void whileDecided() {
        if (pitchNotNull()) {
            // Cents from the decided note, e.g. 59.8 against 60 gives -20. The ±50 clip applies
            // only to errorOutClipped.
            errorOut = (lastGoodPitch - decidedSpn) * 100;
            errorOutAbs = Math.abs(errorOut);
            if (errorOut < -50)
                errorOutClipped = -50;
            else if (errorOut > 50)
                errorOutClipped = 50;
            else
                errorOutClipped = errorOut;
        }
    }

    private void gotoWaitingState() {
        // Checked before state is reset, so completion is reported only when leaving the decided
        // state.
        if (listener != null) {
            if (state == 3) {
                listener.onSingingCompleted();
            }
        }
        state = 0;
        logState();
        decidedSpn = -1;
        errorOutAbs = -1;
        pitchFiltered = -1;
    }

    /**
     * Returns true on a voiced frame. On an unvoiced one it returns false, and if the last ten
     * samples sum to -10 it goes back to waiting.
     */
    private boolean pitchNotNull() {
        elapsed = System.currentTimeMillis() - clockStart;
        if (pitch_s == -1) {
            if (Numpi.sum(buffer.readLastNewSamples(STOP_OBSERVATION_WINDOW)) == -STOP_OBSERVATION_WINDOW) {
                gotoWaitingState();
            }
            return false;
        } else {
            return true;
        }
    }

    private void logState() {
        Log.d(TAG, "state = " + state);
    }
}
