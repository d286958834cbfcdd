package com.symebex.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Funcs
{
	/**
	 * Opens the store page of packageName. ctx is an Activity, so no new-task flag is needed.
	 */
	public static void gotoGooglePlay(String packageName, Context ctx)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		ctx.startActivity(intent);
		
	}	// gotoGooglePlay()
	
}	// Funcs
