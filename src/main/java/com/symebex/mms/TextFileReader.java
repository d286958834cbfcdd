package com.symebex.mms;

import android.content.Context;

import com.symebex.utils.FileGateway;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Scanner;

/**
 * Songs are the internal files songs/<title>.txt, holding the song's JSON.
 */
public class TextFileReader
{
	private static final String FOLDER = "songs";
	private static final String EXT = ".txt";
	private static final String NO_PRESETS = "{\"pres\":[]}";
	
	/**
	 * Null when there is no such song.
	 */
	public static String readSong(Context ctx, String title)
	{
		if (!songExists(ctx, title)) return null;
		
		return FileGateway.readInternalTextFile(ctx, FOLDER, title + EXT);
		
	}	// readSong()
	
	public static void writeSong(Context ctx, String title, String json) throws FileNotFoundException
	{
		FileGateway.writeInternalTextFile(ctx, FOLDER, title + EXT, json);
		
	}	// writeSong()
	
	/**
	 * File names, with ".txt", in alphabetical order; null when there is no song folder yet.
	 */
	public static String[] listAllSongs(Context ctx)
	{
		String[] names = FileGateway.listInternalFiles(ctx, FOLDER);
		if (names != null) Arrays.sort(names);
		
		return names;
		
	}	// listAllSongs()
	
	public static void deleteSong(Context ctx, String title)
	{
		songFile(ctx, title).delete();
		
	}	// deleteSong()
	
	/**
	 * Renames the file only; the title inside the JSON is the caller's.
	 */
	public static void renameSong(Context ctx, String from, String to)
	{
		songFile(ctx, from).renameTo(songFile(ctx, to));
		
	}	// renameSong()
	
	public static boolean songExists(Context ctx, String title)
	{
		return songFile(ctx, title).exists();
		
	}	// songExists()
	
	public static String readSavedBars(Context ctx)
	{
		return readAsset(ctx, "saved_bars.txt");
		
	}	// readSavedBars()
	
	public static String readSavedChords(Context ctx)
	{
		return readAsset(ctx, "saved_chords.txt");
		
	}	// readSavedChords()
	
	/**
	 * The bundled presets file of that name, or an empty preset list when the app has none.
	 */
	private static String readAsset(Context ctx, String name)
	{
		try {
			return new Scanner(ctx.getAssets().open(name), "UTF-8").useDelimiter("\\A").next();
		} catch (IOException e) {
			return NO_PRESETS;
		}
		
	}	// readAsset()
	
	private static File songFile(Context ctx, String title)
	{
		return FileGateway.internalFileMakeFolder(ctx, FOLDER, title + EXT);
		
	}	// songFile()
	
}	// TextFileReader
