/*
 * Wraps a Keyboard view in a ScrollView and turns touch, trackball and D-pad input into horizontal
 * scrolling and played notes. A strip of height mScrollBarHeight at the top is a scroll bar with a
 * left button, a right button and a cursor marking the visible part of the keyboard. Touches below
 * it go to the keyboard as content coordinates, which are the screen X plus getScrollX().
 * onSizeChanged derives the bar width, scroll steps and cursor geometry from the keyboard's
 * white-key width, and touch handling and drawing depend on those values. loadPreferences switches
 * hold-drag scrolling, sliding between keys and auto-scroll on release.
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

public class KeyboardContainer extends ScrollView{
	
	/**
	 * Posted to the UI thread; each run shifts the view by one button step, about a quarter of a
	 * white key.
	 */
	final Runnable scrollLeft = new Runnable(){
		public void run() {
			scrollBy(-mScrollStepButton,0);
		}};
		
	final Runnable scrollRight = new Runnable(){
		public void run() {
			scrollBy(mScrollStepButton,0);
	}};
	
	/**
	 * Posted repeatedly by the thread started on ACTION_UP, which sets mAutoScrollStep before it
	 * starts.
	 */
	final Runnable scrollAuto = new Runnable(){
		public void run() {
			scrollBy(mAutoScrollStep,0);
	}};
	
	/**
	 * Index of the pointer whose X drives hold-drag scrolling, paired with mPreX.
	 */
	int mPreIndex;
	
	Keyboard mKeyboard;
	Bitmap mBmpScrollLeft, mBmpScrollRight;
	Context mContext;
	Paint mScrollBarPaint,mScrollCursorPaint;
	
	int mWidth;
	int mScrollBarWidth,mScrollBarHeight,mScrollButtonWidth,mScrollCursorWidth;
	int mScrollStepTrackBall,mScrollStepButton,mAutoScrollStep,mAutoScrollStepNum,mAutoScrollDst;
	float mScrollCursorStep;
	
	float mPreX,mRemainScroll;
	
	boolean mScrolling,mAutoScrolling;
	boolean mHoldEnabled,mSoundWithMove,mAutoScrollActive;
		
	/**
	 * Snapshot of the pressed-key list taken at the start of a move, compared afterwards to stop
	 * keys that no finger covers any more.
	 */
	int[] mPressedKeyListCopy = new int[Keyboard.MAX_CHORD];
	
	public KeyboardContainer(Context context, AttributeSet attrs){
		super(context,attrs);
		init(context);
	}	
	
	public void init(Context context){
		mContext = context;
		mKeyboard = new Keyboard(context,this);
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
		
		// Focus lets onKeyDown receive the D-pad keys.
		setFocusable(true);
		requestFocus();			
	}
	
	@Override
	protected void onSizeChanged(int w,int h,int oldw,int oldh){
		super.onSizeChanged(w,h,oldw,oldh);
		mWidth = w;
		// The bar excludes both buttons, so a 480-pixel view with 40-pixel buttons leaves 400.
		mScrollBarWidth = w-mScrollButtonWidth*2;
		mKeyboard.updateSize(w,h,mScrollBarHeight,mScrollBarWidth);
		mScrollStepTrackBall = (int)mKeyboard.mWhiteKeyWidth;
		mScrollStepButton = (int)(mKeyboard.mWhiteKeyWidth/4)+1;
		mAutoScrollStep = mScrollStepButton/2;
		// Bar pixels per keyboard pixel, so a scroll X maps to a cursor left edge of X times this
		// value: 400/2000 gives 0.2, and scroll X 500 puts the cursor at 100.
		mScrollCursorStep = (float)mScrollBarWidth/mKeyboard.mWidth;
		// The cursor spans the bar-scaled width of ONE_DISPLAY_WHITE_KEY_NUM white keys, plus 2
		// pixels.
		mScrollCursorWidth = (int)(mKeyboard.mWhiteKeyWidth*Keyboard.ONE_DISPLAY_WHITE_KEY_NUM*mScrollBarWidth/mKeyboard.mWidth)+2;		
	}
	
	/**
	 * Recomputes the steps and cursor from the keyboard's current sizes and keeps the bar width
	 * from the last onSizeChanged. The button step here is a sixth of a white key plus one.
	 */
	public void updateScrollCursor(){
		mScrollStepTrackBall = (int)mKeyboard.mWhiteKeyWidth;
		mScrollStepButton = (int)(mKeyboard.mWhiteKeyWidth/6)+1;
		mAutoScrollStep = mScrollStepButton/2;
		mScrollCursorStep = (float)mScrollBarWidth/mKeyboard.mWidth;
		mScrollCursorWidth = (int)(mKeyboard.mWhiteKeyWidth*Keyboard.ONE_DISPLAY_WHITE_KEY_NUM*mScrollBarWidth/mKeyboard.mWidth)+2;
	}	
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		switch(keyCode){
			case KeyEvent.KEYCODE_DPAD_LEFT:
				// Each press moves one white key, and the event is still passed on to ScrollView.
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
		try{
			int action = ev.getAction();
			int actionCode = action&MotionEvent.ACTION_MASK;
			int index;
			
			switch(actionCode){
				case MotionEvent.ACTION_DOWN:
					// Pulls the pointer index that this action refers to out of the action bits.
					index = (action&MotionEvent.ACTION_POINTER_ID_MASK)>>MotionEvent.ACTION_POINTER_ID_SHIFT;
					if(ev.getY()>=mScrollBarHeight){
						mKeyboard.playTouchedKey((int)ev.getX(index)+getScrollX(), (int)ev.getY(index));
						if(mHoldEnabled){
							mPreX = ev.getX(index);
							mPreIndex = index;
						}
					}else{
						if(ev.getX()<=mScrollButtonWidth){
							post(scrollLeft);
							return true;
						}
						if(ev.getX()>=mWidth-mScrollButtonWidth){
							post(scrollRight);
							return true;
						}
						// Centres the cursor on the touch. With a touch at X 240, 40-pixel buttons
						// and a 60-pixel cursor, x is 170 and the ratio is 0.425 of a 400-pixel
						// bar, so the view scrolls to 0.425 of the keyboard width.
						float x = ev.getX(index)-mScrollButtonWidth-mScrollCursorWidth/2;
						float ratio = x/mScrollBarWidth;
						scrollTo((int)(mKeyboard.getWidth()*ratio), 0);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if(mHoldEnabled&&ev.getPointerCount()<=2){
						// A finger moving left gives a positive scroll, so the keys follow the
						// finger.
						int scroll = (int)(mPreX-ev.getX(mPreIndex));
						if(scroll>=1||scroll<=-1){
							scrollBy(scroll,0);
							// Carries the dropped fraction in mPreX so small moves add up: with
							// mPreX 100.0 and a new X of 97.4, the scroll is 2 and mPreX becomes
							// 97.4 + 0.6 = 98.0.
							mPreX = ev.getX(mPreIndex)+(mPreX-ev.getX(mPreIndex)-scroll);
						}
					}
					if(mSoundWithMove){
						for(int i=0;i<Keyboard.MAX_CHORD;i++)
							mPressedKeyListCopy[i] = mKeyboard.getPressedKeyList()[i];
					}
					// Any pointer inside the bar scrolls the same way as on a down event.
					for(int i=0;i<ev.getPointerCount();i++){
						if(ev.getY(i)<mScrollBarHeight){
							if(ev.getX(i)<=mScrollButtonWidth){
								post(scrollLeft);
								continue;
							}
							if(ev.getX(i)>=mWidth-mScrollButtonWidth){
								post(scrollRight);
								continue;
							}
							float x = ev.getX(i)-mScrollButtonWidth-mScrollCursorWidth/2;
							float ratio = x/mScrollBarWidth;
							scrollTo((int)(mKeyboard.getWidth()*ratio), 0);
						}
					}
					if(mSoundWithMove){
						for(int i=0;i<ev.getPointerCount();i++){
							if(ev.getY(i)>=mScrollBarHeight){
								mKeyboard.playTouchedKeyWithMove((int)ev.getX(i)+getScrollX(), (int)ev.getY(i));
							}
						}			
						// Pressed state is rebuilt from the pointers now over keys and then
						// compared with the snapshot.
						mKeyboard.releaseAllKey();
						for(int i=0;i<ev.getPointerCount();i++){
							if(ev.getY(i)>mScrollBarHeight){
								mKeyboard.pressKey((int)ev.getX(i)+getScrollX(), (int)ev.getY(i));
							}
						}
						for(int i=0;i<Keyboard.MAX_CHORD;i++){// stop all keys which are pressed but not on the screen any more
							if(mPressedKeyListCopy[i]>=0){
								boolean need_stop = true;
								for(int j=0;j<Keyboard.MAX_CHORD;j++){
									if(mPressedKeyListCopy[i]==mKeyboard.getPressedKeyList()[j]){
										need_stop = false;
										break;
									}
								}
								if(need_stop){
									mKeyboard.stopKey(mPressedKeyListCopy[i]);
								}
							}
						}
					}
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					index = (action&MotionEvent.ACTION_POINTER_ID_MASK)>>MotionEvent.ACTION_POINTER_ID_SHIFT;
					if(ev.getY(index)>=mScrollBarHeight){
						mKeyboard.playTouchedKey((int)ev.getX(index)+getScrollX(), (int)ev.getY(index));
					}
					break;
				case MotionEvent.ACTION_UP:
					// When the last finger lifts, keys are only released if mFixNoteValue is set;
					// otherwise their sounds are stopped.
					if(mKeyboard.mFixNoteValue)
						mKeyboard.releaseAllKey();
					else
						mKeyboard.stopAllKey();
					if(mAutoScrollActive&&ev.getY()>=mScrollBarHeight){
						// The target scroll puts the lifted point at the centre: content X minus
						// half the view width.
						mAutoScrollDst = (int)(ev.getX()+getScrollX()-mWidth/2);
						// Only distances over mAutoScrollStepNum pixels start an auto-scroll, so
						// each step moves at least one pixel.
						if(Math.abs(mAutoScrollDst-getScrollX())>mAutoScrollStepNum){
							mAutoScrolling = true;
							if(ev.getRawX()>=mWidth/2)
								mAutoScrollStep = Math.abs(mAutoScrollStep);
							else
								mAutoScrollStep = -Math.abs(mAutoScrollStep);
							// Splits the distance into mAutoScrollStepNum parts: 300 pixels gives
							// 20 per step, and integer division drops any remainder.
							mAutoScrollStep = (mAutoScrollDst-getScrollX())/mAutoScrollStepNum;
							// The thread only posts; the scrolling itself runs on the UI thread,
							// about one step every 5 ms, while mAutoScrolling stays true.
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
					break;
				case MotionEvent.ACTION_POINTER_UP:
					// Only the key under the lifted pointer is released or stopped.
					index = (action&MotionEvent.ACTION_POINTER_ID_MASK)>>MotionEvent.ACTION_POINTER_ID_SHIFT;
					if(mKeyboard.mFixNoteValue)
						mKeyboard.releaseKey((int)ev.getX(index)+getScrollX(),(int)ev.getY(index));
					else
						mKeyboard.stopKey((int)ev.getX(index)+getScrollX(),(int)ev.getY(index));
					// Assumes at most two pointers: the hold-drag switches to whichever of indices
					// 0 and 1 stayed down, which is index 0 in the events after this one.
					mPreX = ev.getX(index==0?1:0);
					mPreIndex = 0;
					break;
			}
			// Redraws after every handled action. Any exception is swallowed, and the event is
			// still reported as consumed.
			invalidate();
		}catch(Exception e){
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
		// Defaults: sliding sound and hold-drag on, auto-scroll off.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		mSoundWithMove = pref.getBoolean(Main.PREF_KEY_SOUND_WITH_MOVE,true);
		mAutoScrollActive = pref.getBoolean(Main.PREF_KEY_AUTOSCROLL,false);
		mHoldEnabled = pref.getBoolean(Main.PREF_KEY_HOLD_MAIN_KEYBOARD,true);
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		canvas.save();
		// Translating by the scroll X pins the bar and buttons to the visible area while the
		// content scrolls.
		canvas.translate(getScrollX(), 0);
		canvas.drawLine(0,1,mWidth,1,mScrollBarPaint);
		canvas.drawLine(0,mScrollBarHeight-1,mWidth,mScrollBarHeight-1,mScrollBarPaint);
		canvas.drawBitmap(mBmpScrollLeft, 0, 0, null);
		canvas.drawBitmap(mBmpScrollRight, mWidth-mScrollButtonWidth, 0, null);
		
		// Everything drawn after this starts just past the left button.
		canvas.translate(mScrollButtonWidth, 0);
		mKeyboard.drawFullKeyboard(canvas);
		
		float scrollX = getScrollX();
		// The cursor runs from the scaled scroll X to that point plus the cursor width and 1,
		// below the 2-pixel top line.
		canvas.drawRect(mScrollCursorStep*scrollX,2,mScrollCursorStep*getScrollX()+1+mScrollCursorWidth,mScrollBarHeight,mScrollCursorPaint);
		canvas.restore();
	}
	
}
