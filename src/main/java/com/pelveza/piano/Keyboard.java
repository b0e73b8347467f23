/*
 * Draws a horizontally scrollable piano of 29 white keys on an Android View, turns touch
 * coordinates into key indices (octave times 12 plus semitone, lowest key 0), and plays one
 * SoundPool sample per key for up to 50 keys. Touch handlers fill mPressedKeyList, a five-slot
 * list of held keys that onDraw reads to highlight them, while mStreamIDs keeps the last playing
 * stream of each key so it can be stopped later. updateSize derives every key width, touch
 * boundary and cached bitmap from the view size, and changeOneDisplayWhiteKeyNum rescales them
 * when the visible key count changes. Tones load on a background thread into a shared SoundPool;
 * releaseSoundPool waits for that thread before freeing the pool, and reinit rebuilds the pool and
 * reloads preferences. Key presses can be recorded through XPianoFileProcessor, and the inner
 * PracticeModePanel replays its event list as indicators falling toward a timing line, sounding
 * each key as its indicator reaches the line.
 */
package com.pelveza.piano;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.text.TextPaint;
import android.view.View;
import android.widget.Toast;

class Keyboard extends View {
	static final String PREF_KEY_TONE = "PREF_KEY_TONE";
	/**
	 * Filled from string resources in init on every construction; being static, they are null
	 * until the first Keyboard is built and are shared by all instances.
	 */
	static String PREF_KEY_FIX_NOTE_VALUE;
	static String PREF_KEY_DISPLAY_LETTERS;
	static String PREF_KEY_WHITE_KEY_NUM;
	static String PREF_KEY_TRANSPOSE;

	PracticeModePanel mPracticeModePanel;

	/**
	 * One sample per key index 0..49; every key index that comes from getTouchedKey is clamped to
	 * SOUND_NUM - 1 before it indexes the sound or stream arrays.
	 */
	static final int SOUND_NUM = 50;
	/**
	 * setTone ignores any tone at or above this count; each TONE_ constant selects one case of the
	 * loader switch in setTone.
	 */
	static final int TONE_NUM = 12;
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
	 * Number of white keys that fit across the display width; updateSize and
	 * changeOneDisplayWhiteKeyNum divide the display width by it. init resets it to 10, the same
	 * default loadPreferences reads.
	 */
	static int ONE_DISPLAY_WHITE_KEY_NUM = 12;

	/**
	 * Four full octaves of seven white keys plus one more; mWidth is this count times
	 * mWhiteKeyWidth.
	 */
	static final int WHITE_KEY_NUM = 29;
	static final int MAX_CHORD = 5;
	final static float VOLUME_STEP = 0.1f;
	private Context mContext;
	private boolean mDisplayLetters;
	private String[] mNoteLetters;
	private TextPaint mLetterPaint;

	/**
	 * Each slot holds a held key index or -1 when free. A key index is octave * 12 + semitone,
	 * with semitones 0, 2, 4, 5, 7, 9 and 11 on white keys and the rest on black keys.
	 */
	int[] mPressedKeyList = new int[MAX_CHORD];
	int mTone;// currently selected tone
	private boolean mToneLoading;
	private Thread mLoadThread;
	/**
	 * Indexed by key index, not by slot, so a second press of the same key overwrites the stream
	 * ID of the first.
	 */
	int[] mStreamIDs = new int[SOUND_NUM];
	/**
	 * SoundPool sample ID per key index, -1 when not loaded; setTone treats mSoundIDs[0] != -1 as
	 * the sign that a whole set is loaded.
	 */
	int[] mSoundIDs;
	SoundPool mSoundPool;
	boolean mFixNoteValue;
	/**
	 * Playback rate passed to every SoundPool.play call, derived from the transpose preference in
	 * loadPreferences.
	 */
	float mPitch;

	boolean mRecording;
	XPianoFileProcessor mXPianoFileProcessor;

	boolean mPracticeMode;

	int mWidth;
	int mHeight;
	float mWhiteKeyWidth;
	float mOneOctaveWidth;
	float mBlackKeyWidth;
	float mBlackKeyWidthHalf;
	float mBlackKeyLeftFromCenter;
	float mBlackKeyRightFromCenter;
	float mBlackKeyTouchMargin;
	float mBlackKeyHeight;
	float mScrollBarHeight;
	float mBlackKeyTouchRegionY;
	Bitmap mBmpBlackKey;
	NinePatchDrawable mBlackKeyDrawable;
	Paint mPaintBlackKey, mPaintSeparator;
	float mMiniWhiteKeyWidth;
	float mMiniBlackKeyHeight;
	float mMiniBlackKeyWidthHalf;
	Bitmap mBmpMiniFullKeyboard;
	GradientDrawable mDrawableWhiteKeyPressed, mDrawableBlackKeyPressed;
	KeyboardContainer mContainer;

	int mDisplayWidth;

	static String[] mPrefKeyNoteEntries;

	public Keyboard(Context context, KeyboardContainer container) {
		super(context);
		init(context, container);
	}

	void init(Context context, KeyboardContainer container) {
		PREF_KEY_FIX_NOTE_VALUE = getResources().getString(
				R.string.setting_key_fix_note_value);
		PREF_KEY_DISPLAY_LETTERS = getResources().getString(
				R.string.setting_key_display_note_letters);
		PREF_KEY_WHITE_KEY_NUM = getResources().getString(
				R.string.setting_key_white_key_num);
		PREF_KEY_TRANSPOSE = getResources()
				.getString(R.string.setting_key_transpose);

		ONE_DISPLAY_WHITE_KEY_NUM = 10;
		mContainer = container;
		mContext = context;
		mSoundIDs = new int[SOUND_NUM];
		for (int i = 0; i < SOUND_NUM; i++)
			mSoundIDs[i] = -1;
		// At most four streams sound at once, one fewer than the MAX_CHORD slots that can be held.
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		mTone = -1;

		mBlackKeyDrawable = (NinePatchDrawable) context.getResources()
				.getDrawable(R.drawable.blackkey);
		mPaintBlackKey = new Paint();
		mPaintBlackKey.setARGB(255, 32, 32, 32);
		mPaintSeparator = new Paint();
		mPaintSeparator.setARGB(255, 0, 0, 0);
		mDrawableWhiteKeyPressed = (GradientDrawable) mContext.getResources()
				.getDrawable(R.drawable.white_key_pressed);
		mDrawableBlackKeyPressed = (GradientDrawable) mContext.getResources()
				.getDrawable(R.drawable.black_key_pressed);
		mNoteLetters = mContext.getResources().getStringArray(
				R.array.note_letters);
		mLetterPaint = new TextPaint();
		mLetterPaint.setColor(Color.DKGRAY);
		mLetterPaint.setDither(true);
		mLetterPaint.setAntiAlias(true);
		mLetterPaint.setTextAlign(Paint.Align.CENTER);

		// A new int array starts as all zeros, which would read as key 0 held in every slot, so
		// the slots are set to -1 before the first draw.
		releaseAllKey();
	}

	public void reinit() {
		// The pool and the ID table are rebuilt only after releaseSoundPool has freed them;
		// otherwise the existing pool is kept.
		if (mSoundPool == null) {
			mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
			for (int i = 0; i < SOUND_NUM; i++)
				mSoundIDs[i] = -1;
		}
		// Setting mTone to -1 makes the same-tone guard in setTone fail, so loadPreferences always
		// reloads the stored tone.
		mTone = -1;
		loadPreferences();
	}

