package com.symebex.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MyDate
{
	/**
	 * Today in Milan's time zone, as yyyy-MM-dd.
	 */
	public static String oggiMilano()
	{
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("Europe/Rome"));
		
		return f.format(new Date());
		
	}	// oggiMilano()
	
}	// MyDate
