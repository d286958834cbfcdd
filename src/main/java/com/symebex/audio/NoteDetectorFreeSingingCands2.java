/*
 * Snaps free singing to the nearest candidate note, with no detecting state: three steady samples
 * above 27.5 lead straight to the decided state. After that, each voiced frame picks the candidate
 * nearest the current pitch, not a mean. When the candidate changes, it notifies the listener and
 * restarts the filter, then scores a clipped cents error. Two unvoiced frames summing to -2 return
 * to waiting and report completion.
 */
package com.symebex.audio;

import com.symebex.utils.Numpi;

public class NoteDetectorFreeSingingCands2 extends NoteDetector {

    protected static final int N_PITCH_OBSERVATION_WINDOW = 2;    // samples
    protected static final int DECISION_OBSERVATION_WINDOW = 1;    // samples
    private static int decidedSpn;
    private static float[] refs;
    private static int decidedNoteIx;

    public NoteDetectorFreeSingingCands2() {
        bufferSize = Math.max(Math.max(N_PITCH_OBSERVATION_WINDOW, DECISION_OBSERVATION_WINDOW), 3);
        getReady();
        decidedSpn = -1;
        errorOutAbs = -1;
        pitchFiltered = -1;
        decidedNoteIx = -1;
        // At 0.1, a jump from 60 to 61 moves the filtered pitch to 60.1.
        FILTER_VELOCITY = 0.1f;
        FILTER_VELOCITY_COMP = 1 - FILTER_VELOCITY;
    }

    @Override
    protected float[] process(float[] pitch_v) {
        // state: 0 waiting, 2 detected, 3 note decided
        if (state != 2) {
            if (pitch_v[0] != -1) {
                pitch_s = MusicTypes.frequency_2_spn(pitch_v[0]);
                if (pitch_s > 27.5f) {
                    if (state == 3) {
                        pitchFiltered = FILTER_VELOCITY * pitch_s + FILTER_VELOCITY_COMP * pitchFiltered;
                        lastGoodPitch = pitchFiltered;
                    } else
                        lastGoodPitch = pitch_s;
                } else
                    pitch_s = -1;
            } else
                pitch_s = -1;

            buffer.write(pitch_s);

            if (state == 0) {
                whileWaiting();
            }
            // Computed on every frame, including while waiting, when it measures from the previous
            // start.
            elapsed = System.currentTimeMillis() - clockStart;
            // A frame that has just entered state 3 in whileWaiting is scored here too. decide
            // sees the same pitch again, so it does not notify twice.
            if (state == 3) {
                if (pitchNotNull()) {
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
            outChannels[0] = pitch_v[0];
            outChannels[1] = lastGoodPitch;
            outChannels[2] = (float) decidedNoteIx;
            outChannels[3] = (float) decidedSpn;
            outChannels[5] = state;
            outChannels[4] = errorOutClipped;
            outChannels[7] = errorOutAbs;
        }
        return outChannels;
    }

    private boolean pitchNotNull() {
        if (pitch_s == -1) {
            if (Numpi.sum(buffer.readLastNewSamples(N_PITCH_OBSERVATION_WINDOW)) == -N_PITCH_OBSERVATION_WINDOW) {
                gotoWaitingState();
            }
            return false;
        } else {
            // Re-decides on every voiced frame, before the caller computes the error.
            decide();
            return true;
        }
    }

    private void whileWaiting() {
        float[] stabilityBuffer = buffer.readLastNewSamples(3);
        float minB = Numpi.min(stabilityBuffer);
        float maxB = Numpi.max(stabilityBuffer);
        if (minB > 27.5f) {
            if (maxB - minB < 0.5f) {
                state = 3;
                // decide runs before onFirstPitchDetected, so the listener sees onDecided first,
                // and clockStart is set after both.
                decide();
                clockStart = System.currentTimeMillis();
                if (listener != null) {
                    listener.onFirstPitchDetected();
                }
            }
        }
    }

    private void gotoWaitingState() {
        state = 0;
        if (listener != null) {
            listener.onSingingCompleted();
        }
        decidedSpn = -1;
        decidedNoteIx = -1;
        errorOutAbs = -1;
        pitchFiltered = -1;
    }

    private void decide() {
        float[] d = new float[refs.length];
        decidedNoteIx = Numpi.posmin(Numpi.abs(Numpi.sub(refs, pitch_s, d), d));
        int current = (int) refs[decidedNoteIx];
        // decidedSpn is -1 after waiting, so the first decision notifies unless a candidate equals
        // -1.
        if (current != decidedSpn) {
            decidedSpn = current;
            pitchFiltered = pitch_s;
            if (listener != null) {
                listener.onDecided(decidedNoteIx);
            }
        }
    }

    /**
     * Static, so every instance snaps to the same candidates.
     */
    public static void syncToScore(float[] cands) {
        refs = cands;
    }
}
