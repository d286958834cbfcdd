/*
 * Moves songs between the internal song folder and a single backup file. backupAllJson() collects
 * every parsable song file into a JSON object with a "songs" array and writes it scrambled to
 * external storage. importBackup() and importRawBackup() descramble that format, from the external
 * file or from a raw resource, and write each song back as its title plus ".txt". Each method
 * returns a two-element array: songs found first, songs handled successfully second, and errors
 * are only printed and reflected in those counts.
 */
package com.symebex.beatmaker;

import android.content.Context;

import com.symebex.utils.FileGateway;
import com.symebex.utils.Scrambler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backupper
{
	/*
	---------------------------
	SETTINGS
	---------------------------
	*/
	
	private static final boolean USE_SCRAMBLER = true;
	/*
	NOTICE
	If USE_SCRAMBLER == true -> backup and importBackup use a scrambler method for getting the bytes in the backup: in such case,
		all the methods has to use a scrambler
	*/

	static final String BU_DIRECTORY = Globals.BU_DIRECTORY;

	static final String BU_FOLDER = Globals.BU_FOLDER;
	static final String BU_FILE = Globals.BU_FILE;		// external backup file
	private static final String JS_SONGS = "songs";		// json array
	
	private static final String SRC_FOLDER = Globals.INT_FOLDER_SONGS;	// where to export
	
	
	/*
	---------------------------
	METHODS
	---------------------------
	*/
	
	static int[] backupAllJson(Context ctx)
	{
		//------------------ init
	
		JSONObject top = new JSONObject();
		// out[0] counts the files found and out[1] the songs parsed and written; for example, five
		// files with one unparsable give {5, 4} if the write succeeds.
		int[] out = {0, 0};	// as returned to caller
		
		String[] filenames = null;
		String txt;

		JSONArray songs = new JSONArray();
		JSONObject song = null;
		
		//------------------ produce the final JSON String
		
		filenames = FileGateway.listInternalFiles(ctx, SRC_FOLDER);
		
		// When the folder listing is null, {0, 0} is returned and nothing is written.
		if (filenames != null) {
		
			out[0] = filenames.length;
			
			for(String filename: filenames) {
				txt = FileGateway.readInternalTextFile(ctx, SRC_FOLDER, filename);
				
				try {
					song = new JSONObject(txt);
					songs.put(song);
					
					out[1] += 1;
					
				} catch (JSONException e) {
					// An unparsable file is skipped and counts only in out[0].
					e.printStackTrace();
				}
				
			}	// for
			
			try {
				top.put(JS_SONGS, songs);
			} catch (JSONException e) {
				e.printStackTrace();
				out[1] = 0;	// force to say that no songs could be backuped
			}
		
			//------------- write backup file

			try {
				// If the write fails, out[1] is set to 0 below, since nothing was backed up.
				FileGateway.writeExternalByteFile(BU_DIRECTORY, BU_FOLDER, BU_FILE, Scrambler.scramble(top.toString().getBytes()));
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				out[1] = 0;
				
			} catch (IOException e) {
				e.printStackTrace();
				out[1] = 0;
			}
		}
		
		//------------
		
		return out;
		
	}	// backupAllJson()
	
	public static int[] importRawBackup(Context ctx, int res)
	{
		byte[] bytes = new byte[0];
		
		try {
			// If reading fails, the empty array is passed on to importTxt().
			bytes = Scrambler.descramble(FileGateway.readRawByteFile(ctx, res));
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		String txt = null;
		try {
			txt = new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return importTxt(ctx, txt);
		
	}	// importRawBackup()
	
	public static int[] importTxt(Context ctx, String txt)
	{
		int[] out = {0, 0};	// as returned to caller
		
		//----------- parse songs into the JSONArray
		
		JSONArray songs;
		
		try {
			JSONObject top = new JSONObject(txt);
			songs = top.getJSONArray(JS_SONGS);
			
			out[0] = songs.length();
			
			//------------ write files

			JSONObject song;
			String filename;
			
			for(int nn = 0; nn < out[0]; ++nn)
			{
				song = songs.getJSONObject(nn);
				// The title becomes the filename, so two songs with the same title map to the same
				// file.
				filename = song.getString("title") + ".txt";
				
				// A title holding a path, such as "a/b", is skipped and counts only in out[0].
				if (!isPlainFilename(filename)) continue;
				
				try {
					FileGateway.writeInternalTextFile(ctx, SRC_FOLDER, filename, song.toString());
					out[1] += 1;
					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} 
				
			}	// for
		} catch (JSONException e) {
			// A JSONException, for example from a song without a title, ends the loop, and the
			// counts reached so far are returned.
			e.printStackTrace();
		}
		
		//-----------------
		
		return out;
		
	}	// importTxt()
	
	public static int[] importBackup(Context ctx)
	{
		//------------------ init
		
		int[] out = {0, 0};	// as returned to caller
		JSONObject top = null;
		
		JSONArray songs = null;
		JSONObject song;
		
		String filename;
		
		//----------- parse songs into the JSONArray
		
		try {
			// Any failure in reading, decoding or parsing lands in the catches below, and the
			// counts reached so far are returned.
			byte[] bytes = Scrambler.descramble(FileGateway.readExternalByteFile(BU_DIRECTORY, BU_FOLDER, BU_FILE));
			String txt = new String(bytes, "UTF-8");

			top = new JSONObject(txt);
			songs = top.getJSONArray(JS_SONGS);
			
			out[0] = songs.length();
			
			//------------ write files
			
			for(int nn = 0; nn < out[0]; ++nn)
			{
				song = songs.getJSONObject(nn);
				filename = song.getString("title") + ".txt";
				
				if (!isPlainFilename(filename)) continue;
				
				try {
					FileGateway.writeInternalTextFile(ctx, SRC_FOLDER, filename, song.toString());
					out[1] += 1;
					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} 
				
			}	// for
			
		} catch (JSONException e) {
			e.printStackTrace();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		//-----------------
		
		return out;
		
	}	// importBackup()	
	
	private static boolean isPlainFilename(String filename)
	{
		// Example: "a/b.txt" has the name "b.txt", so it is rejected, while "song.txt" passes.
		return new File(filename).getName().equals(filename);
		
	}	// isPlainFilename()

}	// Backupper
