/*
 * Lets the user pick how many white keys span the screen, from 7 to 13 with 10 as the default,
 * stored as an int in default shared preferences. The dialog's plus and minus buttons change
 * mWhiteKeyNum, update the text and redraw KeyWidthSampleView. That inner view draws a keyboard
 * outline at the chosen key count. Only confirming the dialog saves the value.
 */
package com.pelveza.piano;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WhiteKeyNumPreference extends DialogPreference {
	private static int MAX = 13;
	private static int MIN = 7;
	public static double ONE_TRANSPOSE_RATIO = 1.05946309;
	private static SharedPreferences mPref;
	private static String KEY;
	
	private Context mContext;
	private TextView mTextView;
	private Button mPlusButton;
	private Button mMinusButton;
	private int mWhiteKeyNum;
	private KeyWidthSampleView mSampleView;

	public WhiteKeyNumPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public WhiteKeyNumPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context){
		mContext = context;
		KEY = mContext.getResources().getString(R.string.setting_key_white_key_num);
		mPref = PreferenceManager.getDefaultSharedPreferences(mContext);
		mWhiteKeyNum = mPref.getInt(KEY, 10);
	}

	@Override
	protected View onCreateDialogView() {
		
		LinearLayout ll = (LinearLayout) View.inflate(mContext, R.layout.white_key_num, null);
		mTextView = (TextView) ll.findViewById(R.id.WhiteKeyNumText);
		// Reloaded for each dialog, so changes from a cancelled dialog are dropped.
		mWhiteKeyNum = mPref.getInt(KEY, 10);
		mTextView.setText(mWhiteKeyNum+"");
		mPlusButton = (Button) ll.findViewById(R.id.WhiteKeyNumPlus);
		mPlusButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mWhiteKeyNum++;
				mTextView.setText(mWhiteKeyNum+"");
				// mSampleView is assigned further down, but before the view is returned, so it is
				// set by the time any click can arrive.
				mSampleView.setWhiteKeyNum(mWhiteKeyNum);
				if(mWhiteKeyNum >= MAX) mPlusButton.setEnabled(false);
				mMinusButton.setEnabled(true);
			}
		});
		mMinusButton = (Button) ll.findViewById(R.id.WhiteKeyNumMinus);
		mMinusButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mWhiteKeyNum--;
				mTextView.setText(mWhiteKeyNum+"");
				mSampleView.setWhiteKeyNum(mWhiteKeyNum);
				if(mWhiteKeyNum <= MIN) mMinusButton.setEnabled(false);
				mPlusButton.setEnabled(true);
			}
		});
		// Disables the button at whichever limit the loaded value has reached.
		if(mWhiteKeyNum <= MIN){
			mMinusButton.setEnabled(false);
		} else if(mWhiteKeyNum >= MAX){
			mPlusButton.setEnabled(false);
		}
		mSampleView = new KeyWidthSampleView(mContext);
		mSampleView.setWhiteKeyNum(mWhiteKeyNum);
		ll.addView(mSampleView);
		return ll;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if(positiveResult) {
			setValue(mWhiteKeyNum);
		}
		super.onDialogClosed(positiveResult);
	}
	
	
	private void setValue(float value) {
		
		SharedPreferences.Editor ed = mPref.edit();
		ed.putInt(KEY, mWhiteKeyNum);
		ed.commit();
	}
	
	class KeyWidthSampleView extends View {
		private Paint mLinePaint;
		private Paint mRectPaint;
		/**
		 * Full display width rather than the view's own width, so key width follows the display
		 * even when the dialog is narrower.
		 */
		private int mWindowWidth;
		private int mWhiteKeyNum;
		/**
		 * Stays 0 until onSizeChanged runs, so a draw before layout gives zero-height lines and
		 * rects.
		 */
		private int mHeight;
		
		public KeyWidthSampleView(Context context) {
			super(context);
			init(context);
		}
		
		private void init(Context context) {
			setBackgroundColor(Color.WHITE);
			WindowManager windowManager = (WindowManager) WhiteKeyNumPreference.this.mContext.getSystemService(Context.WINDOW_SERVICE);
	        Display display = windowManager.getDefaultDisplay();
	        DisplayMetrics metrics = new DisplayMetrics();
	        display.getMetrics(metrics);
	        mWindowWidth = metrics.widthPixels;
			
			mLinePaint = new Paint();
			mLinePaint.setARGB(255, 0, 0, 0);
			mLinePaint.setStyle(Paint.Style.STROKE);
			mLinePaint.setStrokeWidth(1);

			mRectPaint = new Paint();
			mRectPaint.setARGB(255, 0, 0, 0);
			mRectPaint.setStyle(Paint.Style.FILL);
		}
		
		public void setWhiteKeyNum(int num) {
			mWhiteKeyNum = num;
			invalidate();
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// Guards the division below; 0 is the field's value until setWhiteKeyNum is called.
			if(mWhiteKeyNum == 0) return;
			// The integer division happens before the float conversion: 1080 px over 7 keys gives
			// 154, not 154.29.
			float white_key_width = mWindowWidth / mWhiteKeyNum;
			float black_key_height = mHeight / 1.8f;
			// Black keys are 1/1.8 of a white key wide and 1/1.8 of the view height tall, centred
			// on a key boundary.
			float black_key_width_half = (white_key_width / 1.8f) / 2.0f;
			int m;
			for(int i=0; i<mWhiteKeyNum; i++){
				canvas.drawLine(i * white_key_width, 0, i * white_key_width, mHeight, mLinePaint);
				// Boundary i gets a black key when i % 7 is 1, 2, 4, 5 or 6. With 10 keys that is
				// boundaries 1, 2, 4, 5, 6, 8 and 9, while 0, 3 and 7 get none.
				m = i % 7;
				if(m == 1 || m == 2 || m == 4 || m == 5 || m == 6){
					canvas.drawRect(i * white_key_width - black_key_width_half,0, i * white_key_width + black_key_width_half, black_key_height,  mRectPaint);
				}
			}
		}
		
		
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			mHeight = h;
		}
	}

}
