package com.symebex.mms;

import android.os.Bundle;

/**
 * Receives the value picked in a picker dialog, under the key "tag" of the bundle.
 */
public interface PickerClient
{
	void onPicked(Bundle b, String tag);
	
}	// PickerClient
