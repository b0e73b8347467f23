/*
 * Draws and plays a scrollable on-screen piano of 29 white keys. That is four full octaves plus
 * one more C and its sharp, giving 50 keys numbered 0 to 49 by semitone. getTouchedKey turns a
 * touch point into a key number, which is played from a SoundPool whose 50 sample IDs setTone
 * fills on a background thread, and stored in mPreSound so onDraw can highlight it. updateSize
 * must run before drawing or touch handling, because it computes every key width and prebuilds the
 * black-key and mini-keyboard bitmaps; changeOneDisplayWhiteKeyNum redoes the width part when the
 * visible key count changes. Recording hands each played key to an XPianoFileProcessor, and the
 * inner PracticeModePanel replays such a file as falling indicators that sound each key when it
 * reaches a timing line.
 */
package com.pelveza.piano;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.text.TextPaint;
import android.view.View;
import android.widget.Toast;

/**
 * A View whose measured width is the whole 29-key keyboard rather than the display, with every
 * size field derived from the arguments of updateSize.
 */
class KeyboardOld extends View{
	/**
	 * releaseSoundPool leaves this null, so the touch methods check for null before playing;
	 * reinit and each tone load create a new pool.
	 */
	SoundPool mSoundPool;
	static final float VOLUME_STEP = 0.1f;
	KeyboardContainerOld	mContainer;
	/**
	 * Number of playable keys and of samples per tone; a touched key above 49 is clamped to 49.
	 */
	static final int SOUND_NUM = 50;

	/**
	 * Sample ID per key number, or -1 when nothing is loaded; setTone treats slot 0 being -1 as no
	 * tone loaded.
	 */
	int[] mSoundIDs;
 	private Context mContext;
 	
 	static final int TONE_NUM = 12;
 	/**
 	 * True from the start of a tone load until its thread finishes; setTone ignores requests while
 	 * it is set.
 	 */
 	private boolean mToneLoading;
 	/**
 	 * Last tone-loading thread, joined by releaseSoundPool before the pool is freed.
 	 */
 	private Thread mLoadThread;
 	static final String PREF_KEY_TONE = "PREF_KEY_TONE";
 	static final int TONE_ACOUSTIC_GRAND_PIANO = 0;
 	static final int TONE_HARPSICHORD = 1;
 	static final int TONE_MUSIC_BOX = 2;
 	static final int TONE_CHURCH_ORGAN = 3;
 	static final int TONE_SYNTHBASS = 4;
 	static final int TONE_VIOLIN = 5;
 	static final int TONE_ORCHESTRA_HIT = 6;
 	static final int TONE_FX_SOUND_TRACK = 7;
 	static final int TONE_FX_CRYSTAL = 8;
 	static final int TONE_BIRD_TWEET = 9;
 	static final int TONE_TELEPHONE_BELL = 10;
 	static final int TONE_GUNSHOT = 11;
	
 	
 	/**
 	 * White keys on the whole keyboard: 4 octaves of 7 plus the top C, key 48.
 	 */
 	static final int WHITE_KEY_NUM = 29;
 	/**
 	 * How many white keys fit across the display; static, so every instance shares it, and it is
 	 * set from preferences.
 	 */
 	static int ONE_DISPLAY_WHITE_KEY_NUM = 12; 
	/**
	 * Visible width; the white key width is this divided by ONE_DISPLAY_WHITE_KEY_NUM.
	 */
	int mDisplayWidth;
	int mWidth;	// actual width
	int mHeight;
	float mScrollBarHeight;
	float mWhiteKeyWidth;
	float mBlackKeyWidth;
	float mBlackKeyWidthHalf;
	/**
	 * Part of a black key's width left of the boundary between its two white keys (0.6 of its
	 * width); the other 0.4 lies right of it.
	 */
	float mBlackKeyLeftFromCenter;
	float mBlackKeyRightFromCenter;
	/**
	 * Extra width on each side of a black key that still counts as touching it.
	 */
	float mBlackKeyTouchMargin;
	float mBlackKeyHeight;
	/**
	 * Touches at or below this y, which includes the scroll strip height, only hit white keys.
	 */
	float mBlackKeyTouchRegionY;
	float mOneOctaveWidth;
	/**
	 * Playback rate passed to every SoundPool.play call, taken from the transpose preference.
	 */
	float mPitch;
	Paint mPaintBlackKey;
	Paint mPaintSeparator;
	NinePatchDrawable mBlackKeyDrawable;
	GradientDrawable mDrawableWhiteKeyPressed;
	GradientDrawable mDrawableBlackKeyPressed;
	float mMiniWhiteKeyWidth;
	float mMiniBlackKeyWidthHalf;
	float mMiniBlackKeyHeight;
	Bitmap mBmpBlackKey;
	Bitmap mBmpMiniFullKeyboard;
	/**
	 * Key last played, or -1; drives the pressed highlight and keeps a sliding finger from
	 * replaying the same key.
	 */
	int mPreSound = -1;
	/**
	 * Stream ID returned by the last play, used to stop that stream when note values are not
	 * fixed.
	 */
	int mCurrentSound = -1;
	
	///////  recording function
	XPianoFileProcessor	mXPianoFileProcessor;
	/**
	 * While true every played key is also passed to mXPianoFileProcessor.addKey.
	 */
	boolean	mRecording;
	
	//////   practice function
	boolean	mPracticeMode;
	PracticeModePanel	mPracticeModePanel;

	private boolean mDisplayLetters;
	/**
	 * Picks the sample set for tones that have two, and when false lets a new key or
	 * stopCurrentSound cut the previous stream.
	 */
	boolean	mFixNoteValue;
	static String PREF_KEY_FIX_NOTE_VALUE;
	static String PREF_KEY_DISPLAY_LETTERS;
	static String	PREF_KEY_WHITE_KEY_NUM;
	private String[] mNoteLetters;
	private TextPaint mLetterPaint;
	int	mTone;
	static String	mPrefKeyNoteEntries[];
	static String PREF_KEY_TRANSPOSE;

	public KeyboardOld(Context context, KeyboardContainerOld container)	{
		super(context);
	    
		init(context, container);
	}
	
	void init(Context context, KeyboardContainerOld container)	{

		// These static keys are null until an instance runs init, and loadPreferences reads
		// through them, so init must come first.
		PREF_KEY_FIX_NOTE_VALUE
				 = getResources().getString(R.string.setting_key_fix_note_value);
		PREF_KEY_DISPLAY_LETTERS
				= getResources().getString(R.string.setting_key_display_note_letters);
		PREF_KEY_WHITE_KEY_NUM
		= getResources().getString(R.string.setting_key_white_key_num);
		PREF_KEY_TRANSPOSE
				= getResources().getString(R.string.setting_key_transpose);
		
		// Resets the shared visible key count to 10 until loadPreferences reads the saved value.
		ONE_DISPLAY_WHITE_KEY_NUM = 10;
		mContainer = container;
	    mContext = context;

	    // All sample slots start unloaded, so the first setTone skips the unload step.
	    mSoundIDs = new int[SOUND_NUM];
	    for (int i = 0; i < SOUND_NUM; i++)
	    	mSoundIDs[i] = -1;
		// Up to 4 streams play at once on the music stream.
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		
	    // -1 matches no tone constant, so nothing counts as loaded yet.
	    mTone = -1;
	    // The nine-patch is rendered into mBmpBlackKey once a size is known, not drawn per key.
	    mBlackKeyDrawable 
		= (NinePatchDrawable) context.getResources().getDrawable(R.drawable.blackkey);
	    mPaintBlackKey = new Paint();	    
	    mPaintBlackKey.setARGB(255, 32, 32, 32);
	    mPaintSeparator = new Paint();

	    mPaintSeparator.setARGB(255, 0, 0, 0);
	    mDrawableWhiteKeyPressed 
		= (GradientDrawable)mContext.getResources().getDrawable(R.drawable.white_key_pressed);
	    mDrawableBlackKeyPressed 
 			= (GradientDrawable)mContext.getResources().getDrawable(R.drawable.black_key_pressed);
	    
	    // onDraw indexes this with i % 7, so it needs at least 7 entries.
	    mNoteLetters = mContext.getResources().getStringArray(R.array.note_letters);
	    mLetterPaint = new TextPaint();
	    mLetterPaint.setColor(Color.DKGRAY);
	    mLetterPaint.setDither(true);
	    mLetterPaint.setAntiAlias(true);
	    mLetterPaint.setTextAlign(Align.CENTER);
	    
	}
	
