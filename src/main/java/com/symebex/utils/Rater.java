package com.symebex.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

/**
 * Asks for a rating once the app has been used on minActiveDays different days, then again
 * every everyNDays active days, until the user rates or refuses. An active day is a day the app
 * is started.
 */
public class Rater
{
	// prefs keys
	private static final String KEY_ACTIVE_DAYS	= "rater_activeDays";	// days the app was started
	private static final String KEY_LAST_DAY	= "rater_lastDay";		// the last of them, MyDate.oggiMilano()
	private static final String KEY_NEXT_PROMPT	= "rater_nextPrompt";	// active days at which to ask again
	private static final String KEY_DONE		= "rater_done";			// rated or refused for good
	
	private static SharedPreferences prefs;
	private static int minActiveDays;
	private static int everyNDays;
	private static String link;
	private static String msg;
	
	/**
	 * Called on every cold start: keeps the settings and counts today, if new, as an active day.
	 */
	public static void sets(SharedPreferences prefs, int minActiveDays, int everyNDays, String link, String msg)
	{
		Rater.prefs = prefs;
		Rater.minActiveDays = minActiveDays;
		Rater.everyNDays = everyNDays;
		Rater.link = link;
		Rater.msg = msg;
		
		String today = MyDate.oggiMilano();
		
		if (!today.equals(prefs.getString(KEY_LAST_DAY, ""))) {
			prefs.edit()
				.putInt(KEY_ACTIVE_DAYS, prefs.getInt(KEY_ACTIVE_DAYS, 0) + 1)
				.putString(KEY_LAST_DAY, today)
				.commit();
		}
		
	}	// sets()
	
	/**
	 * Shows the rate dialog and returns false when it is due; otherwise returns true, and the
	 * caller goes on with its own back handling.
	 */
	public static boolean onBackPressed(FragmentManager fm)
	{
		int activeDays = prefs.getInt(KEY_ACTIVE_DAYS, 0);
		
		if (prefs.getBoolean(KEY_DONE, false) || activeDays < prefs.getInt(KEY_NEXT_PROMPT, minActiveDays)) {
			return true;
		}
		
		// Asking postpones the next prompt, so Later (or closing the dialog) waits everyNDays.
		prefs.edit().putInt(KEY_NEXT_PROMPT, activeDays + everyNDays).commit();
		
		new RateDialog().show(fm, "");
		
		return false;
		
	}	// onBackPressed()
	
	private static void setDone()
	{
		prefs.edit().putBoolean(KEY_DONE, true).commit();
		
	}	// setDone()
	
	/**
	 * Rate opens the link and No refuses: both end the prompts. Later only closes the dialog.
	 */
	public static class RateDialog extends DialogFragment
	{
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			return new AlertDialog.Builder(getActivity())
				.setTitle("Rate this app")
				.setMessage(msg)
				.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setDone();
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
					}
				})
				.setNeutralButton("Later", null)
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setDone();
					}
				})
				.create();
			
		}	// onCreateDialog()
		
	}	// RateDialog
	
}	// Rater
