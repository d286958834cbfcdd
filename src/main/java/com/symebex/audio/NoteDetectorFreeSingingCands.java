/*
 * Snaps free singing to the nearest of a set of candidate notes given through syncToScore. Three
 * steady samples start detection. On each voiced frame after that, the decision is retried on the
 * mean of the buffered voiced samples. A change of nearest candidate reports its index and
 * restarts the pitch filter. The decided state scores a clipped cents error against the chosen
 * candidate, and two unvoiced frames summing to -2 return to waiting.
 */
package com.symebex.audio;

import com.symebex.utils.Numpi;

public class NoteDetectorFreeSingingCands extends NoteDetector {

    protected static final int NO_PITCH_OBSERVATION_WINDOW = 2;    // samples
    protected static final int DECISION_OBSERVATION_WINDOW = 1;    // samples
    private static int decidedNoteid;
    /**
     * Candidate semitone values. They must be set before the first decision, because
     * findClosestRef reads their length.
     */
    private static float[] refs;
    /**
     * Index into refs of the current decision, or -1 when there is none; it goes to the listener
     * and to slot 2.
     */
    private static int decidedNoteIx;

    public NoteDetectorFreeSingingCands() {
        // At least 3, because the waiting test reads three samples.
        bufferSize = Math.max(Math.max(NO_PITCH_OBSERVATION_WINDOW, DECISION_OBSERVATION_WINDOW), 3);
        getReady();
        decidedNoteid = -1;
        errorOutAbs = -1;
        pitchFiltered = -1;
        decidedNoteIx = -1;
    }

    @Override
    protected float[] process(float[] pitch_v) {
        // state: 0 waiting, 1 detecting, 2 detected, 3 note decided
        if (state != 2) {

            if (pitch_v[0] != -1) {
                pitch_s = Frequencies.toSemitone(pitch_v[0]);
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
                    if (Numpi.sum(buffer.readLastNewSamples(NO_PITCH_OBSERVATION_WINDOW)) == -NO_PITCH_OBSERVATION_WINDOW) {
                        gotoWaitingState();
                    }
                } else {
                    tryDecision();
                }
            } else if (state == 3) {
                elapsed = System.currentTimeMillis() - clockStart;
                if (pitch_s == -1) {
                    if (Numpi.sum(buffer.readLastNewSamples(NO_PITCH_OBSERVATION_WINDOW)) == -NO_PITCH_OBSERVATION_WINDOW) {
                        gotoWaitingState();
                    }
                } else {
                    // The decision runs first, so the error uses the possibly new note. This
                    // frame's lastGoodPitch was filtered before any reset.
                    tryDecision();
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
            // Slot 2 carries the candidate index here, not the raw frequency.
            outChannels[2] = (float) decidedNoteIx;
            outChannels[3] = (float) decidedNoteid;
            outChannels[5] = state;
            outChannels[4] = errorOutClipped;
            outChannels[7] = errorOutAbs;
        }
        return outChannels;
    }

    private void gotoWaitingState() {
        state = 0;
        if (listener != null) {
            listener.onSingingCompleted();
        }
        decidedNoteid = -1;
        decidedNoteIx = -1;
        errorOutAbs = -1;
        pitchFiltered = -1;
    }

    private void tryDecision() {
        if (Numpi.maxminDiff(buffer.readLastNewSamples(DECISION_OBSERVATION_WINDOW)) < 1) {
            state = 3;
            int current = findClosestRef();
            // Only a change of candidate notifies and restarts the filter, so a held note does not
            // repeat onDecided.
            if (current != decidedNoteid) {
                decidedNoteid = current;
                pitchFiltered = pitch_s;

                if (listener != null) {
                    listener.onDecided(decidedNoteIx);
                }
            }
        }
    }

    private int findClosestRef() {
        // Mean of the voiced samples only: a held-over -1 would pull it far below the pitch.
        float r = 0;
        int n = 0;
        for (float s : buffer.dump())
            if (s != -1) { r += s; n++; }
        // The current frame is voiced and already written, so n is at least one.
        r /= n;

        float[] distances = new float[refs.length];
        // Nearest candidate by absolute distance. Refs 57, 60 and 64 with a mean of 60.4 give
        // distances 3.4, 0.4 and 3.6, so index 1 and note 60.
        decidedNoteIx = Numpi.posmin(Numpi.abs(Numpi.sub(refs, r, distances), distances));

        return (int) refs[decidedNoteIx];
    }

    /**
     * Keeps the caller's array itself, so later changes to it are seen here.
     */
    public static void syncToScore(float[] cands) {
        refs = cands;
    }
}