	public void releaseSoundPool() {
		// A tone load still running uses the pool until it ends, so it is waited for.
		try {
			if (mLoadThread != null)
				mLoadThread.join();
		} catch (InterruptedException e) {
		}
		// Resetting the IDs to -1 tells the next setTone that nothing is loaded, so it loads a
		// fresh set instead of unloading from the freed pool.
		if (mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
			for (int i = 0; i < SOUND_NUM; i++)
				mSoundIDs[i] = -1;
		}
	}

	public void loadPreferences() {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		int t = pref.getInt(PREF_KEY_TRANSPOSE, 0);
		mPitch = TransposePreference.getPitch(t);
		mFixNoteValue = pref.getBoolean(PREF_KEY_FIX_NOTE_VALUE, true);
		mDisplayLetters = pref.getBoolean(PREF_KEY_DISPLAY_LETTERS, false);
		// The white key count can be applied through changeOneDisplayWhiteKeyNum only once
		// updateSize has set the display width and height; before that, only the static count is
		// stored and updateSize picks it up.
		int wn = pref.getInt(PREF_KEY_WHITE_KEY_NUM, 10);
		if (mHeight > 0)
			changeOneDisplayWhiteKeyNum(wn);
		else
			ONE_DISPLAY_WHITE_KEY_NUM = wn;
		// setTone runs last so the sample set it picks follows the mFixNoteValue just read.
		setTone(pref.getInt(PREF_KEY_TONE, 0));
	}

	public void savePreferences() {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = pref.edit();
		// Only the tone is written here; the other preference keys are only read in this class.
		editor.putInt(PREF_KEY_TONE, mTone);
		editor.commit();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		canvas.save();
		// The keys are drawn below the scroll bar strip, which occupies the top mScrollBarHeight
		// pixels of the view.
		canvas.translate(0, mScrollBarHeight);

		// drawOneOctave draws at the current origin, so each translation by one octave width moves
		// the next octave to its place.
		drawOneOctave(canvas, 0);
		canvas.translate(mOneOctaveWidth, 0);
		drawOneOctave(canvas, 1);
		canvas.translate(mOneOctaveWidth, 0);
		drawOneOctave(canvas, 2);
		canvas.translate(mOneOctaveWidth, 0);

		// Key 48 is the 29th white key, seven white widths past octave 3's origin; its highlight
		// goes down before drawOneOctave(3) so the separators drawn there frame it.
		for (int i = 0; i < MAX_CHORD; i++)
			if (mPressedKeyList[i] == 12 * 4)
			{
				mDrawableWhiteKeyPressed.setBounds((int) (mWhiteKeyWidth * 7),
						0, (int) (mWhiteKeyWidth * 8), mHeight);
				mDrawableWhiteKeyPressed.draw(canvas);
				break;
			}

		drawOneOctave(canvas, 3);

		// One more black key centred on the right edge of the last white key, offset left by
		// mBlackKeyLeftFromCenter like the others; part of the bitmap lies past mWidth.
		canvas.drawBitmap(mBmpBlackKey,
				(int) (mWhiteKeyWidth * 8f - mBlackKeyLeftFromCenter), 0, null);

		// Highlights key 49, the black key just drawn; with no break, a key held in several slots
		// is painted once per slot.
		for (int i = 0; i < MAX_CHORD; i++)
			if (mPressedKeyList[i] == 12 * 4 + 1) {
				mDrawableBlackKeyPressed.setBounds(
						(int) (mWhiteKeyWidth * 8f - mBlackKeyLeftFromCenter),
						0,
						(int) (mWhiteKeyWidth * 8f + mBlackKeyRightFromCenter),
						(int) mBlackKeyHeight);
				mDrawableBlackKeyPressed.draw(canvas);

			}

		// Letters are placed at nine tenths of mHeight from the top of the view, without the
		// scroll bar offset; mHeight / 10 is integer division.
		canvas.restore();

		if (mDisplayLetters) {
			canvas.save();
			canvas.translate(0, mHeight - mHeight / 10);
			for (int i = 0; i < WHITE_KEY_NUM; i++)
				canvas.drawText(mNoteLetters[i % 7], i * mWhiteKeyWidth
						+ mWhiteKeyWidth / 2, 0, mLetterPaint);
			canvas.restore();
		}
		// The practice panel is drawn last, so it covers the upper part of the keys.
		if (mPracticeMode)
			mPracticeModePanel.draw(canvas);
	}

