package com.symebex.utils;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 * Text and byte files. Internal files live at <files dir>/<folder>/<name> (or <files dir>/<name>),
 * external ones at the public directory dir, e.g. Music, under <folder>/<name>. Text is UTF-8.
 */
public class FileGateway
{
	private static final String UTF8 = "UTF-8";
	
	/**
	 * Creates the folder, not the file.
	 */
	public static File internalFileMakeFolder(Context ctx, String folder, String name)
	{
		File dir = new File(ctx.getFilesDir(), folder);
		dir.mkdirs();
		
		return new File(dir, name);
		
	}	// internalFileMakeFolder()
	
	public static File externalFileMakeFolder(String dir, String folder, String name)
	{
		File d = new File(Environment.getExternalStoragePublicDirectory(dir), folder);
		d.mkdirs();
		
		return new File(d, name);
		
	}	// externalFileMakeFolder()
	
	/**
	 * Null when the folder does not exist.
	 */
	public static String[] listInternalFiles(Context ctx, String folder)
	{
		return new File(ctx.getFilesDir(), folder).list();
		
	}	// listInternalFiles()
	
	public static String readInternalTextFile(Context ctx, String name) throws FileNotFoundException
	{
		InputStream in = ctx.openFileInput(name);
		
		try {
			return new String(readAll(in), UTF8);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		
	}	// readInternalTextFile()
	
	/**
	 * "" when the file cannot be read.
	 */
	public static String readInternalTextFile(Context ctx, String folder, String name)
	{
		try {
			return new String(readAll(new FileInputStream(internalFileMakeFolder(ctx, folder, name))), UTF8);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		
	}	// readInternalTextFile()
	
	public static void writeInternalTextFile(Context ctx, String name, String text) throws IOException
	{
		writeText(new FileOutputStream(new File(ctx.getFilesDir(), name)), text);
		
	}	// writeInternalTextFile()
	
	public static void writeInternalTextFile(Context ctx, String folder, String name, String text) throws FileNotFoundException
	{
		writeText(new FileOutputStream(internalFileMakeFolder(ctx, folder, name)), text);
		
	}	// writeInternalTextFile()
	
	public static void writeExternalTextFile(String dir, String folder, String name, String text) throws FileNotFoundException
	{
		writeText(new FileOutputStream(externalFileMakeFolder(dir, folder, name)), text);
		
	}	// writeExternalTextFile()
	
	public static void writeExternalByteFile(String dir, String folder, String name, byte[] data) throws IOException
	{
		FileOutputStream out = new FileOutputStream(externalFileMakeFolder(dir, folder, name));
		out.write(data);
		out.close();
		
	}	// writeExternalByteFile()
	
	public static byte[] readExternalByteFile(String dir, String folder, String name) throws IOException
	{
		return readAll(new FileInputStream(externalFileMakeFolder(dir, folder, name)));
		
	}	// readExternalByteFile()
	
	public static byte[] readRawByteFile(Context ctx, int resId) throws IOException
	{
		return readAll(ctx.getResources().openRawResource(resId));
		
	}	// readRawByteFile()
	
	/**
	 * Reads the stream to its end and closes it.
	 */
	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		
		while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
		in.close();
		
		return out.toByteArray();
		
	}	// readAll()
	
	/**
	 * PrintWriter keeps write errors to itself, so only opening the file can fail.
	 */
	private static void writeText(FileOutputStream out, String text)
	{
		PrintWriter w = new PrintWriter(new OutputStreamWriter(out, java.nio.charset.Charset.forName(UTF8)));
		w.print(text);
		w.close();
		
	}	// writeText()
	
}	// FileGateway
