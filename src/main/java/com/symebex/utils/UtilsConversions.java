package com.symebex.utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Conversions between arrays and lists, and of 16-bit samples.
 */
public class UtilsConversions
{
	/**
	 * The list holds the same JSONObject references as the array.
	 */
	public static ArrayList<JSONObject> jarray_2_arraylist(JSONArray jarray)
	{
		ArrayList<JSONObject> out = new ArrayList<JSONObject>();
		
		for (int nn = 0; nn < jarray.length(); nn++) out.add(jarray.optJSONObject(nn));
		
		return out;
		
	}	// jarray_2_arraylist()
	
	public static JSONArray arraylist_2_jarray(ArrayList<JSONObject> list)
	{
		JSONArray out = new JSONArray();
		
		for (JSONObject jobj : list) out.put(jobj);
		
		return out;
		
	}	// arraylist_2_jarray()
	
	public static int[] ints2ints(ArrayList<Integer> list)
	{
		int[] out = new int[list.size()];
		
		for (int nn = 0; nn < out.length; nn++) out[nn] = list.get(nn);
		
		return out;
		
	}	// ints2ints()
	
	/**
	 * Full scale becomes [-1, 1): -32768 gives -1.
	 */
	public static float[] shorts2floats(short[] shorts)
	{
		float[] out = new float[shorts.length];
		
		for (int nn = 0; nn < shorts.length; nn++) out[nn] = shorts[nn] / 32768f;
		
		return out;
		
	}	// shorts2floats()
	
	/**
	 * 16-bit PCM order: low byte first.
	 */
	public static byte[] shorts2bytes(short[] shorts)
	{
		byte[] out = new byte[2 * shorts.length];
		
		for (int nn = 0; nn < shorts.length; nn++) {
			out[2*nn] = (byte) shorts[nn];
			out[2*nn + 1] = (byte) (shorts[nn] >> 8);
		}
		
		return out;
		
	}	// shorts2bytes()
	
}	// UtilsConversions
