/*
 * Records note events into an in-memory buffer and writes them out as a .mid file. start sets the
 * output path and the time base, then addNote and setNoteColor append events while recording. stop
 * writes fixed header bytes, a four-byte length, the buffered events and fixed trailer bytes, and
 * ends the recording. Each event begins with a delta from writeDeltaTime, measured from
 * mPreEventTime. Events are dropped once mDataSize reaches MAX_DATA_SIZE.
 */
package com.pelveza.piano;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class MIDIWriter {

	static final String LOGTAG = "MIDIWriter";
    static final int TPQN = 960;
    static final byte[] eot = {-1, 0x2F,0};
    private int mDataSize;
    static final int MAX_DATA_SIZE = 1000;
    private byte mNoteVelocity = 100;
    private String mFilePath;
    /**
     * Time of the last note, in the units callers pass to addNote; start sets it to wall-clock
     * milliseconds when realtime, otherwise 0.
     */
    long mPreEventTime;
    private boolean mWriting;
    /**
     * Sized above MAX_DATA_SIZE so an event begun just under the limit still fits: 1000 bytes plus
     * one event of up to 5 delta bytes and 3 data bytes.
     */
    byte[] mDataBody = new byte[1100];
    
    public MIDIWriter() {
        File xPiano = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/xPiano");
        xPiano.mkdir();
    }
    public boolean start(String folderpath, String filename, boolean realtime){
        // A second start while recording is refused, so the running recording keeps its buffer and
        // path.
        if(mWriting){
			return false;
		}
        try{
        	StringBuilder sb = new StringBuilder();
        	sb.append(folderpath);
            sb.append("/");
            sb.append(filename);
            sb.append(".mid");
            mFilePath = sb.toString();
        }catch(Exception e){
        	Log.e(LOGTAG +" start", e.toString());
            return false;
        }
        mWriting = true;
        mDataSize = 0;
        if(realtime){
            mPreEventTime = System.currentTimeMillis();
        } else{
        	mPreEventTime = 0;
        }
    	return true;
    }
    public boolean stop(){
    	if(!mWriting){
			return false;
		}
    	try(FileOutputStream out = new FileOutputStream(mFilePath)){
            byte[] fileBody_1 = {0x4d,0x54,0x68,0x64,0x00,0x00,0x00,0x06,0x00,0x00,0x00,0x01,0x03,(byte)0xc0,0x4d,0x54,0x72,0x6b};
            out.write(fileBody_1);
            
            // The length field counts the buffered events plus the five bytes of fileBody_2
            // written after them.
            int size = mDataSize+5;
            
            byte[] size_byte = new byte[4];
            // Big-endian split of size: 1005 gives 0, 0, 3, 237, since 1005 = 3*256 + 237.
            size_byte[0] = (byte)((((size/256)/256)/256)%256);
            size_byte[1] = (byte)(((size/256)/256)%256);
            size_byte[2] = (byte)((size/256)%256);
            size_byte[3] = (byte)(size%256);
            
            out.write(size_byte);
            
            out.write(mDataBody,0,mDataSize);
            
            byte[] fileBody_2 = {(byte)0x8f,0x00,(byte)0xff,(byte)0x2f,0x00};
            out.write(fileBody_2);
            out.flush();
        }catch (Exception e){
            Log.e(LOGTAG + " stop", e.toString());
            return false;
        }
        // Only a successful write ends the recording; after an exception mWriting stays true and
        // stop can be called again.
        mWriting = false;
        return true;
    }
    public void setNoteColor(int index){
    	// Writes a zero delta and leaves mPreEventTime alone, so the next addNote still measures
    	// from the previous note.
    	if(!mWriting || MAX_DATA_SIZE <= mDataSize) return;
    	try{
	    	mDataBody[mDataSize] = 0;
	        mDataSize++;
	        mDataBody[mDataSize] = (byte) 0xC0;
	        mDataSize++;
	        mDataBody[mDataSize] = (byte)index;
	        mDataSize++;
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    public void addNote(int noteNumber, int time) {
    	if(!mWriting || MAX_DATA_SIZE <= mDataSize) return;
        // The delta is taken from the previous note, or from the start value, and mPreEventTime
        // then moves to this note's time.
        writeDeltaTime((int)(time - mPreEventTime));
        mDataBody[mDataSize] = (byte) 0x90;
        mDataSize++;
        mDataBody[mDataSize] = (byte)noteNumber;
        mDataSize++;
        mDataBody[mDataSize] = mNoteVelocity;
        mDataSize++;
        mPreEventTime = time;
    }
    /**
     * Five groups of seven bits hold any int, so tmp_t never overflows; deltas under 2^28 ticks
     * (about 38 hours) take at most the four bytes MIDI allows.
     */
    public boolean writeDeltaTime(int milli_sec){
        byte[] tmp_t = new byte[5];
        // Scales milliseconds to ticks: 100 ms gives 192, which the loop splits into 64 (192 %
        // 128) and 1, written high group first as 0x81 then 0x40, with the 0x80 bit on every byte
        // but the last.
        int t = (int) (1.92 * milli_sec);
        int i = 0;
 
        // encode as a MIDI variable-length quantity
        while(t >= 0x80){
            tmp_t[i] = (byte)(t % 0x80);
            t = t/0x80;
            i++;
            if(i == 5){
                t = 0x7f;
                break;
            }
        }
        tmp_t[i] = (byte) t;

        for(; i>0; i--){
            mDataBody[mDataSize] =(byte)(tmp_t[i]+0x80);
            mDataSize++;
        }
        mDataBody[mDataSize] =tmp_t[0];
        mDataSize++;
        
        return true;
    }
}
