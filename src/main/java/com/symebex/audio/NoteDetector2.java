/*
 * Follows a sung pitch against a note schedule. Each process call turns a detected frequency into
 * a semitone value, smooths it with a filter whose speed follows the size of the jump, and
 * advances a state machine: waiting, detecting, then stopped. In the waiting state it looks for a
 * steady voiced window. In the detecting state it asks the schedule for the reference note at the
 * elapsed time and derives a clipped cents error, and it stops once the schedule returns -1.
 * Detection state, the buffer, schedule and listener are static, so all instances share them.
 */
package com.symebex.audio;

import android.util.Log;

import com.symebex.utils.CircularBuffer;
import com.symebex.utils.Numpi;

public class NoteDetector2 extends ProcessorOfBlock {

    /**
     * Slot indices into the array returned by process.
     */
    public static final int CHANNEL_PITCH_H = 0;
    public static final int CHANNEL_PITCH_S = 1;
    public static final int CHANNEL_REF_PITCH_H = 2;
    public static final int CHANNEL_REF_PITCH_S = 3;

    public static final int CHANNEL_ERROR_CLIPPED = 4;
    public static final int CHANNEL_STATE = 5;
    public static final int CHANNEL_EVENT = 6;
    public static final int CHANNEL_ABS_ERROR = 7;

    private static final String LOG_ID = "NoteDetector";

    protected final static int N_CHANNELS = 8;

    // state: 0 waiting, 1 detecting, 2 detected
    public static float state;
    public static float event;
    /**
     * Last filtered semitone value, -1 after getReady; process also uses it to set the filter
     * speed.
     */
    public static float lastGoodPitch;
    /**
     * Milliseconds since clockStart, refreshed on each detecting frame and handed to the schedule.
     */
    public static long elapsed;

    protected static float FILTER_VELOCITY = 0.05f; // variable
    protected static float FILTER_VELOCITY_COMP;    // 1 - FILTER_VELOCITY

    protected static CircularBuffer buffer;
    /**
     * The constructor sets this before calling getReady, so the rebuilt buffer holds
     * STABILITY_OBSERVATION_WINDOW samples.
     */
    protected static int bufferSize = 3;

    /**
     * Largest max-minus-min spread, in semitones, that the waiting window may show and still count
     * as steady.
     */
    protected static final float STABILITY_THRESHOLD = 0.5f;
    protected static final int STABILITY_OBSERVATION_WINDOW = 3;
    protected static long clockStart;

    private static NotesSchedule schedule;
    protected static NoteDetectorListener listener;
    private static Sampler sampler;

    public String nota_en;
    protected int refSpn;
    public float pitch_s;
    public float pitchFiltered;
    public float errorInst;
    public float errorOut;
    public float errorOutClipped;
    public float errorOutAbs;
    public float pitchFinal;

    /**
     * One array reused for every frame: callers get the same object back each time, and the next
     * process call overwrites it.
     */
    protected float[] outChannels;

    public NoteDetector2() {
        Log.d("Flow", "NoteDetector2()");

        outChannels = new float[N_CHANNELS];
        bufferSize = STABILITY_OBSERVATION_WINDOW;

        getReady();
    }

    /**
     * Returns the shared detection state to waiting and rebuilds the buffer from
     * Numpi.constants(-1, bufferSize); the filter complement follows whatever FILTER_VELOCITY
     * holds now.
     */
    public static void getReady() {
        state = 0;
        event = 0;
        elapsed = 0;
        buffer = new CircularBuffer(Numpi.constants(-1, bufferSize));
        lastGoodPitch = -1;
        FILTER_VELOCITY_COMP = 1 - FILTER_VELOCITY;
    }

