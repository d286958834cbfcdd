package com.symebex.mms;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.symebex.beatmaker.R;
import com.symebex.music.RealNote;
import com.symebex.utils.FileGateway;
import com.symebex.utils.Scrambler;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared helpers of the song code: section types, song files, input dialogs and the MIDI writer.
 */
public class Statics
{
	public enum SectionType { UNKNOWN, VERSE }
	
	/**
	 * Inverse maps between a type and the string stored under "type" in a section.
	 */
	public static Map<SectionType, String> typeStr = new HashMap<SectionType, String>();
	public static Map<String, SectionType> typeEnum = new HashMap<String, SectionType>();
	
	static {
		String[] names = {"Unknown", "Verse"};
		for (SectionType type : SectionType.values()) {
			typeStr.put(type, names[type.ordinal()]);
			typeEnum.put(names[type.ordinal()], type);
		}
	}
	
	/**
	 * The meters whose grid of semiquavers FragmentDrums can draw.
	 */
	private static final String[] TIME_SIGS = {"2/4", "3/4", "4/4", "5/4", "6/8", "9/8", "12/8"};
	
	private static final int PPQN = 96;
	private static final int DRUMS_NOTE_ON = 0x99, DRUMS_NOTE_OFF = 0x89;	// channel 10
	
	/**
	 * Null when the song is missing or not valid JSON.
	 */
	public static JSONObject readSongAsJson(Context ctx, String title)
	{
		String txt = TextFileReader.readSong(ctx, title);
		if (txt == null) return null;
		
		try {
			return new JSONObject(txt);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
	}	// readSongAsJson()
	
	/**
	 * The answer goes to target, a DialogInputString.DialogInputStringClient.
	 */
	public static void requestInputString(Fragment target, String initial, String title)
	{
		Bundle b = new Bundle();
		b.putString(DialogInputString.ARG_TEXT, initial);
		b.putString(DialogInputString.ARG_TITLE, title);
		
		DialogInputString dlg = new DialogInputString();
		dlg.setArguments(b);
		dlg.setTargetFragment(target, 0);
		dlg.show(target.getFragmentManager(), "inputString");
		
	}	// requestInputString()
	
	/**
	 * The picked meter, e.g. "6/8", goes to target, a PickerClient, under the key "tag".
	 */
	public static void requestPickTimeSig(final Fragment target)
	{
		new AlertDialog.Builder(target.getActivity())
			.setTitle("Time Signature")
			.setItems(TIME_SIGS, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Bundle b = new Bundle();
					b.putString("tag", TIME_SIGS[which]);
					((PickerClient) target).onPicked(b, "timeSig");
				}
			})
			.show();
		
	}	// requestPickTimeSig()
	
	/**
	 * Makes the first song of the bundled backup the current song.
	 */
	public static void readSampleSong(Context ctx)
	{
		try {
			String txt = new String(Scrambler.descramble(FileGateway.readRawByteFile(ctx, R.raw.backup)), "UTF-8");
			JSONGateway.song = new JSONObject(txt).getJSONArray("songs").getJSONObject(0);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}	// readSampleSong()
	
	/**
	 * Standard MIDI File, format 0, 96 ticks per quarter, with the current song's tempo and meter.
	 * Every note is a drum hit on channel 10 at the drum track's volume.
	 */
	public static void writeToMidiFile(ArrayList<RealNote> reals, File file) throws IOException
	{
		// A beat lasts 60/met s: 4/4 gives 60e6/met us per quarter, 6/8 (a beat of 144 ticks) 40e6/met.
		int usPerQuarter = (int) (PPQN * 60000000L / (JSONGateway.get_song_metronomo() * JSONGateway.beatTicks()));
		int tnum = JSONGateway.get_tempo_num();
		int tden = JSONGateway.get_tempo_den();
		int vel = JSONGateway.get_trackinfo_volume(0);
		
		// {tick, status, key}; at the same tick note-offs (0x89) sort before note-ons (0x99)
		ArrayList<int[]> events = new ArrayList<int[]>();
		for (RealNote real : reals) {
			events.add(new int[]{real.start, DRUMS_NOTE_ON, real.note.spn});
			events.add(new int[]{real.start + real.note.ticks, DRUMS_NOTE_OFF, real.note.spn});
		}
		Collections.sort(events, new Comparator<int[]>() {
			@Override
			public int compare(int[] a, int[] b) {
				return a[0] != b[0] ? a[0] - b[0] : a[1] - b[1];
			}
		});
		
		ByteArrayOutputStream trk = new ByteArrayOutputStream();
		trk.write(new byte[]{0, (byte) 0xFF, 0x51, 3,
				(byte) (usPerQuarter >> 16), (byte) (usPerQuarter >> 8), (byte) usPerQuarter});
		trk.write(new byte[]{0, (byte) 0xFF, 0x58, 4,
				(byte) tnum, (byte) Integer.numberOfTrailingZeros(tden), 24, 8});
		
		int last = 0;
		for (int[] ev : events) {
			writeVarLen(trk, ev[0] - last);
			trk.write(ev[1]);
			trk.write(ev[2]);
			trk.write(ev[1] == DRUMS_NOTE_ON ? vel : 0);
			last = ev[0];
		}
		trk.write(new byte[]{0, (byte) 0xFF, 0x2F, 0});
		
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		out.writeBytes("MThd");
		out.writeInt(6);
		out.writeShort(0);	// format 0
		out.writeShort(1);	// one track
		out.writeShort(PPQN);
		out.writeBytes("MTrk");
		out.writeInt(trk.size());
		trk.writeTo(out);
		out.close();
		
	}	// writeToMidiFile()
	
	/**
	 * MIDI variable-length quantity: 7 bits a byte, most significant first, high bit on all but
	 * the last.
	 */
	private static void writeVarLen(ByteArrayOutputStream out, int value)
	{
		int buf = value & 0x7F;
		
		while ((value >>= 7) > 0) buf = (buf << 8) | 0x80 | (value & 0x7F);
		
		while (true) {
			out.write(buf & 0xFF);
			if ((buf & 0x80) == 0) break;
			buf >>= 8;
		}
		
	}	// writeVarLen()
	
}	// Statics
