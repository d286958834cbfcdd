package com.symebex.mms;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * Plays one file at a time and tells PlayBtn's client when it starts and ends.
 */
public class Player {

	private static MediaPlayer mp;

	/**
	 * Returns false when the file cannot be played.
	 */
	public static boolean play(Context ctx, Uri uri)
	{
		stop();
		// create() prepares the player, or returns null on failure
		mp = MediaPlayer.create(ctx, uri);
		if (mp == null) {
			// the play button pops up, as when playback completes
			PlayBtn.fakeRelease();
			return false;
		}

		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				PlayBtn.client.onCompletion(player);
				// the play button pops up, and the beat stops with the music
				PlayBtn.fakeRelease();
				Beater.stop();
			}
		});
		mp.start();
		PlayBtn.client.onPlayerStart();
		return true;

	}	// play()

	public static void stop()
	{
		if (mp != null) {
			mp.release();
			mp = null;
		}

	}	// stop()

}	// Player
