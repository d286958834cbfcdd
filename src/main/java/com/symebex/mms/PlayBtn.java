package com.symebex.mms;

import com.symebex.buttons.ViewButton;

/**
 * The play button shown last, and the client that Player tells when playback starts and ends.
 */
public class PlayBtn {

	private static ViewButton btn;
	static MediaPlayerClient client;

	public static void checkIn(ViewButton btn, MediaPlayerClient client)
	{
		PlayBtn.btn = btn;
		PlayBtn.client = client;

	}	// checkIn()

	/**
	 * Nothing to do: the client prepares and starts playback itself.
	 */
	public static void onPress()
	{
	}	// onPress()

	/**
	 * Nothing to do: the caller stops the beater and the player.
	 */
	public static void onRelease()
	{
	}	// onRelease()

	/**
	 * Releases a latched button from code, as a tap would, so its client stops playing.
	 */
	public static void fakeRelease()
	{
		// no play button before the drum editor is opened
		if (btn != null && btn.isPressed())
			btn.fakePress(true);

	}	// fakeRelease()

	/**
	 * Nothing to undo: after a loss, playback starts again when Play is pressed.
	 */
	public static void onFocusGain()
	{
	}	// onFocusGain()

	public static void onFocusLose()
	{
		Beater.stop();

	}	// onFocusLose()

}	// PlayBtn