	/**
	 * Draws one octave at the current origin in four layers: pressed white highlights, separator
	 * lines, black key bitmaps, then pressed black highlights, each covering the one before. A
	 * free slot of -1 gives -1 / 12 == 0 in Java and so passes the test for octave 0, but -1 % 12
	 * is -1, which matches no branch, so nothing is drawn for it.
	 */
	void drawOneOctave(Canvas canvas, int octave) {
		for (int i = 0; i < MAX_CHORD; i++)
			if (mPressedKeyList[i] / 12 == octave) {
				int s = mPressedKeyList[i] % 12;
				if (s == 0) {
					mDrawableWhiteKeyPressed.setBounds(0, 0,
							(int) mWhiteKeyWidth, mHeight);
					mDrawableWhiteKeyPressed.draw(canvas);
				} else if (s == 2) {
					mDrawableWhiteKeyPressed.setBounds(
							(int) (mWhiteKeyWidth * 1), 0,
							(int) (mWhiteKeyWidth * 2), mHeight);
					mDrawableWhiteKeyPressed.draw(canvas);
				} else if (s == 4) {
					mDrawableWhiteKeyPressed.setBounds(
							(int) (mWhiteKeyWidth * 2), 0,
							(int) (mWhiteKeyWidth * 3), mHeight);
					mDrawableWhiteKeyPressed.draw(canvas);
				} else if (s == 5) {
					mDrawableWhiteKeyPressed.setBounds(
							(int) (mWhiteKeyWidth * 3), 0,
							(int) (mWhiteKeyWidth * 4), mHeight);
					mDrawableWhiteKeyPressed.draw(canvas);
				} else if (s == 7) {
					mDrawableWhiteKeyPressed.setBounds(
							(int) (mWhiteKeyWidth * 4), 0,
							(int) (mWhiteKeyWidth * 5), mHeight);
					mDrawableWhiteKeyPressed.draw(canvas);
				} else if (s == 9) {
					mDrawableWhiteKeyPressed.setBounds(
							(int) (mWhiteKeyWidth * 5), 0,
							(int) (mWhiteKeyWidth * 6), mHeight);
					mDrawableWhiteKeyPressed.draw(canvas);
				} else if (s == 11) {
					mDrawableWhiteKeyPressed.setBounds(
							(int) (mWhiteKeyWidth * 6), 0,
							(int) (mWhiteKeyWidth * 7), mHeight);
					mDrawableWhiteKeyPressed.draw(canvas);
				}
			}
		// Eight lines mark both edges of the seven white keys; the last line coincides with the
		// first line of the next octave.
		for (int i = 0; i < 8; i++)
			canvas.drawLine(mWhiteKeyWidth * i, 0, mWhiteKeyWidth * i, mHeight,
					mPaintSeparator);

		// Black keys sit on the boundaries after white keys 1, 2, 4, 5 and 6 of the octave, each
		// shifted left by 0.6 of its width, so 60 percent lies left of the boundary and 40 percent
		// right.
		canvas.drawBitmap(mBmpBlackKey, 1f * mWhiteKeyWidth
				- mBlackKeyLeftFromCenter, 0, null);
		canvas.drawBitmap(mBmpBlackKey, 2f * mWhiteKeyWidth
				- mBlackKeyLeftFromCenter, 0, null);
		canvas.drawBitmap(mBmpBlackKey, 4f * mWhiteKeyWidth
				- mBlackKeyLeftFromCenter, 0, null);
		canvas.drawBitmap(mBmpBlackKey, 5f * mWhiteKeyWidth
				- mBlackKeyLeftFromCenter, 0, null);
		canvas.drawBitmap(mBmpBlackKey, 6f * mWhiteKeyWidth
				- mBlackKeyLeftFromCenter, 0, null);

		// A second pass over the slots draws pressed black keys above the black bitmaps so their
		// highlights are not hidden.
		for (int i = 0; i < MAX_CHORD; i++)
			if (mPressedKeyList[i] / 12 == octave) {
				int s = mPressedKeyList[i] % 12;
				if (s == 1) {
					mDrawableBlackKeyPressed.setBounds(
							(int) (1f * mWhiteKeyWidth - mBlackKeyLeftFromCenter),
							0,
							(int) (1f * mWhiteKeyWidth + mBlackKeyRightFromCenter),
							(int) mBlackKeyHeight);
					mDrawableBlackKeyPressed.draw(canvas);
				} else if (s == 3) {
					mDrawableBlackKeyPressed.setBounds(
							(int) (mWhiteKeyWidth * 2f - mBlackKeyLeftFromCenter),
							0,
							(int) (mWhiteKeyWidth * 2f + mBlackKeyRightFromCenter),
							(int) mBlackKeyHeight);
					mDrawableBlackKeyPressed.draw(canvas);

				} else if (s == 6) {
					mDrawableBlackKeyPressed.setBounds(
							(int) (mWhiteKeyWidth * 4f - mBlackKeyLeftFromCenter),
							0,
							(int) (mWhiteKeyWidth * 4f + mBlackKeyRightFromCenter),
							(int) mBlackKeyHeight);
					mDrawableBlackKeyPressed.draw(canvas);

				} else if (s == 8) {
					mDrawableBlackKeyPressed.setBounds(
							(int) (mWhiteKeyWidth * 5f - mBlackKeyLeftFromCenter),
							0,
							(int) (mWhiteKeyWidth * 5f + mBlackKeyRightFromCenter),
							(int) mBlackKeyHeight);
					mDrawableBlackKeyPressed.draw(canvas);

				} else if (s == 10) {
					mDrawableBlackKeyPressed.setBounds(
							(int) (6f * mWhiteKeyWidth - mBlackKeyLeftFromCenter),
							0,
							(int) (6f * mWhiteKeyWidth + mBlackKeyRightFromCenter),
							(int) mBlackKeyHeight);
					mDrawableBlackKeyPressed.draw(canvas);

				}
			}

		super.onDraw(canvas);
	}

	/**
	 * Blits the mini keyboard bitmap that updateSize builds for the scroll bar strip; it relies on
	 * updateSize having run first.
	 */
	void drawFullKeyboard(Canvas canvas) {
		canvas.drawBitmap(mBmpMiniFullKeyboard, 0, 0, null);
	}

	/**
	 * Plays the key under a touch and marks it held in the first free slot.
	 */
	void playTouchedKey(int x, int y) {
		if (mSoundPool == null)
			return;
		int k = getTouchedKey(x, y);
		if (k >= SOUND_NUM)
			k = SOUND_NUM - 1;
		// A touch outside any key gives -1, which plays nothing and is not recorded.
		if (k >= 0) {
			// The key is recorded before it sounds, and whether or not a free slot is found.
			if (mRecording)
				mXPianoFileProcessor.addKey(k);
			// Arguments are left and right volume 1, priority 1, no loop, and mPitch as the rate.
			int s = mSoundPool.play(mSoundIDs[k], 1, 1, 1, 0, mPitch);
			// If all five slots are held, the sound still plays, but the key gets no slot and its
			// stream ID is not stored.
			for (int i = 0; i < MAX_CHORD; i++)
				if (mPressedKeyList[i] < 0) {
					mStreamIDs[k] = s;
					mPressedKeyList[i] = k;
					return;
				}

		}
	}

	/**
	 * Used while a finger slides: a key already held is not played again, so moving within one key
	 * does not retrigger it. A touch outside every key gives -1, which matches any free slot and
	 * returns at that check.
	 */
	void playTouchedKeyWithMove(int x, int y) {
		if (mSoundPool == null)
			return;
		int k = getTouchedKey(x, y);
		if (k >= SOUND_NUM)
			k = SOUND_NUM - 1;
		for (int i = 0; i < MAX_CHORD; i++)
			if (mPressedKeyList[i] == k) {
				return;
			}
		if (k >= 0) {
			if (mRecording)
				mXPianoFileProcessor.addKey(k);
			int s = mSoundPool.play(mSoundIDs[k], 1, 1, 1, 0, mPitch);
			for (int i = 0; i < MAX_CHORD; i++)
				if (mPressedKeyList[i] < 0) {
					mStreamIDs[k] = s;
					mPressedKeyList[i] = k;
					return;
				}
		}
	}

	/**
	 * Stops the last stream stored for the given key index; the index is not clamped here.
	 */
	void stopKey(int key) {
		if (mSoundPool != null)
			mSoundPool.stop(mStreamIDs[key]);
	}

	/**
	 * Stops the key under the touch and frees every slot that holds it.
	 */
	void stopKey(int x, int y) {
		int k = getTouchedKey(x, y);
		if (k >= SOUND_NUM)
			k = SOUND_NUM - 1;
		for (int i = 0; i < MAX_CHORD; i++)
			if (mPressedKeyList[i] == k) {
				mSoundPool.stop(mStreamIDs[k]);
				mPressedKeyList[i] = -1;
			}
	}

	/**
	 * Stops the stream of every held key and frees all slots; when the pool has been released, the
	 * slots are still freed.
	 */
	void stopAllKey() {
		for (int i = 0; i < MAX_CHORD; i++)
			if (mPressedKeyList[i] >= 0) {
				if (mSoundPool != null)
					mSoundPool.stop(mStreamIDs[mPressedKeyList[i]]);
				mPressedKeyList[i] = -1;
			}
	}

	/**
	 * Frees the slots of the key under the touch but leaves its sound playing, unlike stopKey.
	 */
	void releaseKey(int x, int y) {
		if (mSoundPool == null)
			return;
		int k = getTouchedKey(x, y);
		if (k >= SOUND_NUM)
			k = SOUND_NUM - 1;
		for (int i = 0; i < MAX_CHORD; i++)
			if (mPressedKeyList[i] == k) {
				mPressedKeyList[i] = -1;
			}
	}

	void releaseAllKey() {
		for (int i = 0; i < MAX_CHORD; i++)
			mPressedKeyList[i] = -1;
	}

