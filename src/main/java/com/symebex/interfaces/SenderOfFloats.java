package com.symebex.interfaces;

/**
 * Stage that forwards its output to the next stages.
 */
public interface SenderOfFloats
{
	void sendsTo(ReceiverOfFloats... receivers);

	void sendsAlsoTo(ReceiverOfFloats... receivers);

}	// SenderOfFloats
