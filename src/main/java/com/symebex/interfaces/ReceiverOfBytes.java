package com.symebex.interfaces;

/**
 * Takes each interval as little-endian PCM bytes, e.g. to write a wav file.
 */
public interface ReceiverOfBytes
{
	void receives(byte[] in);

	void stop();

}	// ReceiverOfBytes