	/**
	 * Marks the key under the touch as held without playing or recording it. A result of -1 is
	 * written into a free slot, which leaves the list as it was.
	 */
	void pressKey(int x, int y) {
		int k = getTouchedKey(x, y);
		if (k >= SOUND_NUM)
			k = SOUND_NUM - 1;
		for (int i = 0; i < MAX_CHORD; i++)
			if (mPressedKeyList[i] < 0) {
				mPressedKeyList[i] = k;
				return;
			}
	}

	/**
	 * Returns the field itself, so callers see later changes and their writes change the held
	 * keys.
	 */
	int[] getPressedKeyList() {
		return mPressedKeyList;
	}

	// Maps a touch position to a key index (12 per octave); the lower part
	// of the keyboard only hits white keys, the upper part also black keys.
	int getTouchedKey(int x, int y) {
		// Whole octaves to the left set the base index. With mWhiteKeyWidth 108 the octave is 756
		// wide, so x = 900 gives base 12 and a local x of 144.
		int base = ((int) (x / mOneOctaveWidth)) * 12;
		x = (int) (x % mOneOctaveWidth);
		// mBlackKeyTouchRegionY includes the scroll bar height, so y is measured from the top of
		// the view. At or below it only white keys can be hit.
		if (y >= mBlackKeyTouchRegionY) {
			if (x < mWhiteKeyWidth)
				return base + 0;
			else if (x < mWhiteKeyWidth * 2)
				return base + 2;
			else if (x < mWhiteKeyWidth * 3)
				return base + 4;
			else if (x < mWhiteKeyWidth * 4)
				return base + 5;
			else if (x < mWhiteKeyWidth * 5)
				return base + 7;
			else if (x < mWhiteKeyWidth * 6)
				return base + 9;
			else if (x < mWhiteKeyWidth * 7)
				return base + 11;
			else
				return -1;
		} else {
			// Above that line, each white key gives its ends to neighbouring black keys, widened
			// by mBlackKeyTouchMargin. With width 108: black width 67.5, left part 40.5, right
			// part 27, margin 13.5, so local x from 54 to 148.5 maps to key 1, a 94.5-wide zone
			// around a 67.5-wide key.
			if (x < mWhiteKeyWidth) {
				if (x >= mWhiteKeyWidth - mBlackKeyLeftFromCenter
						- mBlackKeyTouchMargin)
					return base + 1;
				else
					return base + 0;
			} else if (x < mWhiteKeyWidth * 2) {
				if (x <= mWhiteKeyWidth * 1 + mBlackKeyRightFromCenter
						+ mBlackKeyTouchMargin)
					return base + 1;
				else if (x >= mWhiteKeyWidth * 2 - mBlackKeyLeftFromCenter
						- mBlackKeyTouchMargin)
					return base + 3;
				else
					return base + 2;
			} else if (x < mWhiteKeyWidth * 3) {
				// E and F (semitones 4 and 5) share a boundary with no black key, so each of them
				// checks only its other side.
				if (x <= mWhiteKeyWidth * 2 + mBlackKeyRightFromCenter
						+ mBlackKeyTouchMargin)
					return base + 3;
				else
					return base + 4;
			} else if (x < mWhiteKeyWidth * 4) {
				if (x >= mWhiteKeyWidth * 4 - mBlackKeyLeftFromCenter
						- mBlackKeyTouchMargin)
					return base + 6;
				else
					return base + 5;
			} else if (x < mWhiteKeyWidth * 5) {
				if (x <= mWhiteKeyWidth * 4 + mBlackKeyRightFromCenter
						+ mBlackKeyTouchMargin)
					return base + 6;
				else if (x >= mWhiteKeyWidth * 5 - mBlackKeyLeftFromCenter
						- mBlackKeyTouchMargin)
					return base + 8;
				else
					return base + 7;
			} else if (x < mWhiteKeyWidth * 6) {
				if (x <= mWhiteKeyWidth * 5 + mBlackKeyRightFromCenter
						+ mBlackKeyTouchMargin)
					return base + 8;
				else if (x >= mWhiteKeyWidth * 6 - mBlackKeyLeftFromCenter
						- mBlackKeyTouchMargin)
					return base + 10;
				else
					return base + 9;
			} else if (x < mWhiteKeyWidth * 7) {
				if (x <= mWhiteKeyWidth * 6 + mBlackKeyRightFromCenter
						+ mBlackKeyTouchMargin)
					return base + 10;
				else
					return base + 11;
			} else
				return -1;
		}
	}

