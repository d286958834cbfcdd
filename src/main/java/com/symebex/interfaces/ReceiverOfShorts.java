package com.symebex.interfaces;

/**
 * Takes the raw 16-bit samples of each interval.
 */
public interface ReceiverOfShorts
{
	void receives(short[] in);

	void stop();

}	// ReceiverOfShorts