    @Override
    protected float[] process(float[] pitch_v) {
        // After the schedule ends (state 2), frames are ignored and the last output comes back
        // unchanged.
        if (state != 2) {

            if (pitch_v[0] != -1) {
                pitch_s = MusicTypes.frequency_2_spn(pitch_v[0]);
                if (pitch_s > 27.5f) {
                    // Speed is half the jump from the last filtered value, capped at 1. A 0.4
                    // semitone jump gives 0.2, so the result is 0.2*pitch_s + 0.8*old. On the
                    // first voiced frame lastGoodPitch is -1, so 60 gives 30.5, capped to 1, and
                    // the filter takes the raw pitch.
                    FILTER_VELOCITY = Math.min(1f, 0.5f * Math.abs(pitch_s - lastGoodPitch));
                    FILTER_VELOCITY_COMP = 1 - FILTER_VELOCITY;
                    pitchFiltered = FILTER_VELOCITY * pitch_s + FILTER_VELOCITY_COMP * pitchFiltered;
                    lastGoodPitch = pitchFiltered;
                } else {
                    // Values at or below 27.5 count as no pitch and are stored as -1, which blocks
                    // the steadiness test.
                    pitch_s = -1;
                }
            } else {
                pitch_s = -1;
            }

            buffer.write(pitch_s);

            if (state == 0) {
                whileWaiting();
            }
            // Not else-if: a frame that has just moved to state 1 is scored in the same call.
            if (state == 1) {
                whileDetecting();
            }

            outChannels[CHANNEL_PITCH_H] = pitch_v[0];
            outChannels[CHANNEL_PITCH_S] = lastGoodPitch;
            outChannels[CHANNEL_REF_PITCH_H] = pitch_v[0];
            outChannels[CHANNEL_REF_PITCH_S] = (float) refSpn;
            outChannels[CHANNEL_STATE] = state;
            outChannels[CHANNEL_ERROR_CLIPPED] = errorOutClipped;
        }
        return outChannels;
    }

    private void whileWaiting() {
        // Steady means every sample is above 27.5 and the spread is under the threshold. For
        // example, 60.1, 60.3 and 60.4 spread 0.3 and start detection.
        float minB = Numpi.min(buffer.dump());
        float maxB = Numpi.max(buffer.dump());
        if (minB > 27.5f) {
            if (maxB - minB < STABILITY_THRESHOLD) {
                Log.d(LOG_ID, "minB=" + minB + ", maxB=" + maxB);
                state = 1;
                // Restarts the filter from the current pitch so that later frames do not blend in
                // values from before detection.
                pitchFiltered = pitch_s;

                clockStart = System.currentTimeMillis();
                if (listener != null) {
                    listener.onFirstPitchDetected();
                }
            }
        }
    }

    private void whileDetecting() {
        elapsed = System.currentTimeMillis() - clockStart;
        // The schedule maps elapsed time and sung pitch to a reference semitone; -1 ends the
        // singing. setSchedule must have run, since the call is unchecked.
        refSpn = schedule.syncPitchNew(elapsed, lastGoodPitch);
        if (refSpn == -1) {
            state = 2;
            if (listener != null) {
                // Stopping the sampler and the completion callback both need a listener; without
                // one, only the state becomes 2.
                SamplerStatic.stop();
                listener.onSingingCompleted();
            }
        } else if (NotesSchedule.instantError != -1) {
            // Cents against the reference, clipped to ±50: 60.3 against 60 gives 30, while 61
            // gives 100 and is clipped to 50.
            errorOut = (lastGoodPitch - refSpn) * 100;

            if (errorOut < -50)
                errorOutClipped = -50;
            else if (errorOut > 50)
                errorOutClipped = 50;
            else
                errorOutClipped = errorOut;
        }
    }


    /**
     * Blends instantError into errorOut at the current filter speed (speed 0.2, instant 40,
     * previous 10 gives 16), then clips to ±50.
     */
    protected void calcErrorOut(float instantError) {
        errorOut = FILTER_VELOCITY * instantError + FILTER_VELOCITY_COMP * errorOut;
        if (errorOut < -50)
            errorOutClipped = -50;
        else if (errorOut > 50)
            errorOutClipped = 50;
        else
            errorOutClipped = errorOut;
    }

    /**
     * Reads NotesSchedule.instantError, where -1 means none, scales it by 100 and smooths it like
     * calcErrorOut.
     */
    protected void calcErrorOut_o(float instantError) {
        if (NotesSchedule.instantError != -1) {
            errorInst = NotesSchedule.instantError * 100;
            errorOut = FILTER_VELOCITY * errorInst + FILTER_VELOCITY_COMP * errorOut;
            if (errorOut < -50)
                errorOutClipped = -50;
            else if (errorOut > 50)
                errorOutClipped = 50;
            else
                errorOutClipped = errorOut;
        }
    }

    /**
     * Static, so the listener set here serves every instance.
     */
    public static void setListener(NoteDetectorListener l) {
      listener = l;
    }

    public static void setSchedule(NotesSchedule s) {
        schedule = s;
    }
    public static void setSampler(Sampler s) {
        sampler = s;
    }
}