	/**
	 * w is the display width and h the keyboard height. sch is taken as the scroll bar height and,
	 * with scw, sizes the mini keyboard bitmap.
	 */
	public void updateSize(int w, int h, int sch, int scw) {
		mDisplayWidth = w;
		mScrollBarHeight = sch;
		mHeight = h;
		// Integer division, so white keys have whole pixel widths: 1080 / 10 gives 108, and a
		// display of 1085 also gives 108, leaving 5 pixels unused.
		mWhiteKeyWidth = w / ONE_DISPLAY_WHITE_KEY_NUM;
		mOneOctaveWidth = mWhiteKeyWidth * 7;
		// With a white width of 108: black width 67.5, left part 40.5 and right part 27 (together
		// the full width), touch margin 13.5.
		mBlackKeyWidth = mWhiteKeyWidth / 1.6f;
		mBlackKeyWidthHalf = mBlackKeyWidth / 2;
		mBlackKeyLeftFromCenter = mBlackKeyWidth * .6f;
		mBlackKeyRightFromCenter = mBlackKeyWidth * .4f;
		mBlackKeyTouchMargin = mBlackKeyWidth * .2f;
		mBlackKeyHeight = mHeight / 2f;
		// Black keys take the top half of the keys for drawing, but their touch zone extends to
		// 1/1.7 of the height, about 59 percent.
		mBlackKeyTouchRegionY = mHeight / 1.7f + mScrollBarHeight;
		// The full keyboard is wider than the display: 108 * 29 = 3132 pixels, scrolled by the
		// container.
		mWidth = (int) (mWhiteKeyWidth * WHITE_KEY_NUM);

		// The mini keyboard fits all 29 white keys into the width scw.
		mMiniWhiteKeyWidth = scw / (float) WHITE_KEY_NUM;
		mMiniBlackKeyWidthHalf = mMiniWhiteKeyWidth / 1.8f / 2;
		mMiniBlackKeyHeight = sch / 1.8f;

		// The black key is rendered from the nine-patch once per size, so each draw only blits a
		// bitmap.
		mBmpBlackKey = Bitmap.createBitmap((int) mBlackKeyWidth,
				(int) mBlackKeyHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mBmpBlackKey);
		mBlackKeyDrawable.setBounds(0, 0, (int) mBlackKeyWidth,
				(int) mBlackKeyHeight);
		mBlackKeyDrawable.draw(canvas);

		mBmpMiniFullKeyboard = Bitmap.createBitmap(scw, sch,
				Bitmap.Config.ARGB_8888);
		canvas = new Canvas(mBmpMiniFullKeyboard);
		// Thirty lines mark the edges of the 29 mini white keys.
		for (int i = 0; i < WHITE_KEY_NUM + 1; i++)
			canvas.drawLine(i * mMiniWhiteKeyWidth, 0, i * mMiniWhiteKeyWidth,
					mScrollBarHeight, mPaintSeparator);
		// Mini black keys follow the same pattern as the large ones, after white keys 1, 2, 4, 5
		// and 6 of each octave, plus one at position 29 on the right edge, matching key 49.
		canvas.drawRect(mMiniWhiteKeyWidth - mMiniBlackKeyWidthHalf, 0,
				mMiniWhiteKeyWidth + mMiniBlackKeyWidthHalf,
				mMiniBlackKeyHeight, mPaintBlackKey);
		canvas.drawRect(2 * mMiniWhiteKeyWidth - mMiniBlackKeyWidthHalf, 0, 2
				* mMiniWhiteKeyWidth + mMiniBlackKeyWidthHalf,
				mMiniBlackKeyHeight, mPaintBlackKey);
		canvas.drawRect(4 * mMiniWhiteKeyWidth - mMiniBlackKeyWidthHalf, 0, 4
				* mMiniWhiteKeyWidth + mMiniBlackKeyWidthHalf,
				mMiniBlackKeyHeight, mPaintBlackKey);
		canvas.drawRect(5 * mMiniWhiteKeyWidth - mMiniBlackKeyWidthHalf, 0, 5
				* mMiniWhiteKeyWidth + mMiniBlackKeyWidthHalf,
				mMiniBlackKeyHeight, mPaintBlackKey);
		canvas.drawRect(6 * mMiniWhiteKeyWidth - mMiniBlackKeyWidthHalf, 0, 6
				* mMiniWhiteKeyWidth + mMiniBlackKeyWidthHalf,
				mMiniBlackKeyHeight, mPaintBlackKey);
		canvas.drawRect(8 * mMiniWhiteKeyWidth - mMiniBlackKeyWidthHalf, 0, 8
				* mMiniWhiteKeyWidth + mMiniBlackKeyWidthHalf,
				mMiniBlackKeyHeight, mPaintBlackKey);
		canvas.drawRect(9 * mMiniWhiteKeyWidth - mMiniBlackKeyWidthHalf, 0, 9
				* mMiniWhiteKeyWidth + mMiniBlackKeyWidthHalf,
				mMiniBlackKeyHeight, mPaintBlackKey);
		canvas.drawRect(11 * mMiniWhiteKeyWidth - mMiniBlackKeyWidthHalf, 0,
				11 * mMiniWhiteKeyWidth + mMiniBlackKeyWidthHalf,
				mMiniBlackKeyHeight, mPaintBlackKey);
		canvas.drawRect(12 * mMiniWhiteKeyWidth - mMiniBlackKeyWidthHalf, 0,
				12 * mMiniWhiteKeyWidth + mMiniBlackKeyWidthHalf,
				mMiniBlackKeyHeight, mPaintBlackKey);
		canvas.drawRect(13 * mMiniWhiteKeyWidth - mMiniBlackKeyWidthHalf, 0,
				13 * mMiniWhiteKeyWidth + mMiniBlackKeyWidthHalf,
				mMiniBlackKeyHeight, mPaintBlackKey);
		canvas.drawRect(15 * mMiniWhiteKeyWidth - mMiniBlackKeyWidthHalf, 0,
				15 * mMiniWhiteKeyWidth + mMiniBlackKeyWidthHalf,
				mMiniBlackKeyHeight, mPaintBlackKey);
		canvas.drawRect(16 * mMiniWhiteKeyWidth - mMiniBlackKeyWidthHalf, 0,
				16 * mMiniWhiteKeyWidth + mMiniBlackKeyWidthHalf,
				mMiniBlackKeyHeight, mPaintBlackKey);
		canvas.drawRect(18 * mMiniWhiteKeyWidth - mMiniBlackKeyWidthHalf, 0,
				18 * mMiniWhiteKeyWidth + mMiniBlackKeyWidthHalf,
				mMiniBlackKeyHeight, mPaintBlackKey);
		canvas.drawRect(19 * mMiniWhiteKeyWidth - mMiniBlackKeyWidthHalf, 0,
				19 * mMiniWhiteKeyWidth + mMiniBlackKeyWidthHalf,
				mMiniBlackKeyHeight, mPaintBlackKey);
		canvas.drawRect(20 * mMiniWhiteKeyWidth - mMiniBlackKeyWidthHalf, 0,
				20 * mMiniWhiteKeyWidth + mMiniBlackKeyWidthHalf,
				mMiniBlackKeyHeight, mPaintBlackKey);
		canvas.drawRect(22 * mMiniWhiteKeyWidth - mMiniBlackKeyWidthHalf, 0,
				22 * mMiniWhiteKeyWidth + mMiniBlackKeyWidthHalf,
				mMiniBlackKeyHeight, mPaintBlackKey);
		canvas.drawRect(23 * mMiniWhiteKeyWidth - mMiniBlackKeyWidthHalf, 0,
				23 * mMiniWhiteKeyWidth + mMiniBlackKeyWidthHalf,
				mMiniBlackKeyHeight, mPaintBlackKey);
		canvas.drawRect(25 * mMiniWhiteKeyWidth - mMiniBlackKeyWidthHalf, 0,
				25 * mMiniWhiteKeyWidth + mMiniBlackKeyWidthHalf,
				mMiniBlackKeyHeight, mPaintBlackKey);
		canvas.drawRect(26 * mMiniWhiteKeyWidth - mMiniBlackKeyWidthHalf, 0,
				26 * mMiniWhiteKeyWidth + mMiniBlackKeyWidthHalf,
				mMiniBlackKeyHeight, mPaintBlackKey);
		canvas.drawRect(27 * mMiniWhiteKeyWidth - mMiniBlackKeyWidthHalf, 0,
				27 * mMiniWhiteKeyWidth + mMiniBlackKeyWidthHalf,
				mMiniBlackKeyHeight, mPaintBlackKey);
		canvas.drawRect(29 * mMiniWhiteKeyWidth - mMiniBlackKeyWidthHalf, 0,
				29 * mMiniWhiteKeyWidth + mMiniBlackKeyWidthHalf,
				mMiniBlackKeyHeight, mPaintBlackKey);
		Paint centerPaint = new Paint();
		centerPaint.setARGB(255, 32, 32, 128);
		centerPaint.setAntiAlias(true);
		centerPaint.setDither(true);
		// A dot near the bottom of the mini white key at index 14, the first white key of octave 2
		// (key index 24).
		canvas.drawCircle(14 * mMiniWhiteKeyWidth + mMiniWhiteKeyWidth / 2,
				sch * .8f, mMiniWhiteKeyWidth / 3.5f, centerPaint);

		// Letter size follows the key width, a third of it.
		mLetterPaint.setTextSize(mWhiteKeyWidth / 3);

		// The panel's indicator bitmaps depend on key widths, so they are rebuilt with them.
		if (mPracticeModePanel != null)
			mPracticeModePanel.updateSize();

		// onMeasure reports the same width and height, so both agree after a resize.
		setMeasuredDimension(mWidth, h);
	}

