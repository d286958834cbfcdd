package com.symebex.interfaces;

/**
 * Pipeline stage that takes several blocks of floats at once.
 */
public interface ReceiverOfFloatsMI
{
	float[] receives(float[]... in);

	void stop();

}	// ReceiverOfFloatsMI