	/**
	 * Restores a pool after releaseSoundPool and forces a reload: resetting mTone to -1 keeps
	 * setTone from treating the saved tone as already loaded.
	 */
	public void reinit()	{
		if (mSoundPool == null)	{
			mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
			for (int i = 0; i < SOUND_NUM; i++)
				mSoundIDs[i] = -1;
		}
		mTone = -1;
		loadPreferences();
	}
	
	public void releaseSoundPool()	{
		// A tone load still running uses the pool until it ends, so it is waited for.
		try	{
			if (mLoadThread != null)	mLoadThread.join();
		}	catch (InterruptedException e){}
		if (mSoundPool != null)	{
			mSoundPool.release();
			mSoundPool = null;
			for (int i = 0; i < SOUND_NUM; i++)
				mSoundIDs[i] = -1;
		}
			
	}
	
	/**
	 * Reads transpose, note-value, letter and visible-key settings, then starts loading the saved
	 * tone, grand piano by default.
	 */
	public void loadPreferences()	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		int t = pref.getInt(PREF_KEY_TRANSPOSE, 0);
	    mPitch = TransposePreference.getPitch(t);
		mFixNoteValue = pref.getBoolean(PREF_KEY_FIX_NOTE_VALUE, true);
		mDisplayLetters = pref.getBoolean(PREF_KEY_DISPLAY_LETTERS, false);
		int wn = pref.getInt(PREF_KEY_WHITE_KEY_NUM, 10);
		// mHeight is set only by updateSize, so a positive value means the key sizes already exist
		// and must be recomputed now; before that the count is just stored for updateSize to use.
		if (mHeight > 0)
			changeOneDisplayWhiteKeyNum(wn);
		else	
			ONE_DISPLAY_WHITE_KEY_NUM = wn;	
		// setTone returns without loading if a load is running or the same tone is already loaded.
		setTone(	pref.getInt(PREF_KEY_TONE, TONE_ACOUSTIC_GRAND_PIANO) );
	}

	/**
	 * Only the tone is written here; commit writes it synchronously.
	 */
	public void savePreferences()	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		Editor editor = pref.edit();
		editor.putInt(PREF_KEY_TONE, mTone);
		editor.commit();
	}

	
	/**
	 * Draws the keys below the scroll strip one octave at a time, shifting the canvas right by an
	 * octave after each, then the top C and C sharp (keys 48 and 49) in octave 3's frame at white
	 * slots 7 and 8.
	 */
	@Override
	protected  void onDraw(Canvas canvas)	{
		
		canvas.save();
		canvas.translate(0.0f, mScrollBarHeight);
		
		drawOneOctave(canvas, 0);	
		canvas.translate(mOneOctaveWidth, 0.0f);	
		
		drawOneOctave(canvas, 1);	
		canvas.translate(mOneOctaveWidth, 0.0f);	
		
		drawOneOctave(canvas, 2);	
		canvas.translate(mOneOctaveWidth, 0.0f);	
		 
		// Key 48 is the 29th white key, slot 7 in octave 3's frame; its highlight goes first so
		// octave 3's separator lines are drawn over its edges.
		if (mPreSound == 48)	{
			mDrawableWhiteKeyPressed.setBounds(
					(int)(mWhiteKeyWidth*7), 0, (int)(mWhiteKeyWidth*8), mHeight);
		mDrawableWhiteKeyPressed.draw(canvas);
		}

		drawOneOctave(canvas, 3);	
		
		// b
		canvas.drawBitmap(mBmpBlackKey,
				(int)((mWhiteKeyWidth*8) - mBlackKeyLeftFromCenter), 
				 0,		null);			
		
		// Key 49's black key sits on the right edge of key 48, 29 white widths from the keyboard
		// start.
		if (mPreSound == 49)	{
			mDrawableBlackKeyPressed.setBounds(
					(int)((mWhiteKeyWidth*8) -mBlackKeyLeftFromCenter), 
					0, 	
					(int)((mWhiteKeyWidth*8) + mBlackKeyRightFromCenter), 
					(int)mBlackKeyHeight);
			mDrawableBlackKeyPressed.draw(canvas);
		}
		
		canvas.restore();
		
		// Letters are drawn after restore, so the baseline mHeight - mHeight/10 is measured from
		// the view top, not from below the scroll strip.
		if (mDisplayLetters)	{
			canvas.save();
			canvas.translate(0, mHeight - mHeight/10);
			for (int i = 0; i < WHITE_KEY_NUM + 1; i++)	{
				canvas.drawText(mNoteLetters[i%7], i*mWhiteKeyWidth + mWhiteKeyWidth/2, 0, mLetterPaint);
			}
			canvas.restore();
		}
		
		// The practice panel is drawn last so it covers the upper part of the keys.
		if (mPracticeMode)	{
			mPracticeModePanel.draw(canvas);
		}
		
	}
	
	
	/**
	 * Draws one octave in its own frame: a pressed white key first, then separator lines and the
	 * five black key bitmaps over it, then a pressed black key on top. The pressed branch runs
	 * when mPreSound falls in this octave. With no key played, -1/12 is 0 in Java, so octave 0
	 * takes it, but -1 % 12 is -1 and matches no case, so nothing is highlighted.
	 */
	void drawOneOctave(Canvas canvas, int octave)	{
			if (mPreSound/12 == octave)	{
			// draw white keys
			switch (mPreSound%12)	{
			// White semitones 0, 2, 4, 5, 7, 9 and 11 map to white slots 0 to 6.
			case 0:
				mDrawableWhiteKeyPressed.setBounds(0, 0, (int)mWhiteKeyWidth, mHeight);
				mDrawableWhiteKeyPressed.draw(canvas);
				break;
			case 2:
				mDrawableWhiteKeyPressed.setBounds(
						(int)(mWhiteKeyWidth*1), 0, (int)(mWhiteKeyWidth*2), mHeight);
				mDrawableWhiteKeyPressed.draw(canvas);
				break;
			case 4:
				mDrawableWhiteKeyPressed.setBounds((int)(mWhiteKeyWidth*2), 0, 
						(int)(mWhiteKeyWidth*3), mHeight);
				mDrawableWhiteKeyPressed.draw(canvas);
				break;
			case 5:
				mDrawableWhiteKeyPressed.setBounds(
						(int)(mWhiteKeyWidth*3), 0, (int)(mWhiteKeyWidth*4), mHeight);
				mDrawableWhiteKeyPressed.draw(canvas);
				break;
			case 7:
				mDrawableWhiteKeyPressed.setBounds(
						(int)(mWhiteKeyWidth*4), 0, (int)(mWhiteKeyWidth*5), mHeight);
				mDrawableWhiteKeyPressed.draw(canvas);
				break;
			case 9:
				mDrawableWhiteKeyPressed.setBounds(
						(int)(mWhiteKeyWidth*5), 0, (int)(mWhiteKeyWidth*6), mHeight);
				mDrawableWhiteKeyPressed.draw(canvas);
				break;
			case 11:
				mDrawableWhiteKeyPressed.setBounds(
						(int)(mWhiteKeyWidth*6), 0, (int)(mWhiteKeyWidth*7), mHeight);
				mDrawableWhiteKeyPressed.draw(canvas);
				break;
			}
			
			for (int j = 0; j < 8; j++)	{
				canvas.drawLine(mWhiteKeyWidth*j, 0, mWhiteKeyWidth*j, mHeight, mPaintSeparator); 
			}
			
			// b
			canvas.drawBitmap(mBmpBlackKey,
					(1*mWhiteKeyWidth) - mBlackKeyLeftFromCenter, 
					 0,		null);			
			
			// b
			canvas.drawBitmap(mBmpBlackKey,
					(2*mWhiteKeyWidth) - mBlackKeyLeftFromCenter, 
					 0,		null);			
			
			// b
			canvas.drawBitmap(mBmpBlackKey,
					(4*mWhiteKeyWidth) - mBlackKeyLeftFromCenter, 
					 0,		null);			
			
			// b
			canvas.drawBitmap(mBmpBlackKey,
					(5*mWhiteKeyWidth) -	mBlackKeyLeftFromCenter, 
					 0,		null);			
			
			// b
			canvas.drawBitmap(mBmpBlackKey,
					(6*mWhiteKeyWidth) -	mBlackKeyLeftFromCenter, 
					 0,		null);			
			
			// Black semitones 1, 3, 6, 8 and 10 sit on the boundaries at slots 1, 2, 4, 5 and 6;
			// the highlight spans the same area as the bitmap, from boundary minus
			// mBlackKeyLeftFromCenter to boundary plus mBlackKeyRightFromCenter.
			switch (mPreSound%12)	{
			case 1:
				mDrawableBlackKeyPressed.setBounds(
						(int)((1*mWhiteKeyWidth) -	mBlackKeyLeftFromCenter), 
						0, 					
						(int)((1*mWhiteKeyWidth) + mBlackKeyRightFromCenter), 
						(int)mBlackKeyHeight);
				mDrawableBlackKeyPressed.draw(canvas);
				break;
			case 3:
				mDrawableBlackKeyPressed.setBounds(
						(int)((2*mWhiteKeyWidth) - mBlackKeyLeftFromCenter), 0,	
						(int)((2*mWhiteKeyWidth) + mBlackKeyRightFromCenter), 
						(int)mBlackKeyHeight);
				mDrawableBlackKeyPressed.draw(canvas);
				break;
			case 6:
				mDrawableBlackKeyPressed.setBounds(
						(int)((4*mWhiteKeyWidth) - mBlackKeyLeftFromCenter), 0, 
						(int)((4*mWhiteKeyWidth) + mBlackKeyRightFromCenter), 
						(int)mBlackKeyHeight);
				mDrawableBlackKeyPressed.draw(canvas);
				break;
			case 8:
				mDrawableBlackKeyPressed.setBounds(
						(int)((5*mWhiteKeyWidth) - mBlackKeyLeftFromCenter), 0,	
						(int)((5*mWhiteKeyWidth) + mBlackKeyRightFromCenter), 
						(int)mBlackKeyHeight);
				mDrawableBlackKeyPressed.draw(canvas);
				break;
			case 10:
				mDrawableBlackKeyPressed.setBounds(
						(int)((6*mWhiteKeyWidth) - mBlackKeyLeftFromCenter), 0, 
						(int)((6*mWhiteKeyWidth) + mBlackKeyRightFromCenter), 
						(int)mBlackKeyHeight);
				mDrawableBlackKeyPressed.draw(canvas);
				break;
			}
		}	else	{
			for (int j = 0; j < 9; j++)	{
				canvas.drawLine(mWhiteKeyWidth*j, 0, mWhiteKeyWidth*j, mHeight, mPaintSeparator); 
			}
			
			// b
			canvas.drawBitmap(mBmpBlackKey,
					(1*mWhiteKeyWidth) - mBlackKeyLeftFromCenter, 
					 0,		null);			
			
			// b
			canvas.drawBitmap(mBmpBlackKey,
					(2*mWhiteKeyWidth) - mBlackKeyLeftFromCenter, 
					 0,		null);			
			// b
			canvas.drawBitmap(mBmpBlackKey,
					(4*mWhiteKeyWidth) - mBlackKeyLeftFromCenter, 
					 0,		null);			
			// b
			canvas.drawBitmap(mBmpBlackKey,
					(5*mWhiteKeyWidth) -	mBlackKeyLeftFromCenter, 
					 0,		null);			
			// b
			canvas.drawBitmap(mBmpBlackKey,
					(6*mWhiteKeyWidth) -	mBlackKeyLeftFromCenter, 
					 0,		null);			
		}

		super.onDraw(canvas);
		
	}
	
	
	/**
	 * The mini keyboard bitmap is built by updateSize; this only copies it to the view origin.
	 */
	void drawFullKeyboard(Canvas canvas)	{
		canvas.drawBitmap(mBmpMiniFullKeyboard, 0, 0, null);
	}
	
	/**
	 * Plays the key under a touch-down point; a point on no key (k of -1) does nothing, and the
	 * key is recorded before it sounds.
	 */
	void playTouchedKey(int x, int y)	{
	    if (mSoundPool != null)	{
			int k = getTouchedKey(x, y);
			// A touch past octave 3 can yield 48 to 59; everything from 49 up plays key 49.
			if (k >= SOUND_NUM)	k = SOUND_NUM -1;
			if (k >= 0)	{
				if (mRecording)	{
					mXPianoFileProcessor.addKey(k);	
				}
				mCurrentSound = 
					mSoundPool.play(
						mSoundIDs[k], 1.0f, 1.0f, 1, 0, mPitch);
				mPreSound = k;
			}
	    }
	}
	
	/**
	 * For finger movement: a sound starts only when the finger reaches a key other than mPreSound,
	 * so sliding within one key does not retrigger it.
	 */
	void playTouchedKeyWithMove(int x, int y)	{
	    if (mSoundPool != null)	{
		    int k = getTouchedKey(x, y);
			if (k >= SOUND_NUM)	k = SOUND_NUM -1;
		    if (k >= 0 && k != mPreSound)	{
		    	// With fixed note values the old key keeps ringing; otherwise its stream is
		    	// stopped before the new key sounds.
		    	if (!mFixNoteValue && mPreSound >= 0)	
		    		mSoundPool.stop(mCurrentSound);
		    	if (mRecording)	{
		    		mXPianoFileProcessor.addKey(k);	
		    	}
		    	mCurrentSound = 
		    		mSoundPool.play(mSoundIDs[k], 1.0f, 1.0f, 1, 0, mPitch);
		    	mPreSound = k;
		    }
	    }
	}
	
	/**
	 * Ends the last stream unless note values are fixed, in which case the sample plays out.
	 */
	void stopCurrentSound()	{
	    if (!mFixNoteValue && mPreSound >= 0 && mSoundPool != null)	{
	    	mSoundPool.stop(mCurrentSound);
		}
	}
	
	/**
	 * Maps a point to a key number: whole octaves of 12 from x over the octave width, plus a
	 * semitone found from the x remainder. Below mBlackKeyTouchRegionY only white keys count.
	 * Above it, a white slot's edges near a black key, widened by the margin, give that black key.
	 * With 100 px white keys (black 62.5, left 37.5, right 25, margin 12.5), x 750 gives octave 1
	 * and offset 50: high up 50 >= 100 - 37.5 - 12.5, so k is 13; low down k is 12.
	 */
	int getTouchedKey(int x, int y)	{
		int k = (int)(x/mOneOctaveWidth)*12;	
		// The float remainder is truncated, so offsets are whole pixels.
		int offset = (int)(x%mOneOctaveWidth);
		
		if (y >= mBlackKeyTouchRegionY)	{
			if (offset < mWhiteKeyWidth)	{
				k += 0;
			}
			else if (offset < mWhiteKeyWidth*2)	{
				k += 2;
			}
			else if (offset < mWhiteKeyWidth*3)	{
				k += 4;
			}
			else if (offset < mWhiteKeyWidth*4)	{
				k += 5;
			}
			else if (offset < mWhiteKeyWidth*5)	{
				k += 7;
			}
			else if (offset < mWhiteKeyWidth*6)	{
				k += 9;
			}
			else if (offset < mWhiteKeyWidth*7)	{
				k += 11;
			}
			else	{
				// -1 means no key, and the play methods then do nothing.
				k = -1;
			}
		}
		else	{		

		// Slot 0 (C) has a black key only on its right, so only its right edge is tested.
		if (offset < mWhiteKeyWidth)	{ // around 0 - c
			if (offset >= mWhiteKeyWidth - mBlackKeyLeftFromCenter - mBlackKeyTouchMargin)	{ // c
				k += 1;
			}
			else	{
				k += 0;
			}
		}
		else if (offset < mWhiteKeyWidth*2)	{ 
			// Slot 1 (D) lies between two black keys: its left edge up to boundary plus
			// mBlackKeyRightFromCenter plus margin is C sharp, its right edge is D sharp.
			if (offset <= mWhiteKeyWidth*1 + mBlackKeyRightFromCenter + mBlackKeyTouchMargin) { // c
				k += 1;
			}
			else if (offset >= mWhiteKeyWidth*2 - mBlackKeyLeftFromCenter - mBlackKeyTouchMargin)	{ // d
				k += 3;
			}
			else	{
				k += 2;
			}
		}
		else if (offset < mWhiteKeyWidth*3)	{
			// Slots 2 (E) and 3 (F) have a black key on one side only, since no black key sits on
			// the boundary between them.
			if (offset <= mWhiteKeyWidth*2 + mBlackKeyRightFromCenter + mBlackKeyTouchMargin){ // d
				k += 3;
			}
			else	{
				k += 4;
			}
		}
		else if (offset < mWhiteKeyWidth*4)	{
			if (offset >= mWhiteKeyWidth*4 - mBlackKeyLeftFromCenter - mBlackKeyTouchMargin){ // f
				k += 6;
			}
			else	{
				k += 5;
			}
		}
		else if (offset < mWhiteKeyWidth*5)	{
			if (offset <= mWhiteKeyWidth*4 + mBlackKeyRightFromCenter + mBlackKeyTouchMargin){ // f
				k += 6;
			}
			else if (offset >= mWhiteKeyWidth*5 - mBlackKeyLeftFromCenter - mBlackKeyTouchMargin){ // g
				k += 8;
			}
			else	{
				k += 7;
			}
		}
		else if (offset < mWhiteKeyWidth*6)	{
			if (offset <= mWhiteKeyWidth*5 + mBlackKeyRightFromCenter + mBlackKeyTouchMargin){ // g
				k += 8;
			}
			else if (offset >= mWhiteKeyWidth*6 - mBlackKeyLeftFromCenter - mBlackKeyTouchMargin){ // a
				k += 10;
			}
			else	{
				k += 9;
			}
		}
		else if (offset < mWhiteKeyWidth*7)	{
			// Slot 6 (B) has a black key only on its left.
			if (offset <= mWhiteKeyWidth*6 + mBlackKeyRightFromCenter + mBlackKeyTouchMargin){// a
				k += 10;
			}
			else	{
				k += 11;
			}
		} else	{
			k = -1;
		}
	 }
		
		return k; 
	}

	
	
	/**
	 * Derives every size from the view width w, height h and the scroll strip's height sch and
	 * width scw, rebuilds both bitmaps and sets the measured size; onDraw draws mBmpBlackKey and
	 * mBmpMiniFullKeyboard, which exist only after this runs.
	 */
	public void updateSize(int w, int h, int sch, int scw)	{
		mDisplayWidth = w;
		mScrollBarHeight = sch;
		mHeight = h;
		// Integer division: with w 1080 and 10 keys the white key is 108 px and the remainder is
		// dropped.
		mWhiteKeyWidth = w/ONE_DISPLAY_WHITE_KEY_NUM;
		mOneOctaveWidth = mWhiteKeyWidth*7;
		
		mBlackKeyWidth = mWhiteKeyWidth/1.6f;
		mBlackKeyWidthHalf = mBlackKeyWidth/2;
		mBlackKeyLeftFromCenter = mBlackKeyWidth*0.6f;
		mBlackKeyRightFromCenter = mBlackKeyWidth*0.4f;
		mBlackKeyTouchMargin = mBlackKeyWidth*0.2f;
		// Black keys reach half the key height, but their touch region ends lower, at h/1.7 plus
		// the strip height, about 59% of h.
		mBlackKeyHeight = mHeight/2.0f;
		
		mBlackKeyTouchRegionY = mHeight/1.7f + mScrollBarHeight;
		
		// The full keyboard is 29 white keys wide, wider than w whenever fewer than 29 keys are
		// shown.
		mWidth = (int)(mWhiteKeyWidth * WHITE_KEY_NUM);
		// The mini keyboard fits all 29 white keys into scw, with black keys 1/1.8 of a mini white
		// key wide and sch/1.8 tall.
		mMiniWhiteKeyWidth = scw/(float)WHITE_KEY_NUM;
		mMiniBlackKeyWidthHalf = mMiniWhiteKeyWidth/1.8f/2;
		mMiniBlackKeyHeight = sch/1.8f;
		
		// Rendering the nine-patch once into a bitmap lets the draw code copy the same image for
		// every black key.
		mBmpBlackKey =
			Bitmap.createBitmap((int)mBlackKeyWidth, (int)mBlackKeyHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mBmpBlackKey);
		mBlackKeyDrawable.setBounds(0, 0, (int)mBlackKeyWidth, (int)mBlackKeyHeight);
		mBlackKeyDrawable.draw(canvas);

		mBmpMiniFullKeyboard =
			Bitmap.createBitmap(scw, sch, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(mBmpMiniFullKeyboard);
		// 30 lines give both outer edges of the 29 mini keys; they run the strip's full height
		// because mScrollBarHeight equals sch.
		for (int i = 0; i < WHITE_KEY_NUM+1; i++)	
			canvas.drawLine(
					i*mMiniWhiteKeyWidth, 0, i*mMiniWhiteKeyWidth, mScrollBarHeight, mPaintSeparator);
	
		//  draw first octave
		canvas.drawRect(1*mMiniWhiteKeyWidth - mMiniBlackKeyWidthHalf, 0, 
				1*mMiniWhiteKeyWidth + mMiniBlackKeyWidthHalf, mMiniBlackKeyHeight, mPaintBlackKey);
		// Each octave's black keys sit on mini boundaries 1, 2, 4, 5 and 6 plus 7 per octave;
		// boundary 29, at the right edge, is key 49.
		canvas.drawRect(2*mMiniWhiteKeyWidth - mMiniBlackKeyWidthHalf, 0, 
				2*mMiniWhiteKeyWidth + mMiniBlackKeyWidthHalf, mMiniBlackKeyHeight, mPaintBlackKey);
		canvas.drawRect(4*mMiniWhiteKeyWidth - mMiniBlackKeyWidthHalf, 0, 
				4*mMiniWhiteKeyWidth + mMiniBlackKeyWidthHalf, mMiniBlackKeyHeight, mPaintBlackKey);
		canvas.drawRect(5*mMiniWhiteKeyWidth - mMiniBlackKeyWidthHalf, 0, 
				5*mMiniWhiteKeyWidth + mMiniBlackKeyWidthHalf, mMiniBlackKeyHeight, mPaintBlackKey);
		canvas.drawRect(6*mMiniWhiteKeyWidth - mMiniBlackKeyWidthHalf, 0, 
				6*mMiniWhiteKeyWidth + mMiniBlackKeyWidthHalf, mMiniBlackKeyHeight, mPaintBlackKey);

		//  draw second octave
		canvas.drawRect(8*mMiniWhiteKeyWidth - mMiniBlackKeyWidthHalf, 0, 
				8*mMiniWhiteKeyWidth + mMiniBlackKeyWidthHalf, mMiniBlackKeyHeight, mPaintBlackKey);
		canvas.drawRect(9*mMiniWhiteKeyWidth - mMiniBlackKeyWidthHalf, 0, 
				9*mMiniWhiteKeyWidth + mMiniBlackKeyWidthHalf, mMiniBlackKeyHeight, mPaintBlackKey);
		canvas.drawRect(11*mMiniWhiteKeyWidth - mMiniBlackKeyWidthHalf, 0, 
				11*mMiniWhiteKeyWidth + mMiniBlackKeyWidthHalf, mMiniBlackKeyHeight, mPaintBlackKey);
		canvas.drawRect(12*mMiniWhiteKeyWidth - mMiniBlackKeyWidthHalf, 0, 
				12*mMiniWhiteKeyWidth + mMiniBlackKeyWidthHalf, mMiniBlackKeyHeight, mPaintBlackKey);
		canvas.drawRect(13*mMiniWhiteKeyWidth - mMiniBlackKeyWidthHalf, 0, 
				13*mMiniWhiteKeyWidth + mMiniBlackKeyWidthHalf, mMiniBlackKeyHeight, mPaintBlackKey);
		
		//	draw third octave
		canvas.drawRect(15*mMiniWhiteKeyWidth - mMiniBlackKeyWidthHalf, 0, 
				15*mMiniWhiteKeyWidth + mMiniBlackKeyWidthHalf, mMiniBlackKeyHeight, mPaintBlackKey);
		canvas.drawRect(16*mMiniWhiteKeyWidth - mMiniBlackKeyWidthHalf, 0, 
				16*mMiniWhiteKeyWidth + mMiniBlackKeyWidthHalf, mMiniBlackKeyHeight, mPaintBlackKey);
		canvas.drawRect(18*mMiniWhiteKeyWidth - mMiniBlackKeyWidthHalf, 0, 
				18*mMiniWhiteKeyWidth + mMiniBlackKeyWidthHalf, mMiniBlackKeyHeight, mPaintBlackKey);
		canvas.drawRect(19*mMiniWhiteKeyWidth - mMiniBlackKeyWidthHalf, 0, 
				19*mMiniWhiteKeyWidth + mMiniBlackKeyWidthHalf, mMiniBlackKeyHeight, mPaintBlackKey);
		canvas.drawRect(20*mMiniWhiteKeyWidth - mMiniBlackKeyWidthHalf, 0, 
				20*mMiniWhiteKeyWidth + mMiniBlackKeyWidthHalf, mMiniBlackKeyHeight, mPaintBlackKey);
		
		//	draw fourth octave
		canvas.drawRect(22*mMiniWhiteKeyWidth - mMiniBlackKeyWidthHalf, 0, 
				22*mMiniWhiteKeyWidth + mMiniBlackKeyWidthHalf, mMiniBlackKeyHeight, mPaintBlackKey);
		canvas.drawRect(23*mMiniWhiteKeyWidth - mMiniBlackKeyWidthHalf, 0, 
				23*mMiniWhiteKeyWidth + mMiniBlackKeyWidthHalf, mMiniBlackKeyHeight, mPaintBlackKey);
		canvas.drawRect(25*mMiniWhiteKeyWidth - mMiniBlackKeyWidthHalf, 0, 
				25*mMiniWhiteKeyWidth + mMiniBlackKeyWidthHalf, mMiniBlackKeyHeight, mPaintBlackKey);
		canvas.drawRect(26*mMiniWhiteKeyWidth - mMiniBlackKeyWidthHalf, 0, 
				26*mMiniWhiteKeyWidth + mMiniBlackKeyWidthHalf, mMiniBlackKeyHeight, mPaintBlackKey);
		canvas.drawRect(27*mMiniWhiteKeyWidth - mMiniBlackKeyWidthHalf, 0, 
				27*mMiniWhiteKeyWidth + mMiniBlackKeyWidthHalf, mMiniBlackKeyHeight, mPaintBlackKey);
	
		// draw fifth octave
		canvas.drawRect(29*mMiniWhiteKeyWidth - mMiniBlackKeyWidthHalf, 0, 
				29*mMiniWhiteKeyWidth + mMiniBlackKeyWidthHalf, mMiniBlackKeyHeight, mPaintBlackKey);

		// The marker circle sits at 80% of the strip height, with a radius of a mini key width
		// over 3.5.
		Paint centerPaint = new Paint();
		centerPaint.setARGB(255, 32, 32, 128);
		centerPaint.setAntiAlias(true);
		centerPaint.setDither(true);
		// WHITE_KEY_NUM/2 is integer 14. The marker sits at the centre of the 15th mini white key.
		canvas.drawCircle(WHITE_KEY_NUM/2*mMiniWhiteKeyWidth + mMiniWhiteKeyWidth/2, 
				sch*0.8f, mMiniWhiteKeyWidth/3.5f, centerPaint);
		
		// Letter size follows the key width, a third of it.
		mLetterPaint.setTextSize(mWhiteKeyWidth/3);
		
		// The measured size is the full width, matching what onMeasure reports later.
		setMeasuredDimension(mWidth, h);
	}
	
	/**
	 * Applies a new visible white key count after updateSize has run. It recomputes the widths
	 * from mDisplayWidth and keeps mBlackKeyHeight, the touch region and the mini keyboard, which
	 * do not depend on the count. It then rebuilds the black key bitmap, has the container update
	 * its scroll cursor and resizes the practice indicators. num must be positive; 0 makes the
	 * integer division throw ArithmeticException.
	 */
	public void changeOneDisplayWhiteKeyNum(int num)	{
		ONE_DISPLAY_WHITE_KEY_NUM = num;
		mWhiteKeyWidth = mDisplayWidth/ONE_DISPLAY_WHITE_KEY_NUM;
		mOneOctaveWidth = mWhiteKeyWidth * 7;
		mBlackKeyWidth = mWhiteKeyWidth/1.6f;
		mBlackKeyWidthHalf = mBlackKeyWidth/2;
		mBlackKeyLeftFromCenter = mBlackKeyWidth*0.6f;
		mBlackKeyRightFromCenter = mBlackKeyWidth*0.4f;
		mBlackKeyTouchMargin = mBlackKeyWidth*0.2f;
		mWidth = (int)(mWhiteKeyWidth * WHITE_KEY_NUM);
		mBmpBlackKey =
			Bitmap.createBitmap((int)mBlackKeyWidth, (int)mBlackKeyHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mBmpBlackKey);
		mBlackKeyDrawable.setBounds(0, 0, (int)mBlackKeyWidth, (int)mBlackKeyHeight);
		mBlackKeyDrawable.draw(canvas);
		mLetterPaint.setTextSize(mWhiteKeyWidth/3);
		setMeasuredDimension(mWidth, mHeight);
		mContainer.updateScrollCursor();
		if (mPracticeModePanel != null)
			mPracticeModePanel .updateSize();
	}
	
	/**
	 * Ignores the parent's constraints and always asks for the full keyboard size, so the view
	 * keeps its 29-key width whatever space it is offered.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(mWidth, mHeight);
	}

	/**
	 * Starts loading the 50 samples of tone t on a new thread and returns at once; isToneLoading
	 * reports progress. Requests are dropped while a load runs, for t of 12 or more, and when t is
	 * already loaded. A negative t passes the checks but matches no case, leaving every sample
	 * slot at -1.
	 */
	public void setTone(int t)	{
		if (mToneLoading)	return;
		if (t >= TONE_NUM)	return;
		if (mTone == t && mSoundIDs[0] != -1)	return;
		mToneLoading = true;
		mTone = t;
		mLoadThread = new Thread(new Runnable()	{
			public void run()	{
		    	// If samples are loaded, they are unloaded and the whole pool is replaced, so the
		    	// new tone starts from an empty pool.
		    	if (mSoundIDs[0] != -1)	{
		    		for (int i = 0; i < SOUND_NUM; i++)	{
		    			mSoundPool.unload(mSoundIDs[i]);	
		    			mSoundIDs[i] = -1;
		    		}
			    	mSoundPool.release();	
	    			mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
	    			if (mSoundPool == null)
	    				mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		    	}
				// Each case loads resource base + i for i from 0 to 49, so it counts on the 50
				// files of a set having consecutive R.raw IDs. Tones with two sets take the first
				// when mFixNoteValue is true; the others use one set either way.
				switch (mTone)	{
				case TONE_ACOUSTIC_GRAND_PIANO:
				    if (mFixNoteValue)	{
				    	for (int i=0;i<SOUND_NUM;i++)	{
				    		mSoundIDs[i] = mSoundPool.load(mContext, R.raw.tone000_120_36 + i, 1);
				    	}
				    }	else	{
				    	for (int i=0;i<SOUND_NUM;i++)	{
				    		mSoundIDs[i] = mSoundPool.load(mContext, R.raw.tone000_960_36 + i, 1);
				    	}
					}
				    break;
				case TONE_HARPSICHORD:
				    if (mFixNoteValue)	{
				    	for (int i=0;i<SOUND_NUM;i++)	{
				    		mSoundIDs[i] = mSoundPool.load(mContext, R.raw.tone006_120_36 + i, 1);
				    	}
				    }	else	{
				    	for (int i=0;i<SOUND_NUM;i++)	{
				    		mSoundIDs[i] = mSoundPool.load(mContext, R.raw.tone006_960_36 + i, 1);
				    	}
					}
				    break;
				case TONE_MUSIC_BOX: 
				    for (int i=0;i<SOUND_NUM;i++)	{
				    	mSoundIDs[i] = mSoundPool.load(mContext, R.raw.tone010_120_36+i, 1);
				    }
					break;
				case TONE_CHURCH_ORGAN: 
				    if (mFixNoteValue)	{
				    	for (int i=0;i<SOUND_NUM;i++)	{
				    		mSoundIDs[i] = mSoundPool.load(mContext, R.raw.tone019_120_36+i, 1);
				    	}
				    }	else	{
				    	for (int i=0;i<SOUND_NUM;i++)	{
				    		mSoundIDs[i] = mSoundPool.load(mContext, R.raw.tone019_960_36+i, 1);
				    	}
				    }
					break;
				case TONE_SYNTHBASS: 
				    for (int i=0;i<SOUND_NUM;i++)	{
				    	mSoundIDs[i] = mSoundPool.load(mContext, R.raw.tone038_120_36 + i, 1);
				    }
					break;
				case TONE_VIOLIN:
				    if (mFixNoteValue)	{
				    	for (int i=0;i<SOUND_NUM;i++)	{
				    		mSoundIDs[i] = mSoundPool.load(mContext, R.raw.tone042_120_36 + i, 1);
				    	}
				    }	else	{
				    	for (int i=0;i<SOUND_NUM;i++)	{
				    		mSoundIDs[i] = mSoundPool.load(mContext, R.raw.tone042_960_36 + i, 1);
				    	}
					}
				    break;
				case TONE_ORCHESTRA_HIT: 
				    for (int i=0;i<SOUND_NUM;i++)	{
				    	mSoundIDs[i] = mSoundPool.load(mContext, R.raw.tone055_120_36+i, 1);
				    }
					break;
				case TONE_FX_SOUND_TRACK:
				    if (mFixNoteValue)	{
				    	for (int i=0;i<SOUND_NUM;i++)	{
				    		mSoundIDs[i] = mSoundPool.load(mContext, R.raw.tone097_120_36 + i, 1);
				    	}
				    }	else	{
				    	for (int i=0;i<SOUND_NUM;i++)	{
				    		mSoundIDs[i] = mSoundPool.load(mContext, R.raw.tone097_960_36 + i, 1);
				    	}
					}
				    break;
				case TONE_FX_CRYSTAL:
				    for (int i=0;i<SOUND_NUM;i++)	{
				    	mSoundIDs[i] = mSoundPool.load(mContext, R.raw.tone098_120_36  + i, 1);
				    }
					break;
				case TONE_BIRD_TWEET:
				    if (mFixNoteValue)	{
				    	for (int i=0;i<SOUND_NUM;i++)	{
				    		mSoundIDs[i] = mSoundPool.load(mContext, R.raw.tone123_120_36 + i, 1);
				    	}
				    }	else	{
				    	for (int i=0;i<SOUND_NUM;i++)	{
				    		mSoundIDs[i] = mSoundPool.load(mContext, R.raw.tone123_960_36 + i, 1);
				    	}
					}
					break;
				case TONE_TELEPHONE_BELL:
				    if (mFixNoteValue)	{
				    	for (int i=0;i<SOUND_NUM;i++)	{
				    		mSoundIDs[i] = mSoundPool.load(mContext, R.raw.tone124_120_36 + i, 1);
				    	}
				    }	else	{
				    	for (int i=0;i<SOUND_NUM;i++)	{
				    		mSoundIDs[i] = mSoundPool.load(mContext, R.raw.tone124_960_36 + i, 1);
				    	}
					}
					break;
				case TONE_GUNSHOT:
				    for (int i=0;i<SOUND_NUM;i++)	{
				    	mSoundIDs[i] = mSoundPool.load(mContext, R.raw.tone127_120_36 + i, 1);
				    }
					break;
				}	
				// SoundPool.load is asynchronous, so samples may still be decoding when this flag
				// clears.
				mToneLoading = false;
			}
		});
		mLoadThread.start();
	}

	public int getTone() {
		return mTone;
	}

	///////  for recording
 	public boolean startRecording()	{ 		
		// Refused with a toast while practice mode is on; false tells the caller recording did not
		// start.
		if (mPracticeMode)	{
			Toast.makeText(mContext, "Please Quit Practice Mode", Toast.LENGTH_LONG).show();
			return false;
		}
		
		if (mXPianoFileProcessor == null)	{
			mXPianoFileProcessor = new XPianoFileProcessor();
		}
		// A second call while recording keeps the current recording instead of starting a new one.
		if (!mRecording)	{
			mXPianoFileProcessor.createNew();
			mRecording = true;
		}
		return true;
	}
	
	public void stopRecording()	{ 		
		// stopCreating runs only for a recording that was started, so a second call does nothing.
		if (mRecording)	{
			mRecording = false;
			mXPianoFileProcessor.stopCreating();
		}
	}
	
	public boolean isRecording()	{
		return mRecording;
	}

	public boolean isToneLoading()	{
		return mToneLoading;
	}

	
	
	
	// ///////   for practice function
 	public  void startPractice()	{
 		// The panel and a processor are created on first use and sized from the current key sizes;
 		// only that first time forces a redraw.
 		mPracticeMode = true;
 		if (mPracticeModePanel == null)	{
 			mPracticeModePanel = new PracticeModePanel();
 			if (mXPianoFileProcessor == null)	{
 				mXPianoFileProcessor = new XPianoFileProcessor();
 			}

 			mPracticeModePanel.updateSize();
 			invalidate();
 		}
 	}

 	/**
 	 * Ends the mode and sets the panel's stop flag, which ends its refresh thread if one is
 	 * running.
 	 */
 	public void stopPractice()	{
 		mPracticeMode = false;
 		if (mPracticeModePanel != null)	{
 			mPracticeModePanel.stop();
 		}
 	}

 	/**
 	 * Same setup as startPractice, without turning the mode on or redrawing.
 	 */
 	public void createPracticePanel()	{
 		if (mPracticeModePanel == null)	{
 			mPracticeModePanel = new PracticeModePanel();
 			if (mXPianoFileProcessor == null)	{
 				mXPianoFileProcessor = new XPianoFileProcessor();
 			}
 			mPracticeModePanel.updateSize();
 		}
 	}
 	
	/**
	 * Replays a loaded event list as indicators falling toward a timing line in the top third of
	 * the keyboard. Times are in milliseconds: mCurrentTime is the play position, and each event
	 * within the next INDICATOR_DISPLAY_TIME is drawn above its key, lower the nearer it is. load
	 * takes the events, resume starts the clock and a refresh thread, pause freezes it, and the
	 * thread calls backToStart once mStop is set.
	 */
	class PracticeModePanel	{
		/**
		 * True while the clock runs; draw then derives mCurrentTime from the system time.
		 */
		boolean	mUpdate;
		int mCurrentTime;
		/**
		 * Low 32 bits of the clock time at which play position 0 falls, so during the lead-in it
		 * lies in the future.
		 */
		int mStartTime;
		/**
		 * Play position kept while paused or stopped; resume restarts from it.
		 */
		int mElapsedTime;

		int mEventNum;
		/**
		 * Key number and time in ms of each event, in the processor's order; draw stops at the
		 * first event beyond the window, so times must ascend.
		 */
		int[]	mKeys;
		int[]	mTimes;
		/**
		 * Marks events already sounded; it has 500 slots, so load and backToStart throw
		 * ArrayIndexOutOfBoundsException for more than 500 events.
		 */
		boolean[]	mSoundDone;
		/**
		 * Whether indicators reaching the timing line also play their key.
		 */
		boolean mSound;
		
		/**
		 * Length of the look-ahead window; an event this far ahead is drawn at the panel top.
		 */
		static final int INDICATOR_DISPLAY_TIME = 2000; // 2 sec
		
		int mTimingLineHeight;
		Bitmap mTimingIndicatorForBlackKey;
		Bitmap mTimingIndicatorForWhiteKey;
		Paint mScaleSeparater;
		/**
		 * Shadows the keyboard's mHeight, so inside this class mHeight means the panel's height.
		 */
		int	mHeight; // height of the panel
		int	mBackgroundColor;
		Paint mPanelSeparater;
		Paint	mTimingLinePaint;
		int mIndicatorHeight;
		TextPaint	mFileNamePaint;
		int	mFileNameX;
		int	mFileNameY;
		
		
		/**
		 * Set on stop or when play passes the last event; the refresh thread exits when it sees
		 * it.
		 */
		boolean mStop;
		boolean mPause;
		
		PracticeModePanel()	{
			// A partly transparent colour, so the keys show through the panel.
			this.mBackgroundColor = 0x99000000;
			mScaleSeparater = new Paint();
		    mScaleSeparater.setARGB(255, 0, 0, 0);
			mPanelSeparater = new Paint();
		    mPanelSeparater.setARGB(255, 255, 255, 255);
			mTimingLinePaint = new Paint();
		    mTimingLinePaint.setARGB(160, 255, 0, 0);
		    mTimingLinePaint.setStrokeWidth(2);
		    mFileNamePaint = new TextPaint();
		    mFileNamePaint.setARGB(220, 255, 255, 255);
		    mFileNamePaint.setAntiAlias(true);
		    mFileNamePaint.setDither(true);
		    mFileNamePaint.setTextSize(
		    		mContext.getResources().getDimension(R.dimen.file_name_text));
		    mFileNamePaint.setTextAlign(Align.LEFT);
		    // Text lines are placed from the text size: the first baseline at 1.2 sizes, the
		    // second at twice that.
		    mFileNameY = (int)(mFileNamePaint.getTextSize()*1.2);
		    mFileNameX = (int)(mFileNamePaint.getTextSize()*0.5);

			// need to be dynamic...
		    mSoundDone = new boolean[500];
		    mSound = true;
		}
		
		/**
		 * Draws the panel below the scroll strip, clipped to its area. The file name and position
		 * are drawn at the current scroll offset so they stay at the visible left edge, and then
		 * each event in the look-ahead window is drawn.
		 */
		void draw(Canvas canvas)	{
			canvas.save();
			canvas.translate(0.0f, mScrollBarHeight);
			
			canvas.clipRect(0, 0, mWidth, mHeight);			
			canvas.drawColor(this.mBackgroundColor);	
			int i;
			for (i = 0; i < WHITE_KEY_NUM; i++)	{ // scale separator line
				canvas.drawLine(mWhiteKeyWidth*i, 0, 
								mWhiteKeyWidth*i, mHeight, 
								mScaleSeparater);
			}
			canvas.drawLine(0, mHeight, mWidth, mHeight, mPanelSeparater);
			canvas.drawLine(0, mTimingLineHeight, 
								mWidth, mTimingLineHeight,  mTimingLinePaint);
			
			if (mUpdate)	{
				// mStartTime holds only the clock's low 32 bits; casting the long difference back
				// to int keeps the low 32 bits, which still give the elapsed ms while it stays
				// below about 24 days.
				mCurrentTime = (int)(System.currentTimeMillis() - mStartTime);
			}
			if (mXPianoFileProcessor.getFileName() != null)	{
				canvas.drawText(mXPianoFileProcessor.getFileName(), 
						mContainer.getScrollX()+mFileNameX, 
						mFileNameY, mFileNamePaint);
			}
			
			if (mStop)	{
				String time = String.format("0 / %.1f",  
						mXPianoFileProcessor.getLastEventTime()/1000.0 );
				canvas.drawText(time, mContainer.getScrollX()+mFileNameX, 
						mFileNameY*2, mFileNamePaint);
			}	else	{
				String time = String.format("%.1f / %.1f", 
						(mCurrentTime)/1000.0,
						mXPianoFileProcessor.getLastEventTime()/1000.0 );
				canvas.drawText(time, mContainer.getScrollX()+mFileNameX, 
						mFileNameY*2, mFileNamePaint);
			}
			// Starts at mCurrentEvent, which is moved past events whose time has gone, so they are
			// not scanned again; passing the last one sets mStop and ends play.
			for (i = mCurrentEvent; i < mEventNum; i++)	{
				if (mTimes[i] < mCurrentTime)	{
					mCurrentEvent = i;
					if (mCurrentEvent == mEventNum -1)	{
						mStop = true;
						break;
					}
				}	else if (mTimes[i] >= mCurrentTime && 
							mTimes[i] <= mCurrentTime + INDICATOR_DISPLAY_TIME)	{
					// Integer arithmetic: an event due now is at the bottom (top = mHeight), one
					// 2000 ms ahead at 0. With a 200 px panel, an event 1000 ms ahead gives 200 -
					// 200*1000/2000 = 100.
					int top =  
						 mHeight - mHeight	
						*(mTimes[i] - mCurrentTime)	
						/ INDICATOR_DISPLAY_TIME;
					// The key sounds once, when the indicator's lower edge reaches the timing
					// line. With a 200 px panel the line is at 166, so top must be at least 161,
					// which holds when the event is under 400 ms away.
					if (mSound && top + mIndicatorHeight >= mTimingLineHeight && !mSoundDone[i])	{
			    		if (mKeys[i] >= 0 && mKeys[i] < SOUND_NUM)	{
				    		mSoundPool.play(
				    				mSoundIDs[mKeys[i]], 1.0f, 1.0f, 1, 0, mPitch);
			    		}
			    		mSoundDone[i] = true;	
					}
					
					// Integer division gives the octave first: with 100 px keys, key 15 is octave
					// 1 (700 px) and semitone 3, so its black indicator is drawn at 2*100 + 700 -
					// 37.5.
					float	left_base = mKeys[i]/12 * mOneOctaveWidth;
					switch (mKeys[i]%12)	{
					case 0:
						canvas.drawBitmap(mTimingIndicatorForWhiteKey, 
								left_base, top, null);			
						break;
					case 1:
						canvas.drawBitmap(mTimingIndicatorForBlackKey, 
								mWhiteKeyWidth + left_base - mBlackKeyLeftFromCenter, 
								top, 		null);			
						break;
					case 2:
						canvas.drawBitmap(mTimingIndicatorForWhiteKey, 
								mWhiteKeyWidth + left_base, top, 					
								null);			
						break;
					case 3:
						canvas.drawBitmap(mTimingIndicatorForBlackKey, 
								mWhiteKeyWidth*2 + left_base - mBlackKeyLeftFromCenter, 
								top, 		null);			
						break;
					case 4:
						canvas.drawBitmap(mTimingIndicatorForWhiteKey, 
								mWhiteKeyWidth*2 + left_base, top, 
								null);			
						break;
					case 5:
						canvas.drawBitmap(mTimingIndicatorForWhiteKey, 
								mWhiteKeyWidth*3 + left_base, top, 
								null);			
						break;
					case 6:
						canvas.drawBitmap(mTimingIndicatorForBlackKey, 
								mWhiteKeyWidth*4 + left_base - mBlackKeyLeftFromCenter, 
								top, 		null);			
						break;
					case 7:
						canvas.drawBitmap(mTimingIndicatorForWhiteKey, 
								mWhiteKeyWidth*4 + left_base, top, 					
								null);			
						break;
					case 8:
						canvas.drawBitmap(mTimingIndicatorForBlackKey, 
								mWhiteKeyWidth*5 + left_base - mBlackKeyLeftFromCenter, 
								top, 		null);			
						break;
					case 9:
						canvas.drawBitmap(mTimingIndicatorForWhiteKey, mWhiteKeyWidth*5 + left_base, top, 					
								null);			
						break;
					case 10:
						canvas.drawBitmap(mTimingIndicatorForBlackKey, mWhiteKeyWidth*6 + left_base - mBlackKeyLeftFromCenter, top, 		null);			
						break;
					case 11:
						canvas.drawBitmap(mTimingIndicatorForWhiteKey, mWhiteKeyWidth*6 + left_base, top, 					
								null);			
						break;
					}
				}	else	{
					// The first event past the window ends the loop, since later events are
					// further off.
					break;
				}
			}
			
			canvas.restore();
		}
		
		/**
		 * Index of the earliest event not yet passed; only backToStart resets it.
		 */
		int mCurrentEvent;
	
		/**
		 * Sets the position, clamped at 0; while the clock runs, the next draw replaces it with
		 * the clock-derived value.
		 */
		void currentTimeControll(int i)	{
			mCurrentTime = i;
			if (mCurrentTime < 0)		mCurrentTime = 0;
		}
		
		/**
		 * Takes the event arrays from mXPianoFileProcessor and parks play 2500 ms before position
		 * 0 (-2000 * 5 / 4), so the first events fall in from the top before they are due; play
		 * begins with resume.
		 */
		void load()	{
			if (mStop)	stop();
			mEventNum = mXPianoFileProcessor.getEventNum();
			mKeys = mXPianoFileProcessor.getKeys();
			mTimes = mXPianoFileProcessor.getTimes();
			mStop = true;
			mUpdate = false;
			mElapsedTime = -INDICATOR_DISPLAY_TIME*5/4;
			mStartTime = (int)System.currentTimeMillis();
			mCurrentTime = mElapsedTime;
			for (int i = 0; i < mEventNum; i++)	
				mSoundDone[i] = false;
		}
		
		public void stop() {
			mStop = true;
		}
		
		/**
		 * Saves the position and stops the clock; the refresh thread keeps redrawing the frozen
		 * position because mStop stays false.
		 */
		void pause()	{
			if (mUpdate)	{
				mUpdate = false;
			  mElapsedTime = (int)(System.currentTimeMillis() - mStartTime);
			}
		}
		
		/**
		 * Restarts the clock from mElapsedTime by setting mStartTime that far back, and does
		 * nothing when there are no events. A refresh thread starts only when play was stopped,
		 * since after pause the old thread is still running.
		 */
		void resume()	{
			if (!mUpdate)	{
				if (mEventNum != 0)	{

					mUpdate = true;
					mStartTime = (int)(System.currentTimeMillis() - mElapsedTime);
					if (mStop)		{
						mStop = false;
						new Thread(new Runnable()	{
							public void run()	{
								// Requests a redraw about every 10 ms; the redraw is what advances
								// the position and sounds keys.
								while (!mStop)	{
									post(invalidate);		
									try	{
										Thread.sleep(10);
									}	catch (Exception e){}
								}
								// Once stopped, play returns to the lead-in position and one more
								// redraw shows it.
								backToStart();
								post(invalidate);		
							}
						}).start();
					}
				}
			}
		}
		
		/**
		 * Rewinds to the lead-in position, the first event and the unsounded state, and stops the
		 * clock.
		 */
		void backToStart()	{
			mStop = true;
			mUpdate = false;
			mCurrentEvent = 0;
			mElapsedTime = -INDICATOR_DISPLAY_TIME*5/4;
			mCurrentTime = mElapsedTime;
			for (int i = 0; i < mEventNum; i++)	
				mSoundDone[i] = false;
		}
		
		void sound(boolean b)	{
			mSound = b;
		}
		
		void toggleSound()	{
			mSound = !mSound;
		}
		
		/**
		 * The panel takes a third of the keyboard height, with its timing line at 5/6 of that. The
		 * indicator bitmaps are 5 px tall and one black or white key wide, so this must rerun
		 * after key widths change.
		 */
		void updateSize()	{
			mHeight = KeyboardOld.this.mHeight/3;
			mTimingLineHeight = mHeight*5/6;
			mIndicatorHeight = 5;
			Canvas canvas = new Canvas();
			mTimingIndicatorForBlackKey = 
				Bitmap.createBitmap((int)mBlackKeyWidth, mIndicatorHeight, Bitmap.Config.ARGB_8888);
			canvas.setBitmap(mTimingIndicatorForBlackKey);	
			canvas.drawColor(0xff00ffff);	
			mTimingIndicatorForWhiteKey = 
				Bitmap.createBitmap((int)mWhiteKeyWidth, mIndicatorHeight, Bitmap.Config.ARGB_8888);
			canvas.setBitmap(mTimingIndicatorForWhiteKey);	
			canvas.drawColor(0xff0000ff);	
		}
	
		/**
		 * Lets the refresh thread request a redraw through post, which runs it on the view's UI
		 * thread.
		 */
		final Runnable invalidate = new Runnable()	{
			public void 	run()	{
				KeyboardOld.this.invalidate();
			}
		};
	}
}