	/**
	 * Rescales the key widths, touch boundaries and black key bitmap for a new visible white key
	 * count, keeping heights and the mini keyboard. It needs mDisplayWidth from updateSize; num of
	 * zero makes the integer division throw ArithmeticException.
	 */
	public void changeOneDisplayWhiteKeyNum(int num) {
		ONE_DISPLAY_WHITE_KEY_NUM = num;
		mWhiteKeyWidth = mDisplayWidth / ONE_DISPLAY_WHITE_KEY_NUM;
		mOneOctaveWidth = mWhiteKeyWidth * 7;
		mBlackKeyWidth = mWhiteKeyWidth / 1.6f;
		mBlackKeyWidthHalf = mBlackKeyWidth / 2;
		mBlackKeyLeftFromCenter = mBlackKeyWidth * .6f;
		mBlackKeyRightFromCenter = mBlackKeyWidth * .4f;
		mBlackKeyTouchMargin = mBlackKeyWidth * .2f;
		mWidth = (int) (mWhiteKeyWidth * WHITE_KEY_NUM);
		mBmpBlackKey = Bitmap.createBitmap((int) mBlackKeyWidth,
				(int) mBlackKeyHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mBmpBlackKey);
		mBlackKeyDrawable.setBounds(0, 0, (int) mBlackKeyWidth,
				(int) mBlackKeyHeight);
		mBlackKeyDrawable.draw(canvas);
		mLetterPaint.setTextSize(mWhiteKeyWidth / 3);
		setMeasuredDimension(mWidth, mHeight);
		// The container lays the keyboard out again at its new width.
		requestLayout();
		mContainer.updateScrollCursor();
		if (mPracticeModePanel != null)
			mPracticeModePanel.updateSize();
	}

