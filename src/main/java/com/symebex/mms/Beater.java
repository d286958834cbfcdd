package com.symebex.mms;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Beat clock on the UI thread. Each quaver is scheduled from the start time, so the clock does not
 * drift. Per bar: onBar(section bar) then onQuaver(0..quavers per bar - 1); after the last bar,
 * the play button is released and onLast() called.
 */
public class Beater {

	private static Handler handler;
	private static BeaterClient client;
	private static int sectionBarPos, nBars;
	private static int quaversPerBar, quaverCnt;	// quaverCnt counts from the first bar
	private static double quaverMs;
	private static long startTime;
	private static boolean beating;

	private static final Runnable tick = new Runnable() {
		@Override
		public void run() {
			int bar = quaverCnt / quaversPerBar;
			int quaver = quaverCnt % quaversPerBar;
			if (bar == nBars) {
				// the play button pops up at the end of the bars
				PlayBtn.fakeRelease();
				stop();
				client.onLast();
				return;
			}
			quaverCnt++;
			// posted first, so a client that stops the beater also cancels this
			handler.postAtTime(this, startTime + (long) (quaverCnt * quaverMs));
			if (quaver == 0)
				client.onBar(sectionBarPos + bar, 0);
			client.onQuaver(quaver, 0);
		}
	};

	/**
	 * The bars beaten are sectionBarPos .. sectionBarPos + nBars - 1 of the section.
	 */
	public static void checkInAndSetup2(BeaterClient c, int sectionPos, int sectionBarPos, int nBars)
	{
		client = c;
		Beater.sectionBarPos = sectionBarPos;
		Beater.nBars = nBars;

	}	// checkInAndSetup2()

	public static void start2()
	{
		handler = new Handler(Looper.getMainLooper());
		// The metronome counts beats per minute: in 4/4 a quaver is half of it, in 6/8 a third.
		quaverMs = 60000.0 / (JSONGateway.get_song_metronomo() * JSONGateway.quaversPerBeat());
		quaversPerBar = JSONGateway.cromePerBar();
		quaverCnt = 0;
		startTime = SystemClock.uptimeMillis();
		beating = true;
		tick.run();

	}	// start2()

	/**
	 * Whole-section form: beats from barPos to the end of the section, after onSection().
	 */
	public static void start(int sectionPos, int barPos)
	{
		sectionBarPos = barPos;
		nBars = JSONGateway.get_section_nBars(sectionPos) - barPos;
		client.onSection(sectionPos);
		start2();

	}	// start()

	/**
	 * Stops the music too: the drum editor stops only the beat when it is left.
	 */
	public static void stop()
	{
		if (handler != null)
			handler.removeCallbacks(tick);
		beating = false;
		Player.stop();

	}	// stop()

	public static boolean isBeating()
	{
		return beating;

	}	// isBeating()

}	// Beater
