/*
 * Player calls it after a file starts playing, and again when it completes.
 */
package com.symebex.mms;

import android.media.MediaPlayer;

public interface MediaPlayerClient {
	void onPlayerStart();
	void onCompletion(MediaPlayer mp);
}
