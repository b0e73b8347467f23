/*
 * Single-touch counterpart of the scrolling container, wrapping a KeyboardOld view with the same
 * top scroll bar, sizing and drawing. Touch state carries across events. A down on a scroll button
 * starts a thread that posts a scroll step every 10 ms while mScrolling stays true. A down on the
 * bar between the buttons grabs the cursor until release, and a down below the bar plays a key.
 * Up, cancel and outside events end whichever of these began, may start an auto-scroll, and stop
 * the current sound.
 */
package com.pelveza.piano;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class KeyboardContainerOld extends ScrollView{
	
	KeyboardOld mKeyboard;
	Bitmap mBmpScrollLeft, mBmpScrollRight;
	Context mContext;
	Paint mScrollBarPaint,mScrollCursorPaint;
	
	int mWidth;
	int mScrollBarWidth,mScrollBarHeight,mScrollButtonWidth,mScrollCursorWidth;
	int mScrollStepTrackBall,mScrollStepButton,mAutoScrollStep,mAutoScrollStepNum,mAutoScrollDst;
	float mScrollCursorStep;
	
	float mPreX,mRemainScroll;
	
	/**
	 * mScrolling keeps the button threads looping, mHoldScrollCursor makes moves drag the cursor,
	 * and mAutoScrolling keeps the auto-scroll thread posting.
	 */
	boolean mScrolling,mAutoScrolling,mHoldScrollCursor;
	boolean mHoldEnabled,mSoundWithMove,mAutoScrollActive;
	
	final Runnable scrollLeft = new Runnable(){
		public void run() {
			scrollBy(-mScrollStepButton,0);
		}};
		
	final Runnable scrollRight = new Runnable(){
		public void run() {
			scrollBy(mScrollStepButton,0);
	}};
		
	final Runnable scrollAuto = new Runnable(){
		public void run() {
			scrollBy(mAutoScrollStep,0);
	}};		
	
	public KeyboardContainerOld(Context context, AttributeSet attrs){
		super(context,attrs);
		init(context);
	}
	
	public void init(Context context){
		mContext = context;
		mKeyboard = new KeyboardOld(context,this);
		addView(mKeyboard);
		
		// An auto-scroll reaches its target in this many posted steps.
		mAutoScrollStepNum = 15;
		mScrollBarHeight = (int)context.getResources().getDimension(R.dimen.scroll_bar_height);
		mScrollButtonWidth = (int)context.getResources().getDimension(R.dimen.scroll_button_width);
		
		
		mBmpScrollLeft = BitmapFactory.decodeResource(context.getResources(),R.drawable.btn_scroll_left);
		mBmpScrollRight = BitmapFactory.decodeResource(context.getResources(),R.drawable.btn_scroll_right);
		// Both button bitmaps are rescaled to the button width and the bar height.
		if(mBmpScrollLeft.getWidth()!=mScrollBarWidth||mBmpScrollLeft.getHeight()!=mScrollBarHeight){
			mBmpScrollLeft = Bitmap.createScaledBitmap(mBmpScrollLeft,mScrollButtonWidth,mScrollBarHeight,true);
			mBmpScrollRight = Bitmap.createScaledBitmap(mBmpScrollRight,mScrollButtonWidth,mScrollBarHeight,true);
		}
		
		mScrollBarPaint = new Paint();
		mScrollBarPaint.setARGB(0xff,0,0,0);
		mScrollBarPaint.setStrokeWidth(2.0f);
		mScrollCursorPaint = new Paint();
		mScrollCursorPaint.setARGB(0x80,0,128,255);
		
		setFocusable(true);
		requestFocus();
	}
	
	@Override
	protected void onSizeChanged(int w,int h,int oldw,int oldh){
		super.onSizeChanged(w,h,oldw,oldh);
		mWidth = w;
		mScrollBarWidth = w-mScrollButtonWidth*2;
		mKeyboard.updateSize(w,h,mScrollBarHeight,mScrollBarWidth);
		mScrollStepTrackBall = (int)mKeyboard.mWhiteKeyWidth;
		// The button step is a sixth of a white key plus one, so a 60-pixel key gives 11 and an
		// auto step of 5.
		mScrollStepButton = (int)(mKeyboard.mWhiteKeyWidth/6)+1;
		mAutoScrollStep = mScrollStepButton/2;
		// Bar pixels per keyboard pixel, used to place the cursor from the scroll X.
		mScrollCursorStep = (float)mScrollBarWidth/mKeyboard.mWidth;
		mScrollCursorWidth = (int)(mKeyboard.mWhiteKeyWidth*KeyboardOld.ONE_DISPLAY_WHITE_KEY_NUM*mScrollBarWidth/mKeyboard.mWidth)+2;
	}
	
	public void updateScrollCursor(){
		mScrollStepTrackBall = (int)mKeyboard.mWhiteKeyWidth;
		mScrollStepButton = (int)(mKeyboard.mWhiteKeyWidth/6)+1;
		mAutoScrollStep = mScrollStepButton/2;
		mScrollCursorStep = (float)mScrollBarWidth/mKeyboard.mWidth;
		mScrollCursorWidth = (int)(mKeyboard.mWhiteKeyWidth*KeyboardOld.ONE_DISPLAY_WHITE_KEY_NUM*mScrollBarWidth/mKeyboard.mWidth)+2;
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		switch(keyCode){
			case KeyEvent.KEYCODE_DPAD_LEFT:
				scrollBy(-(int)mKeyboard.mWhiteKeyWidth,0);
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				scrollBy((int)mKeyboard.mWhiteKeyWidth,0);
				break;
		}
		return super.onKeyDown(keyCode,event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev){
		// Clearing this on every touch event stops a running auto-scroll at its next loop check.
		mAutoScrolling = false;
		if(ev.getAction()==MotionEvent.ACTION_DOWN){
			if(ev.getY()<=mScrollBarHeight){// scroll bar touched
				// Each button zone reaches a quarter of a cursor width into the bar.
				if(ev.getX()<=mScrollButtonWidth+mScrollCursorWidth/4){
					mScrolling = true;
					// The loop keeps posting left steps until a release clears mScrolling.
					new Thread(new Runnable(){
						public void run(){
							while(mScrolling){
								post(scrollLeft);
								try{
									Thread.sleep(10);
								}catch(Exception e){}
							}
						}
					}).start();
				}else if(ev.getX()>=mWidth-mScrollButtonWidth-mScrollCursorWidth/4){
					mScrolling = true;
					new Thread(new Runnable(){
						public void run(){
							while(mScrolling){
								post(scrollRight);
								try{
									Thread.sleep(10);
								}catch(Exception e){}
							}
						}
					}).start();
				}else{
					// Centres the cursor on the touch, then holds it so later moves keep dragging
					// it.
					float x = ev.getX()-mScrollButtonWidth-mScrollCursorWidth/2;
					float ratio = x/mScrollBarWidth;
					scrollTo((int)(mKeyboard.getWidth()*ratio), 0);
					mHoldScrollCursor = true;
				}
			}else{
				mKeyboard.playTouchedKey((int)ev.getX()+getScrollX(), (int)ev.getY());
				if(mHoldEnabled)
					mPreX = ev.getX();
				invalidate();
			}				
		}else if(ev.getAction()==MotionEvent.ACTION_CANCEL||
				ev.getAction()==MotionEvent.ACTION_OUTSIDE||
				ev.getAction()==MotionEvent.ACTION_UP){
			// A release ends a button scroll or cursor grab first; auto-scroll is considered only
			// when neither was active.
			if(mScrolling)
				mScrolling = false;
			else if(mHoldScrollCursor)
				mHoldScrollCursor = false;
			else{
				if(mAutoScrollActive&&ev.getY()>=mScrollBarHeight){
					mAutoScrollDst = (int)(ev.getX()+getScrollX()-mWidth/2);
					// Distances of mAutoScrollStepNum pixels or less are ignored, so every step
					// moves at least one pixel.
					if(Math.abs(mAutoScrollDst-getScrollX())>mAutoScrollStepNum){
						mAutoScrolling = true;
						if(ev.getRawX()>=mWidth/2)
							mAutoScrollStep = Math.abs(mAutoScrollStep);
						else
							mAutoScrollStep = -Math.abs(mAutoScrollStep);
						// The distance is split into mAutoScrollStepNum equal integer steps, 5 ms
						// apart.
						mAutoScrollStep = (mAutoScrollDst-getScrollX())/mAutoScrollStepNum;
						new Thread(new Runnable(){
							public void run(){
								for(int c=0;mAutoScrolling&&c<mAutoScrollStepNum;c++){
									post(scrollAuto);
									try{
										Thread.sleep(5);
									}catch(Exception e){}
								}
							}
						}).start();
					}
				}
			}
			// Every release stops the current sound and resets mPreSound to -1.
			mKeyboard.stopCurrentSound();
			mKeyboard.mPreSound = -1;
			invalidate();
		}else if(ev.getAction()==MotionEvent.ACTION_MOVE){
			// While the cursor is held, the finger's X drives it even below the bar.
			if(mHoldScrollCursor){
				float x = ev.getX()-mScrollButtonWidth-mScrollCursorWidth/2;
				float ratio = x/mScrollBarWidth;
				scrollTo((int)(mKeyboard.getWidth()*ratio), 0);
			}else{
				if(ev.getY()>=mScrollBarHeight){
					if(mHoldEnabled){
						// A finger moving left scrolls right, so the keys follow the finger.
						int scroll = (int)(mPreX-ev.getX());
						if(scroll>=1||scroll<=-1){
							scrollBy(scroll,0);
							// Keeps the fractional remainder so sub-pixel movement accumulates
							// across moves.
							mPreX = ev.getX()+(mPreX-ev.getX()-scroll);
						}
					}
					if(mSoundWithMove){
						mKeyboard.playTouchedKeyWithMove((int)ev.getX()+getScrollX(), (int)ev.getY());
						invalidate();
					}
				}
			}
		}else{
			// Other actions are left unconsumed.
			return false;
		}
		return true;		
	}
	
	@Override
	public boolean onTrackballEvent(MotionEvent event){
		// Trackball X motion is scaled by one white-key width.
		scrollBy((int)(event.getX()*mScrollStepTrackBall),0);
		return true;
	}
	
	public void savePreferences(){
		mKeyboard.savePreferences();
	}
	
	public void loadPreferences(){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		mSoundWithMove = pref.getBoolean(Main.PREF_KEY_SOUND_WITH_MOVE,true);
		mAutoScrollActive = pref.getBoolean(Main.PREF_KEY_AUTOSCROLL,false);
		mHoldEnabled = pref.getBoolean(Main.PREF_KEY_HOLD_MAIN_KEYBOARD,true);
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		canvas.save();
		// Pins the bar and buttons to the visible area while the content scrolls.
		canvas.translate(getScrollX(), 0);
		canvas.drawLine(0,1,mWidth,1,mScrollBarPaint);
		canvas.drawLine(0,mScrollBarHeight-1,mWidth,mScrollBarHeight-1,mScrollBarPaint);
		canvas.drawBitmap(mBmpScrollLeft, 0, 0, null);
		canvas.drawBitmap(mBmpScrollRight, mWidth-mScrollButtonWidth, 0, null);
		
		canvas.translate(mScrollButtonWidth, 0);
		mKeyboard.drawFullKeyboard(canvas);
		
		float scrollX = getScrollX();
		// The cursor's left edge is the scroll X times mScrollCursorStep, and its width comes from
		// onSizeChanged.
		canvas.drawRect(mScrollCursorStep*scrollX,2,mScrollCursorStep*getScrollX()+1+mScrollCursorWidth,mScrollBarHeight,mScrollCursorPaint);
		canvas.restore();
	}
	
}
