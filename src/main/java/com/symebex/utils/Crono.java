package com.symebex.utils;

import android.util.Log;

import java.util.HashMap;

/**
 * Stopwatch by label: tic starts it, toc logs the milliseconds since.
 */
public class Crono
{
	private static HashMap<String, Long> starts = new HashMap<String, Long>();
	
	public static void tic(String label)
	{
		starts.put(label, System.currentTimeMillis());
		
	}	// tic()
	
	public static void toc(String label)
	{
		Log.d("crono", label + ": " + (System.currentTimeMillis() - starts.get(label)) + " ms");
		
	}	// toc()
	
}	// Crono
