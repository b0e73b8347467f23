/*
 * Lets the user pick a transpose of -12 to +12 steps in a dialog, stored as an int in default
 * shared preferences. The plus and minus buttons change mTranspose and recompute mPitch through
 * getPitch, and the test button plays eight samples at that rate. Only confirming the dialog
 * writes mTranspose back. init loads the samples and the stored value once, and each new dialog
 * re-reads the stored value.
 */
package com.pelveza.piano;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

public class TransposePreference extends DialogPreference {
	/**
	 * Rate factor per step; twelve steps multiply to about 2.0.
	 */
	public static double ONE_TRANSPOSE_RATIO = 1.05946309;
	private static SharedPreferences mPref;
	/**
	 * Static, so all instances share mPref and KEY, and each init assigns them again.
	 */
	private static String KEY;
	
	private Context mContext;
	private TextView mTextView;
	private Button mTestButton;
	private Button mDefaultButton;
	private Button mPlusButton;
	private Button mMinusButton;
	private int mTranspose;
	private float mPitch;
	private boolean mRunning;
	private SoundPool mSoundPool;
	private int[] mSoundIDs;

	public TransposePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public TransposePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context c){
		mContext = c;
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		mSoundIDs = new int[8];
		mSoundIDs[0] = mSoundPool.load(mContext, R.raw.tone000_120_60, 1);
		mSoundIDs[1] = mSoundPool.load(mContext, R.raw.tone000_120_62, 1);
		mSoundIDs[2] = mSoundPool.load(mContext, R.raw.tone000_120_64, 1);
		mSoundIDs[3] = mSoundPool.load(mContext, R.raw.tone000_120_65, 1);
		mSoundIDs[4] = mSoundPool.load(mContext, R.raw.tone000_120_67, 1);
		mSoundIDs[5] = mSoundPool.load(mContext, R.raw.tone000_120_69, 1);
		mSoundIDs[6] = mSoundPool.load(mContext, R.raw.tone000_120_71, 1);
		mSoundIDs[7] = mSoundPool.load(mContext, R.raw.tone000_120_72, 1);
		KEY = mContext.getResources().getString(R.string.setting_key_transpose);
		mPref = PreferenceManager.getDefaultSharedPreferences(mContext);
		mTranspose = mPref.getInt(KEY, 0);
		mPitch = getPitch(mTranspose);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
	}

	@Override
	protected View onCreateDialogView() {
		ScrollView sv = (ScrollView) View.inflate(mContext, R.layout.transpose, null);
		mTextView = (TextView) sv.findViewById(R.id.TransposeText);
		
		// Re-reading here drops steps made in an earlier dialog that was cancelled, since
		// mTranspose is only saved on confirm.
		mTranspose = mPref.getInt(KEY, 0);
		mPitch = getPitch(mTranspose);
		
		mTextView = (TextView) sv.findViewById(R.id.TransposeText);
		setText();
		mPlusButton = (Button) sv.findViewById(R.id.TransposePlus);
		mPlusButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mTranspose++;
				if(mTranspose >= 12) mPlusButton.setEnabled(false);
				mMinusButton.setEnabled(true);
				setText();
				mPitch = getPitch(mTranspose);
			}
		});
		mMinusButton = (Button) sv.findViewById(R.id.TransposeMinus);
		mMinusButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mTranspose--;
				if(mTranspose <= -12) mMinusButton.setEnabled(false);
				mPlusButton.setEnabled(true);
				setText();
				mPitch = getPitch(mTranspose);
			}
		});
		// Matches the button states to the loaded value; the click handlers keep them matched
		// afterwards.
		if(mTranspose >= 12){
			mPlusButton.setEnabled(false);
		} else if(mTranspose <= -12){
			mMinusButton.setEnabled(false);
		}
		mTestButton = (Button) sv.findViewById(R.id.PitchTestButton);
		mTestButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// mRunning lets only one playback thread run at a time, and taps during a run are
				// ignored; a run lasts about 3.2 s (8 samples, 400 ms apart). mPitch is read per
				// sample, so a step made mid-run applies to the remaining samples.
				if(!mRunning){
					mRunning = true;
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							for(int index=0; index<8; index++) {
								mSoundPool.play(mSoundIDs[index], 1.0f, 1.0f, 0, 0, mPitch);
								try {
									Thread.sleep(400);
								} catch (Exception e){}
							}
							mRunning = false;
						}
					}).start();
				}
			}
		});
		mDefaultButton = (Button) sv.findViewById(R.id.PitchSetDefault);
		mDefaultButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 0 is within both limits, so both buttons work again.
				mPlusButton.setEnabled(true);
				mMinusButton.setEnabled(true);
				mTranspose = 0;
				setText();
				// Same value as getPitch(0), so no recomputation is needed.
				mPitch = 1;
			}
		});
		return sv;
	}

	/**
	 * Frees the test scale's samples; Settings calls it as its screen is destroyed.
	 */
	void releaseSoundPool() {
		mSoundPool.release();
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// Cancelling saves nothing, though mTranspose keeps the unsaved value until the next
		// dialog re-reads it.
		if(positiveResult) {
			setValue(mTranspose);
		}
		super.onDialogClosed(positiveResult);
	}
	
	
	private void setValue(float value) {
		
		SharedPreferences.Editor ed = mPref.edit();
		ed.putInt(KEY, mTranspose);
		ed.commit();
	}
	
	private void setText() {
		// Positive steps get an explicit sign: 3 shows "+3", -2 shows "-2" and 0 shows "0".
		if(mTranspose == 0){
			mTextView.setText("0");
		} else if(mTranspose > 0){
			mTextView.setText("+" + mTranspose);
		} else{
			mTextView.setText("" + mTranspose);
		}
	}

	public static float getPitch(int transpose) {
		int i;
		float p = 1.0f;
		// Builds the factor by repeated multiplication or division, rounding to float at each
		// step: 2 gives about 1.1225, -1 about 0.9439, and 0 gives 1.
		if (transpose > 0) {
			for (i = 0; i < transpose; i++) {
				p = (float) (p * TransposePreference.ONE_TRANSPOSE_RATIO);
			}
		} else if (transpose < 0) {
			for (i = 0; i < -transpose; i++) {
				p = (float) (p / TransposePreference.ONE_TRANSPOSE_RATIO);
			}
		}
		return p;
	}

}
