package com.pelveza.piano;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * P1 (play keys) and P2 (scroll the keyboard) through Main's layout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = KeyboardTest.StopRecordingSoundPool.class)
public class KeyboardTest {

	/** Records the streams the keyboard stops; the stock shadow ignores stop(). */
	@Implements(SoundPool.class)
	public static class StopRecordingSoundPool extends ShadowSoundPool {
		static List<Integer> stopped = new ArrayList<Integer>();

		@Implementation
		protected void stop(int streamID) {
			stopped.add(streamID);
		}
	}

	KeyboardContainer container;
	Keyboard kb;

	@Before
	public void setUp() {
		StopRecordingSoundPool.stopped.clear();
	}

	void start(boolean fixNote) throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("transpose", 2).putBoolean("fix_note_value", fixNote).commit();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		container = (KeyboardContainer) main.findViewById(R.id.keyboard);
		kb = container.mKeyboard;
		for (int i = 0; i < 500 && kb.isToneLoading(); i++)
			Thread.sleep(10);
	}

	void touch(int action, float x, float y) {
		MotionEvent ev = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
		container.dispatchTouchEvent(ev);
		ev.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	float whiteY() {
		return container.getHeight() - 5;
	}

	float blackY() {
		return container.mScrollBarHeight + 5;
	}

	void assertPlayed(int rawId) {
		List<ShadowSoundPool.Playback> p = shadowOf(kb.mSoundPool).getResourcePlaybacks(rawId);
		assertEquals(1, p.size());
		assertEquals(TransposePreference.getPitch(2), p.get(0).rate, 1e-6);
	}

	@Test
	public void touchPlaysAndLiftStops() throws Exception {
		start(false);
		touch(MotionEvent.ACTION_DOWN, kb.mWhiteKeyWidth / 2, whiteY());
		assertPlayed(R.raw.tone000_960_36);
		assertEquals(0, kb.getPressedKeyList()[0]);
		touch(MotionEvent.ACTION_UP, kb.mWhiteKeyWidth / 2, whiteY());
		assertEquals(-1, kb.getPressedKeyList()[0]);
		assertEquals(1, StopRecordingSoundPool.stopped.size());

		touch(MotionEvent.ACTION_DOWN, kb.mWhiteKeyWidth, blackY());
		assertPlayed(R.raw.tone000_960_37);
		// sliding onto the next white key with "sound with move" plays it and stops the black key
		touch(MotionEvent.ACTION_MOVE, kb.mWhiteKeyWidth * 1.5f, whiteY());
		assertPlayed(R.raw.tone000_960_38);
		assertEquals(2, kb.getPressedKeyList()[0]);
		assertEquals(2, StopRecordingSoundPool.stopped.size());
	}

	@Test
	public void fixNoteReleasesWithoutStopping() throws Exception {
		start(true);
		touch(MotionEvent.ACTION_DOWN, kb.mWhiteKeyWidth / 2, whiteY());
		assertPlayed(R.raw.tone000_120_36);
		touch(MotionEvent.ACTION_UP, kb.mWhiteKeyWidth / 2, whiteY());
		assertEquals(-1, kb.getPressedKeyList()[0]);
		assertTrue(StopRecordingSoundPool.stopped.isEmpty());
	}

	@Test
	public void scrollBarButtonsTapAndHoldDrag() throws Exception {
		start(true);
		touch(MotionEvent.ACTION_DOWN, container.mWidth - 2, 2);
		assertEquals(container.mScrollStepButton, container.getScrollX());
		touch(MotionEvent.ACTION_DOWN, 2, 2);
		assertEquals(0, container.getScrollX());

		// a tap in the middle of the bar centres the cursor there
		float x = container.mScrollButtonWidth + container.mScrollBarWidth / 2f;
		touch(MotionEvent.ACTION_DOWN, x, 2);
		int expected = (int) (kb.getWidth() * ((x - container.mScrollButtonWidth - container.mScrollCursorWidth / 2) / container.mScrollBarWidth));
		assertEquals(expected, container.getScrollX());

		// holding a key and dragging left scrolls right by the same distance
		touch(MotionEvent.ACTION_DOWN, 200, whiteY());
		touch(MotionEvent.ACTION_MOVE, 150, whiteY());
		assertEquals(expected + 50, container.getScrollX());
	}

	@Test
	public void touchedKeyBoundaries() throws Exception {
		start(true);
		int w = (int) kb.mWhiteKeyWidth;
		int y = (int) whiteY();
		assertEquals(0, kb.getTouchedKey(w - 1, y));
		assertEquals(2, kb.getTouchedKey(w, y));
		assertEquals(11, kb.getTouchedKey(7 * w - 1, y));
		assertEquals(12, kb.getTouchedKey(7 * w, y));
		y = (int) blackY();
		float left = kb.mBlackKeyLeftFromCenter + kb.mBlackKeyTouchMargin;
		float right = kb.mBlackKeyRightFromCenter + kb.mBlackKeyTouchMargin;
		assertEquals(0, kb.getTouchedKey((int) Math.ceil(w - left) - 1, y));
		assertEquals(1, kb.getTouchedKey((int) Math.ceil(w - left), y));
		assertEquals(1, kb.getTouchedKey((int) (w + right), y));
		assertEquals(2, kb.getTouchedKey((int) (w + right) + 1, y));
		// between E and F there is no black key
		assertEquals(4, kb.getTouchedKey(3 * w - 1, y));
		assertEquals(5, kb.getTouchedKey(3 * w, y));
	}
}
