package com.symebex.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * The audio pipeline as an app wires it: Sampler -> PitchDetector2 -> a note detector -> a probe
 * that keeps the frames. Robolectric's AudioRecord reads a synthetic tone; the test sends the
 * driver's periodic notification, one per 100 ms interval. The audio package is instrumented, so
 * its System.currentTimeMillis() follows the looper's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.symebex.audio")
public class AudioTest {

	private static final int FS = 44100, BLOCK = 4410;	// 100 ms intervals

	private final List<String> events = new ArrayList<>();
	private final List<float[]> frames = new ArrayList<>();
	private Sampler sampler;

	private final NoteDetectorListener listener = new NoteDetectorListener() {
		@Override public void onFirstPitchDetected() { events.add("first"); }
		@Override public void onDecided(int note) { events.add("decided " + note); }
		@Override public void onSingingCompleted() { events.add("completed"); }
	};

	/** The recorder's input: a sine of hz for toneBlocks intervals, then silence. */
	private void source(double hz, int toneBlocks) {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			long t = 0;
			@Override
			public int readInShortArray(short[] a, int off, int n, boolean blocking) {
				for (int i=0; i<n; i++, t++)
					a[off + i] = t < (long) toneBlocks * BLOCK ? (short) (8000 * Math.sin(2 * Math.PI * hz * t / FS)) : 0;
				return n;
			}
		});
	}

	/** Builds and starts the pipeline up to the detector; its frames go to the probe. */
	private void startPipeline(ProcessorOfBlock detector) {
		sampler = new Sampler(MediaRecorder.AudioSource.MIC, FS, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 100);
		PitchDetector2 pitch = new PitchDetector2(BLOCK, FS, true);
		sampler.sendSamplesTo(pitch);
		pitch.sendsTo(detector);
		detector.sendsTo(new ProcessorOfBlock() {
			@Override
			protected float[] process(float[] frame) {
				frames.add(frame.clone());
				return frame;
			}
		});
		SamplerStatic.setSampler(sampler);
		sampler.start();
	}

	/** n periodic notifications, as the audio driver sends them, each followed by 100 ms. */
	private void intervals(int n) throws Exception {
		Field f = Sampler.class.getDeclaredField("audioRecorder");
		f.setAccessible(true);
		Method post = AudioRecord.class.getDeclaredMethod("postEventFromNative", Object.class, int.class, int.class, int.class, Object.class);
		post.setAccessible(true);
		for (int i=0; i<n; i++) {
			post.invoke(null, new WeakReference<>(f.get(sampler)), 3, 0, 0, null);	// NATIVE_EVENT_NEW_POS
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
	}

	private float[] last() { return frames.get(frames.size() - 1); }

	@Test
	public void freeSingingDetectorsDecideA4AndComplete() throws Exception {
		NoteDetectorFreeSingingCands.syncToScore(new float[]{67, 69, 71});
		NoteDetectorFreeSingingCands2.syncToScore(new float[]{67, 69, 71});
		String[] decided = {"decided 69", "decided 69", "decided 1", "decided 1"};
		for (int d=0; d<4; d++) {
			events.clear();
			frames.clear();
			// the state is shared: each constructor sets it up for its own windows
			NoteDetector detector = d == 0 ? new NoteDetectorFreeSinging() : d == 1 ? new NoteDetectorFreeSinging2()
					: d == 2 ? new NoteDetectorFreeSingingCands() : new NoteDetectorFreeSingingCands2();
			NoteDetector.setListener(listener);
			source(440, 25);
			startPipeline(detector);
			intervals(25);
			assertTrue(d + " " + events, events.contains("first") && events.contains(decided[d]));
			assertEquals(0, last()[4], 1);	// cents
			assertEquals(3, last()[5], 0);	// decided
			intervals(12);
			assertTrue(d + " " + events, events.contains("completed"));
			assertEquals(0, last()[5], 0);	// waiting again
		}
	}

	@Test
	public void candsDetectorKeepsItsNoteOverOneUnvoicedSample() {
		NoteDetectorFreeSingingCands.syncToScore(new float[]{67, 69, 71});
		NoteDetectorFreeSingingCands detector = new NoteDetectorFreeSingingCands();
		NoteDetector.setListener(listener);
		// A4 sung, one unvoiced block held over, then A4 again
		for (float hz : new float[]{440, 440, 440, -1, 440, 440}) detector.receives(new float[]{hz});
		assertEquals("[first, decided 1]", events.toString());
	}

	@Test
	public void noteDetector2FollowsTheSchedule() throws Exception {
		NoteDetector2 nd = new NoteDetector2();
		NoteDetector2.setListener(listener);
		NoteDetector2.setSchedule(new NotesSchedule(new int[]{69, 70}, new int[]{500, 500}));
		source(440, 100);
		startPipeline(nd);
		intervals(3);	// three stable pitches start the schedule
		assertEquals(1, NoteDetector2.state, 0);
		intervals(3);
		assertEquals(69, last()[3], 0);
		assertEquals(0, last()[4], 1);
		intervals(4);
		assertEquals(70, last()[3], 0);
		assertEquals(-50, last()[4], 0);	// a semitone flat, clipped
		intervals(4);
		assertEquals(2, NoteDetector2.state, 0);
		assertTrue(events.toString(), events.contains("completed"));
		// the schedule stopped the sampler: no more frames
		int n = frames.size();
		intervals(2);
		assertEquals(n, frames.size());
	}

	@Test
	public void refDetectorMeasuresCentsAgainstTheReference() throws Exception {
		NoteDetectorFreeSingingRef ref = new NoteDetectorFreeSingingRef();
		NoteDetectorFreeSingingRef.setRefSpn(69);
		NoteDetector.setListener(listener);
		source(440 * Math.pow(2, 0.3 / 12), 20);	// 30 cents sharp
		startPipeline(ref);
		intervals(20);
		assertEquals(4, last()[5], 0);	// intonating
		assertEquals(30, last()[8], 1);
		assertEquals(30, last()[4], 1);
		intervals(11);
		assertEquals(0, last()[5], 0);
		assertTrue(events.toString(), events.contains("completed"));
	}

	@Test
	public void reverbAddsConvolvedInput0IntoInput1() {
		// no FFT: input 0 passes as it is
		float[] out = new Reverb(null, null, 0, FS, 8).receives(new float[]{1, 2, 3, 4, 5, 6, 7, 8}, new float[8]);
		for (int i=0; i<8; i++) assertEquals(1 + i, out[i], 0);

		// kernel of one impulse: input 0 comes back unchanged, added to input 1
		Reverb reverb = new Reverb(new float[]{1}, new float[]{1}, 16, FS, 8);
		out = reverb.receives(new float[]{1, 2, 3, 4, 5, 6, 7, 8}, new float[]{10, 10, 10, 10, 10, 10, 10, 10});
		for (int i=0; i<8; i++) assertEquals(11 + i, out[i], 1e-4);

		// impulses at 5 (left) and 2 (right), longer than fftPoints/2: delayed across blocks and partitions
		reverb = new Reverb(new float[]{0, 0, 0, 0, 0, 1}, new float[]{0, 0, 1}, 8, FS, 6);
		Random r = new Random(7);
		float[] x = new float[60], y = new float[60];
		for (int i=0; i<60; i++) x[i] = r.nextFloat();
		for (int b=0; b<60; b+=6) {
			float[] o = reverb.receives(java.util.Arrays.copyOfRange(x, b, b + 6), new float[6]);
			System.arraycopy(o, 0, y, b, 6);
		}
		for (int i=0; i<60; i++) {
			int delay = i % 2 == 0 ? 10 : 4;	// interleaved
			assertEquals(i >= delay ? x[i - delay] : 0, y[i], 1e-4);
		}
	}

	@Test
	public void pitchDetectorRemovesOffsetAndRejectsNoiseAndHum() {
		PitchDetector2 pd = new PitchDetector2(BLOCK, FS, true);
		float[] b = new float[BLOCK];
		for (int i=0; i<BLOCK; i++) b[i] = 0.5f + 0.2f * (float) Math.sin(2 * Math.PI * 220 * i / FS);
		assertEquals(220, pd.receives(b)[0], 220 * 0.001);	// within 2 cents
		Random r = new Random(3);
		for (int i=0; i<BLOCK; i++) b[i] = 0.3f * (float) r.nextGaussian();
		assertEquals(-1, pd.receives(b)[0], 0);
		for (int i=0; i<BLOCK; i++) b[i] = 0.5f + 0.005f * (float) Math.sin(2 * Math.PI * 220 * i / FS);
		assertEquals(-1, pd.receives(b)[0], 0);	// under the silence level once the offset is gone
	}

}
