package com.symebex.interfaces;

/**
 * Pipeline stage that takes a block of floats and returns what it makes of it.
 */
public interface ReceiverOfFloats
{
	float[] receives(float[] in);

	void stop();

}	// ReceiverOfFloats