	/**
	 * The measure specs are ignored; the size comes from updateSize or changeOneDisplayWhiteKeyNum
	 * and is 0 by 0 before either runs.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(mWidth, mHeight);
	}

	/**
	 * Calls made while a load is running are dropped, as are requests for a tone that is already
	 * fully loaded.
	 */
	public void setTone(int t) {
		if (mToneLoading || t >= TONE_NUM)
			return;
		if (mTone == t && mSoundIDs[0] != -1)
			return;
		// The flag is set on the calling thread before the loader starts, so a second call is
		// refused at once; isToneLoading exposes it.
		mToneLoading = true;
		mTone = t;
		mLoadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// A previously loaded set is unloaded sample by sample and its pool replaced by a
				// new one, all on the loader thread.
				if (mSoundIDs[0] != -1) {
					for (int i = 0; i < SOUND_NUM; i++) {
						mSoundPool.unload(mSoundIDs[i]);
						mSoundIDs[i] = -1;
					}
					mSoundPool.release();
					mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC,
							100);
					if (mSoundPool == null) {
						mSoundPool = new SoundPool(4,
								AudioManager.STREAM_MUSIC, 100);
					}
				}
				switch (mTone) {
				case TONE_ACOUSTIC_GRAND_PIANO:
					// Loads 50 raw resources in a row by adding i to a base resource ID, which
					// relies on their IDs being consecutive and in key order. The first set is
					// used when mFixNoteValue is true, the other otherwise.
					if (mFixNoteValue)
						for (int i = 0; i < SOUND_NUM; i++)
							mSoundIDs[i] = mSoundPool.load(mContext,
									R.raw.tone000_120_36 + i, 1);
					else
						for (int i = 0; i < SOUND_NUM; i++)
							mSoundIDs[i] = mSoundPool.load(mContext,
									R.raw.tone000_960_36 + i, 1);
					break;
				case TONE_HARPSICHORD:
					if (mFixNoteValue)
						for (int i = 0; i < SOUND_NUM; i++)
							mSoundIDs[i] = mSoundPool.load(mContext,
									R.raw.tone006_120_36 + i, 1);
					else
						for (int i = 0; i < SOUND_NUM; i++)
							mSoundIDs[i] = mSoundPool.load(mContext,
									R.raw.tone006_960_36 + i, 1);
					break;
				// Tones with only one sample set ignore mFixNoteValue.
				case TONE_MUSIC_BOX:
					for (int i = 0; i < SOUND_NUM; i++)
						mSoundIDs[i] = mSoundPool.load(mContext,
								R.raw.tone010_120_36 + i, 1);
					break;
				case TONE_CHURCH_ORGAN:
					if (mFixNoteValue)
						for (int i = 0; i < SOUND_NUM; i++)
							mSoundIDs[i] = mSoundPool.load(mContext,
									R.raw.tone019_120_36 + i, 1);
					else
						for (int i = 0; i < SOUND_NUM; i++)
							mSoundIDs[i] = mSoundPool.load(mContext,
									R.raw.tone019_960_36 + i, 1);
					break;
				case TONE_SYNTHBASS:
					for (int i = 0; i < SOUND_NUM; i++)
						mSoundIDs[i] = mSoundPool.load(mContext,
								R.raw.tone038_120_36 + i, 1);
					break;
				case TONE_VIOLIN:
					if (mFixNoteValue)
						for (int i = 0; i < SOUND_NUM; i++)
							mSoundIDs[i] = mSoundPool.load(mContext,
									R.raw.tone042_120_36 + i, 1);
					else
						for (int i = 0; i < SOUND_NUM; i++)
							mSoundIDs[i] = mSoundPool.load(mContext,
									R.raw.tone042_960_36 + i, 1);
					break;
				case TONE_ORCHESTRA_HIT:
					for (int i = 0; i < SOUND_NUM; i++)
						mSoundIDs[i] = mSoundPool.load(mContext,
								R.raw.tone055_120_36 + i, 1);
					break;
				case TONE_FX_SOUND_TRACK:
					if (mFixNoteValue)
						for (int i = 0; i < SOUND_NUM; i++)
							mSoundIDs[i] = mSoundPool.load(mContext,
									R.raw.tone097_120_36 + i, 1);
					else
						for (int i = 0; i < SOUND_NUM; i++)
							mSoundIDs[i] = mSoundPool.load(mContext,
									R.raw.tone097_960_36 + i, 1);
					break;
				case TONE_FX_CRYSTAL:
					for (int i = 0; i < SOUND_NUM; i++)
						mSoundIDs[i] = mSoundPool.load(mContext,
								R.raw.tone098_120_36 + i, 1);
					break;
				case TONE_BIRD_TWEET:
					if (mFixNoteValue)
						for (int i = 0; i < SOUND_NUM; i++)
							mSoundIDs[i] = mSoundPool.load(mContext,
									R.raw.tone123_120_36 + i, 1);
					else
						for (int i = 0; i < SOUND_NUM; i++)
							mSoundIDs[i] = mSoundPool.load(mContext,
									R.raw.tone123_960_36 + i, 1);
					break;
				case TONE_TELEPHONE_BELL:
					if (mFixNoteValue)
						for (int i = 0; i < SOUND_NUM; i++)
							mSoundIDs[i] = mSoundPool.load(mContext,
									R.raw.tone124_120_36 + i, 1);
					else
						for (int i = 0; i < SOUND_NUM; i++)
							mSoundIDs[i] = mSoundPool.load(mContext,
									R.raw.tone124_960_36 + i, 1);
					break;
				case TONE_GUNSHOT:
					for (int i = 0; i < SOUND_NUM; i++)
						mSoundIDs[i] = mSoundPool.load(mContext,
								R.raw.tone127_120_36 + i, 1);
					break;
				}
				// SoundPool.load returns an ID before the sample is decoded, so the flag clears
				// once all loads are queued, which can be before every sample is ready to play.
				mToneLoading = false;
			}
		});
		mLoadThread.start();
	}

	public int getTone() {
		return mTone;
	}

	/**
	 * Refused in practice mode, which shares the file processor. A second call while recording
	 * keeps the current take instead of starting a new one, and still returns true.
	 */
	public boolean startRecording() {
		if (mPracticeMode) {
			Toast.makeText(mContext, "Please Quit Practice Mode",
					Toast.LENGTH_LONG).show();
			return false;
		}

		if (mXPianoFileProcessor == null)
			mXPianoFileProcessor = new XPianoFileProcessor();
		if (!mRecording) {
			mXPianoFileProcessor.createNew();
			mRecording = true;
		}
		return true;
	}

	/**
	 * Does nothing unless recording, so stopCreating runs once per take.
	 */
	public void stopRecording() {
		if (mRecording) {
			mRecording = false;
			mXPianoFileProcessor.stopCreating();
		}
	}

	public boolean isRecording() {
		return mRecording;
	}

	public boolean isToneLoading() {
		return mToneLoading;
	}

	/**
	 * Creates the panel and the shared file processor on first use, then redraws so the panel
	 * appears.
	 */
	public void startPractice() {
		mPracticeMode = true;

		if (mPracticeModePanel == null) {
			mPracticeModePanel = new PracticeModePanel();
			if (mXPianoFileProcessor == null)
				mXPianoFileProcessor = new XPianoFileProcessor();
			mPracticeModePanel.updateSize();
		}
		invalidate();
	}

	/**
	 * Setting the panel's stop flag ends the ticker thread started by resume, which then rewinds
	 * the panel.
	 */
	public void stopPractice() {
		mPracticeMode = false;
		if (mPracticeModePanel != null)
			mPracticeModePanel.stop();
		invalidate();
	}

	/**
	 * Same lazy creation as startPractice without entering practice mode, so a file can be loaded
	 * into the panel first.
	 */
	public void createPracticePanel() {
		if (mPracticeModePanel == null) {
			mPracticeModePanel = new PracticeModePanel();
			if (mXPianoFileProcessor == null)
				mXPianoFileProcessor = new XPianoFileProcessor();
			mPracticeModePanel.updateSize();
		}
	}

	/**
	 * Plays back an event list of key indices and times in milliseconds. resume starts a thread
	 * that asks for a redraw every 10 ms; each draw derives mCurrentTime from the wall clock and
	 * draws every event due within the next INDICATOR_DISPLAY_TIME as a bar falling toward the
	 * timing line.
	 */
	class PracticeModePanel {
		/**
		 * mElapsedTime is the playback position kept while paused; mStartTime is the wall clock at
		 * position 0 as an int; mCurrentTime is the position shown by the current frame.
		 */
		int mElapsedTime;
		int mStartTime;
		int mCurrentTime;
		int[] mKeys;
		int[] mTimes;
		int mEventNum;
		/**
		 * The latest event already in the past; draw starts scanning from it, so earlier events
		 * are not scanned again.
		 */
		int mCurrentEvent;
		boolean mPause;
		boolean mStop;
		boolean mUpdate;
		boolean mSound;
		/**
		 * One played flag per event index, sized for 500 events, so each event sounds once per
		 * run.
		 */
		boolean mSoundDone[];
		/**
		 * Posted from the ticker thread so invalidate runs on the view's thread.
		 */
		final Runnable invalidate = new Runnable() {
			@Override
			public void run() {
				invalidate();
			}
		};

		/**
		 * Panel height, a third of the keyboard's; it shadows Keyboard.mHeight, which is why
		 * updateSize names the outer field explicitly.
		 */
		int mHeight;
		int mTimingLineHeight;
		int mIndicatorHeight;
		Paint mTimingLinePaint;
		Paint mPanelSeparater;
		int mBackgroundColor;
		Paint mScaleSeparater;
		TextPaint mFileNamePaint;
		int mFileNameY;
		int mFileNameX;
		Bitmap mTimingIndicatorForBlackKey;
		Bitmap mTimingIndicatorForWhiteKey;
		/**
		 * An indicator appears this many milliseconds before its event time.
		 */
		final static int INDICATOR_DISPLAY_TIME = 2000;

		PracticeModePanel() {
			mBackgroundColor = 0x99000000;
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
			mFileNamePaint.setTextSize(mContext.getResources().getDimension(
					R.dimen.file_name_text));
			mFileNamePaint.setTextAlign(Paint.Align.LEFT);
			// The file name baseline sits 1.2 text sizes down and the time line twice that, both
			// indented half a text size.
			mFileNameY = (int) (mFileNamePaint.getTextSize() * 1.2);
			mFileNameX = (int) (mFileNamePaint.getTextSize() * .5);
			mSoundDone = new boolean[500];
			mSound = true;
		}

		void draw(Canvas canvas) {
			canvas.save();
			canvas.translate(0, mScrollBarHeight);
			// The panel covers the top of the keys with translucent black, clipped to its own
			// height below the scroll bar.
			canvas.clipRect(0, 0, mWidth, mHeight);
			canvas.drawColor(mBackgroundColor);

			for (int i = 0; i < WHITE_KEY_NUM; i++)
				canvas.drawLine(mWhiteKeyWidth * i, 0, mWhiteKeyWidth * i,
						mHeight, mScaleSeparater);
			canvas.drawLine(0, mHeight, mWidth, mHeight, mPanelSeparater);
			canvas.drawLine(0, mTimingLineHeight, mWidth, mTimingLineHeight,
					mTimingLinePaint);

			if (mUpdate)
				mCurrentTime = (int) (System.currentTimeMillis() - mStartTime);
			if (mXPianoFileProcessor.getFileName() != null)
				canvas.drawText(mXPianoFileProcessor.getFileName(),
						mContainer.getScrollX() + mFileNameX, mFileNameY,
						mFileNamePaint);

			if (mStop) {
				String time = String
						.format("0 / %.1f", mXPianoFileProcessor
								.getLastEventTime() / 1000.);
				canvas.drawText(time, mContainer.getScrollX() + mFileNameX,
						mFileNameY * 2, mFileNamePaint);
			} else {
				String time = String.format("%.1f / %.1f", mCurrentTime / 1000.,
						mXPianoFileProcessor.getLastEventTime() / 1000.);
				canvas.drawText(time, mContainer.getScrollX() + mFileNameX,
						mFileNameY * 2, mFileNamePaint);
			}

			// Relies on mTimes being in ascending order: the scan stops at the first event beyond
			// the display window. Passing the last event sets mStop, which ends the ticker loop.
			for (int i = mCurrentEvent; i < mEventNum; i++)
				if (mTimes[i] < mCurrentTime) {
					mCurrentEvent = i;
					if (mCurrentEvent == mEventNum - 1) {
						mStop = true;
						break;
					}
				} else if (mTimes[i] <= mCurrentTime + INDICATOR_DISPLAY_TIME
						&& mTimes[i] >= mCurrentTime) {
					// Bars fall from the top to the bottom over the window. Panel height 300,
					// event at 5000 ms, current time 4000 ms: top = 300 - 300 * 1000 / 2000 = 150,
					// halfway down.
					int top = mHeight
							- (mHeight * (mTimes[i] - mCurrentTime))
							/ INDICATOR_DISPLAY_TIME;

					// The key sounds when the bar's bottom reaches the timing line. With height
					// 300 the line is at 250, so top must reach 245, which happens about 366 ms
					// before the event time.
					if (mSound && top + mIndicatorHeight >= mTimingLineHeight
							&& !mSoundDone[i]) {
						if (mKeys[i] >= 0 && mKeys[i] < SOUND_NUM)
							mSoundPool.play(mSoundIDs[mKeys[i]], 1, 1, 1, 0,
									mPitch);
						mSoundDone[i] = true;
					}

					// Integer division picks the octave before the float multiply; semitones then
					// place the bar like the keys in drawOneOctave.
					float left_base = (mKeys[i] / 12 * mOneOctaveWidth);
					switch (mKeys[i] % 12) {
					case 0:
						canvas.drawBitmap(mTimingIndicatorForWhiteKey,
								left_base, top, null);
						break;
					case 1:
						canvas.drawBitmap(mTimingIndicatorForBlackKey,
								mWhiteKeyWidth + left_base
										- mBlackKeyLeftFromCenter, top, null);
						break;
					case 2:
						canvas.drawBitmap(mTimingIndicatorForWhiteKey,
								mWhiteKeyWidth + left_base, top, null);
						break;
					case 3:
						canvas.drawBitmap(mTimingIndicatorForBlackKey,
								mWhiteKeyWidth * 2 + left_base
										- mBlackKeyLeftFromCenter, top, null);
						break;
					case 4:
						canvas.drawBitmap(mTimingIndicatorForWhiteKey,
								mWhiteKeyWidth * 2 + left_base, top, null);
						break;
					case 5:
						canvas.drawBitmap(mTimingIndicatorForWhiteKey,
								mWhiteKeyWidth * 3 + left_base, top, null);
						break;
					case 6:
						canvas.drawBitmap(mTimingIndicatorForBlackKey,
								mWhiteKeyWidth * 4 + left_base
										- mBlackKeyLeftFromCenter, top, null);
						break;
					case 7:
						canvas.drawBitmap(mTimingIndicatorForWhiteKey,
								mWhiteKeyWidth * 4 + left_base, top, null);
						break;
					case 8:
						canvas.drawBitmap(mTimingIndicatorForBlackKey,
								mWhiteKeyWidth * 5 + left_base
										- mBlackKeyLeftFromCenter, top, null);
						break;
					case 9:
						canvas.drawBitmap(mTimingIndicatorForWhiteKey,
								mWhiteKeyWidth * 5 + left_base, top, null);
						break;
					case 10:
						canvas.drawBitmap(mTimingIndicatorForBlackKey,
								mWhiteKeyWidth * 6 + left_base
										- mBlackKeyLeftFromCenter, top, null);
						break;
					case 11:
						canvas.drawBitmap(mTimingIndicatorForWhiteKey,
								mWhiteKeyWidth * 6 + left_base, top, null);
						break;
					default:
						break;
					}
				} else
					break;
			canvas.restore();
		}

		/**
		 * Sets the position directly; negative positions become 0, so a seek cannot return to the
		 * lead-in before time 0.
		 */
		void currentTimeControll(int i) {
			mCurrentTime = i;
			if (mCurrentTime < 0) {
				mCurrentTime = 0;
			}
		}

		/**
		 * Takes a new event list from the shared file processor and leaves playback stopped,
		 * paused and positioned at the lead-in.
		 */
		void load() {
			if (mStop) {
				stop();
			}
			mEventNum = mXPianoFileProcessor.getEventNum();
			mKeys = mXPianoFileProcessor.getKeys();
			mTimes = mXPianoFileProcessor.getTimes();
			mStop = true;
			mUpdate = false;
			// Playback starts 2500 ms before time 0, so the first indicators appear after half a
			// second and fall the full 2000 ms before their events.
			mElapsedTime = -INDICATOR_DISPLAY_TIME - 500;
			mStartTime = (int) System.currentTimeMillis();
			mCurrentTime = mElapsedTime;
			for (int i = 0; i < mEventNum; i++)
				mSoundDone[i] = false;
		}

		public void stop() {
			mStop = true;
		}

		/**
		 * Freezes mCurrentTime by clearing mUpdate and keeps the reached position in mElapsedTime;
		 * the ticker thread keeps running.
		 */
		void pause() {
			if (mUpdate) {
				mUpdate = false;
				mElapsedTime = (int) (System.currentTimeMillis() - mStartTime);
			}
		}

		/**
		 * Does nothing if already running or if no events are loaded.
		 */
		void resume() {
			if (mUpdate || mEventNum == 0)
				return;
			mUpdate = true;
			// Moves the start time so mCurrentTime continues from mElapsedTime; right after load,
			// the position begins counting up from -2500.
			mStartTime = (int) (System.currentTimeMillis() - mElapsedTime);
			if (mStop) {
				mStop = false;
				// A ticker thread is started only from the stopped state, so pausing and resuming
				// reuse the running one.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						while (!mStop) {
							post(invalidate);
							try {
								Thread.sleep(10);
							} catch (Exception e) {
							}
						}
						// Once stopped, the panel rewinds and draws once more so the reset state
						// is shown.
						backToStart();
						post(invalidate);
					}
				});
				thread.start();
			}
		}

		/**
		 * Rewinds to the lead-in with every event unplayed; mCurrentEvent goes back to the first
		 * event.
		 */
		void backToStart() {
			mStop = true;
			mUpdate = false;
			mCurrentEvent = 0;
			mElapsedTime = -INDICATOR_DISPLAY_TIME - 500;
			mCurrentTime = mElapsedTime;
			for (int i = 0; i < mEventNum; i++)
				mSoundDone[i] = false;
		}

		/**
		 * Turns the sounding of events on or off; indicators are drawn either way.
		 */
		void sound(boolean b) {
			mSound = b;
		}

		void toggleSound() {
			mSound = !mSound;
		}

		/**
		 * Rebuilds the panel geometry from the keyboard's current sizes. It expects updateSize to
		 * have run, since Bitmap.createBitmap rejects a width of zero. The timing line sits at
		 * five sixths of the panel height, and the bars are solid cyan for black keys and solid
		 * blue for white keys.
		 */
		void updateSize() {
			mHeight = Keyboard.this.mHeight / 3;
			mTimingLineHeight = mHeight * 5 / 6;
			mIndicatorHeight = 5;
			Canvas canvas = new Canvas();

			mTimingIndicatorForBlackKey = Bitmap.createBitmap(
					(int) mBlackKeyWidth, mIndicatorHeight,
					Bitmap.Config.ARGB_8888);
			canvas.setBitmap(mTimingIndicatorForBlackKey);
			canvas.drawColor(0xff00ffff);
			mTimingIndicatorForWhiteKey = Bitmap.createBitmap(
					(int) mWhiteKeyWidth, mIndicatorHeight,
					Bitmap.Config.ARGB_8888);
			canvas.setBitmap(mTimingIndicatorForWhiteKey);
			canvas.drawColor(0xff0000ff);
		}
	}

}
