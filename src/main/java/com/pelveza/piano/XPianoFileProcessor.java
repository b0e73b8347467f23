/*
 * Records, stores and replays a sequence of key events held as parallel arrays of key numbers and
 * millisecond times, capped at MAX_EVENT_NUM entries. Recording runs from createNew through addKey
 * calls to stopCreating. save writes the events as text lines of "time key", and load or
 * loadSample read that same format back from a file in FOLDER or from a raw resource. exportMIDI
 * passes the events to a MIDIWriter, and the getters expose the live arrays, of which only the
 * first getEventNum entries are meaningful.
 */
package com.pelveza.piano;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;

public class XPianoFileProcessor {
	static final int MAX_EVENT_NUM = 500;
	static final String FOLDER = Environment.getExternalStorageDirectory() + "/xPiano";
	static final String EXTENSION = ".xpiano.txt";
	
	String mFileName = null;
	/**
	 * Parallel arrays: entry i of mKeys and of mTimes together form one event, and mEventNums
	 * counts the filled entries.
	 */
	int[] mKeys = new int[MAX_EVENT_NUM];
	int[] mTimes = new int[MAX_EVENT_NUM];
	int mEventNums;
	/**
	 * Time of the last loaded event, set by load and loadSample; recording does not update it.
	 */
	int mLastEventTime;
	
	int mStartTime;
	boolean mCreating;
	
	MIDIWriter mMIDIWriter = new MIDIWriter();
	
	/**
	 * Resets only the count; old array contents and mLastEventTime stay in place until new keys
	 * overwrite them.
	 */
	public void createNew() {
		mCreating = true;
		mEventNums = 0;
	}
	
	public boolean addKey(int key) {
		boolean result = false;
		// Once 500 events are stored, further keys are dropped and false is returned.
		if (mCreating && mEventNums < MAX_EVENT_NUM) {
			mKeys[mEventNums] = key;
			// The first key sets the start 500 ms back, so the first event is stored at time 500
			// and later ones relative to it: a key pressed 1200 ms after the first gets 1700.
			if (mEventNums == 0) {
				mStartTime = (int)System.currentTimeMillis() - 500;
			}
			mTimes[mEventNums] = (int)System.currentTimeMillis() - mStartTime;
			mEventNums ++;
			result = true;
		}
		
		return result;
    }
	
	public void stopCreating() {
		mCreating = false;
	}
	
	/**
	 * Writes one line per event as the time, a space, then the key, which is the format load
	 * parses. With no events nothing is written and false is returned; any exception is logged,
	 * the writer closed and false returned.
	 */
	public boolean save(String path, String name) {
		FileWriter fw = null;
		try {
			if (mEventNums > 0) {
				fw = new FileWriter(new File(path + "/" + name + EXTENSION));
				
				String outS;
				
				for(int i = 0; i < mEventNums; i ++){
					outS = mTimes[i] + " " + mKeys[i] + "\n";
					fw.write(outS);
				}
				
				// releases all system resources from the streams
				fw.flush();
				fw.close();
			}
			else {
				return false;
			}
			
		} catch (Exception e) {
			Log.i("save error", e.toString());
			if (fw != null) {
				try {
					fw.close();
				} catch (Exception e2) {
				}
			}
			return false;
		}
		
		return true;
	}

	public boolean exportMIDI(String path, String name, int color) {
		if (mEventNums <= 0) return false;
		
		mMIDIWriter.start(path, name, false);
		mMIDIWriter.setNoteColor(color);
		for (int i = 0; i < mEventNums; i ++) {
			// Adds 36 to each stored key before passing it as the note, so key 0 becomes note 36.
			mMIDIWriter.addNote(mKeys[i] + 36, mTimes[i]);
		}
		return mMIDIWriter.stop();
	}
	
	public boolean load(String fileName) {
		// Reads from FOLDER rather than from a caller-given path as save does; the name is passed
		// without EXTENSION.
		File file = new File(FOLDER + "/" + fileName + EXTENSION);
		try (FileInputStream is = new FileInputStream(file)) {
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader input = new BufferedReader(isr);
			
			int count = 0;
			while (true) {
				String s = input.readLine();
				if (s == null) break;
				// Each line is split at its first space; a line with no space or with non-numeric
				// parts throws, and the catch then resets mEventNums to 0 and returns false.
				int pos = s.indexOf(' ');
				mTimes[count] = Integer.parseInt(s.substring(0, pos));
				mKeys[count] = Integer.parseInt(s.substring(pos + 1));
				
				count ++;
				// Reading stops after 500 lines and ignores the rest.
				if (count >= MAX_EVENT_NUM) break;
			}
			
			mFileName = fileName;
			mEventNums = count;
			// An empty file leaves count at 0, so this index throws and the load is reported as
			// failed.
			mLastEventTime = mTimes[count - 1];
			
		    input.close();		
		    isr.close();
		} catch (Exception e) {
			mEventNums = 0;
			Log.i("load error", e.toString());
			return false;
		}
		
		return true;
	}
	
	/**
	 * Parses exactly as load does; fileName is only stored as mFileName and plays no part in
	 * finding the data.
	 */
	public boolean loadSample(Context context, String fileName, int id) {
		// samples are raw resources addressed as an offset from the first one
		try (InputStream is = context.getResources().openRawResource(R.raw.xpiano_sample0 + id)) {
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader input = new BufferedReader(isr);
			
			int count = 0;
			while (true) {
				String s = input.readLine();
				if (s == null) break;
				int pos = s.indexOf(' ');
				mTimes[count] = Integer.parseInt(s.substring(0, pos));
				mKeys[count] = Integer.parseInt(s.substring(pos + 1));
				
				count ++;
				if (count >= MAX_EVENT_NUM) break;
			}
			
			mFileName = fileName;
			mEventNums = count;
			mLastEventTime = mTimes[count - 1];
			
		    input.close();		
		    isr.close();
		} catch (Exception e) {
			mEventNums = 0;
			Log.i("load error", e.toString());
			return false;
		}
		
		return true;
	}
	
	/**
	 * Deletes the file for the current mFileName and clears the loaded state whether or not
	 * deletion succeeds; the return value is only the delete result.
	 */
	public boolean deleteFile() {
		File f = new File(FOLDER + "/" + mFileName + EXTENSION);
		mEventNums = 0;
		mLastEventTime = 0;
		mFileName = null;
		return f.delete();
	}
	
	public String getFileName() {
		return mFileName;
	}
	
	public int getEventNum() {
		return mEventNums;
	}
	
	/**
	 * Returns the array itself, not a copy, so changes made by the caller alter this object's
	 * events.
	 */
	public int[] getKeys() {
		return mKeys;
	}
	
	public int[] getTimes() {
		return mTimes;
	}
	
	public int getLastEventTime() {
		return mLastEventTime;
	}
}
