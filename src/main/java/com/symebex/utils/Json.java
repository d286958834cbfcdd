package com.symebex.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers. Copies are made by re-parsing the text, so they share nothing with the original.
 */
public class Json
{
	/**
	 * null in gives null out.
	 */
	public static JSONObject deepCopy(JSONObject jobj)
	{
		if (jobj == null) return null;
		
		try {
			return new JSONObject(jobj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
	}	// deepCopy()
	
	public static JSONArray deepCopy(JSONArray jarray)
	{
		if (jarray == null) return null;
		
		try {
			return new JSONArray(jarray.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
	}	// deepCopy()
	
	/**
	 * Appends src's elements to dst, in order and in place.
	 */
	public static void addAll(JSONArray dst, JSONArray src)
	{
		for (int nn = 0; nn < src.length(); nn++) dst.put(src.opt(nn));
		
	}	// addAll()
	
}	// Json
