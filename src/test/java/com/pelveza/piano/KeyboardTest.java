/*
 * Builds Main under Robolectric and drives its KeyboardContainer with synthetic MotionEvents,
 * reading which tones sound from the SoundPool shadow and which streams stop from
 * StopRecordingSoundPool. start commits the transpose and fix_note_value preferences before Main
 * is built, then waits for tones to load; touch builds one event with several pointers and idles
 * the main looper afterwards so posted work has run before any assertion. The hold flag makes
 * loads spin so pause, resume and release can be tested while loading is under way. setUp resets
 * the shadow's static state because it is shared by every test.
 */
package com.pelveza.piano;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Playing keys (touch, slide, release or stop) and scrolling the keyboard, through Main's layout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = KeyboardTest.StopRecordingSoundPool.class)
public class KeyboardTest {

	/** Records the streams the keyboard stops; the stock shadow ignores stop(). */
	@Implements(SoundPool.class)
	public static class StopRecordingSoundPool extends ShadowSoundPool {
		/**
		 * Static, so it survives across tests; setUp clears it.
		 */
		static List<Integer> stopped = new ArrayList<Integer>();

		@Implementation
		protected void stop(int streamID) {
			// Records the stream instead of stopping anything, so the tests can count stops.
			stopped.add(streamID);
		}

		/** While set, tone loads wait, as a slow load would. */
		static volatile boolean hold;

		@Override
		@Implementation
		protected int load(Context context, int resId, int priority) {
			// Spins until another thread clears hold; the field is volatile so that change is seen
			// here.
			while (hold)
				Thread.yield();
			return super.load(context, resId, priority);
		}
	}

	KeyboardContainer container;
	Keyboard kb;

	@Before
	public void setUp() {
		StopRecordingSoundPool.stopped.clear();
		StopRecordingSoundPool.hold = false;
	}

	void start(boolean fixNote) throws Exception {
		// commit() writes synchronously, so Main reads transpose 2 and the chosen fix_note_value
		// when it is set up.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("transpose", 2).putBoolean("fix_note_value", fixNote).commit();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		container = (KeyboardContainer) main.findViewById(R.id.keyboard);
		kb = container.mKeyboard;
		// Polls for at most 500 times 10 ms, five seconds, and goes on without failing if loading
		// is still under way.
		for (int i = 0; i < 500 && kb.isToneLoading(); i++)
			Thread.sleep(10);
	}

	/** One finger a pair of x and y, in index order. */
	void touch(int action, float... xy) {
		// Integer division ignores an odd trailing value: five numbers give two pointers.
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		// Pointer ids equal their index, and the event uses the current uptime with default meta,
		// button and precision values.
		MotionEvent ev = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, ids.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
		container.dispatchTouchEvent(ev);
		ev.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	float whiteY() {
		// Five px above the bottom edge, the height these tests use for white keys.
		return container.getHeight() - 5;
	}

	float blackY() {
		// Five px below the scroll bar, the height these tests use for black keys.
		return container.mScrollBarHeight + 5;
	}

	void assertPlayed(int rawId) {
		List<ShadowSoundPool.Playback> p = shadowOf(kb.mSoundPool).getResourcePlaybacks(rawId);
		assertEquals(1, p.size());
		// Exactly one playback is expected, at the rate that transpose 2 gives, within 1e-6.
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

		// At one white width the finger is on the border between the first two white keys, up
		// where the black key 1 lies.
		touch(MotionEvent.ACTION_DOWN, kb.mWhiteKeyWidth, blackY());
		assertPlayed(R.raw.tone000_960_37);
		// sliding onto the next white key with "sound with move" plays it and stops the black key
		touch(MotionEvent.ACTION_MOVE, kb.mWhiteKeyWidth * 1.5f, whiteY());
		assertPlayed(R.raw.tone000_960_38);
		assertEquals(2, kb.getPressedKeyList()[0]);
		// One stop came from the release above, the second from sliding off the black key.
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
		// The top right corner is the step button, which scrolls right by mScrollStepButton; the
		// top left one scrolls back to 0.
		touch(MotionEvent.ACTION_DOWN, container.mWidth - 2, 2);
		assertEquals(container.mScrollStepButton, container.getScrollX());
		touch(MotionEvent.ACTION_DOWN, 2, 2);
		assertEquals(0, container.getScrollX());

		// a tap in the middle of the bar centres the cursor there
		float x = container.mScrollButtonWidth + container.mScrollBarWidth / 2f;
		touch(MotionEvent.ACTION_DOWN, x, 2);
		// The cursor centre lands on x: for example, button 40, cursor 80, bar 400, keyboard 2000
		// and x 240 give (240 - 40 - 40) / 400 = 0.4, so scrollX 800.
		int expected = (int) (kb.getWidth() * ((x - container.mScrollButtonWidth - container.mScrollCursorWidth / 2) / container.mScrollBarWidth));
		assertEquals(expected, container.getScrollX());

		// holding a key and dragging left scrolls right by the same distance
		touch(MotionEvent.ACTION_DOWN, 200, whiteY());
		// The finger moves 50 px left, from 200 to 150, so the keyboard scrolls 50 px right.
		touch(MotionEvent.ACTION_MOVE, 150, whiteY());
		assertEquals(expected + 50, container.getScrollX());
	}

	@Test
	public void holdDragFollowsTheFingerLeftDown() throws Exception {
		start(true);
		float y = whiteY();
		touch(MotionEvent.ACTION_DOWN, 200, y);
		// The pointer index 1 shifted into the action marks the second finger, at x 400, as the
		// one going down.
		touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 200, y, 400, y);
		// With no index bits the pointer going up is index 0, the finger at 200, leaving the one
		// at 400.
		touch(MotionEvent.ACTION_POINTER_UP, 200, y, 400, y);
		int x = container.getScrollX();
		// Moving the remaining finger from 400 to 350 is a 50 px drag left, so the scroll grows by
		// 50.
		touch(MotionEvent.ACTION_MOVE, 350, y);
		assertEquals(x + 50, container.getScrollX());
	}

	/** Lets the held tone loads go on 300 ms from now. */
	static void goOnSoon() {
		// Clears hold from another thread after 300 ms, while the test waits on the loading loop.
		CompletableFuture.runAsync(() -> StopRecordingSoundPool.hold = false,
				CompletableFuture.delayedExecutor(300, TimeUnit.MILLISECONDS));
	}

	@Test
	public void pauseWhileToneLoadsThenResumeLoadsIt() throws Exception {
		// Set before Main is built, so loading is still held when pause and resume run.
		StopRecordingSoundPool.hold = true;
		ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
		kb = ((KeyboardContainer) main.get().findViewById(R.id.keyboard)).mKeyboard;
		goOnSoon();
		main.pause().resume();
		for (int i = 0; i < 500 && kb.isToneLoading(); i++)
			Thread.sleep(10);
		assertEquals(0, kb.getTone());
		// A loaded first tone has a sound id other than -1.
		assertNotEquals(-1, kb.mSoundIDs[0]);

		KeyboardOld old = new KeyboardContainerOld(main.get(), null).mKeyboard;
		StopRecordingSoundPool.hold = true;
		// The older keyboard is tested the same way: loading starts held, the pool is released,
		// then reinit loads again.
		old.reinit();
		goOnSoon();
		old.releaseSoundPool();
		old.reinit();
		for (int i = 0; i < 500 && old.isToneLoading(); i++)
			Thread.sleep(10);
		assertEquals(0, old.getTone());
		assertNotEquals(-1, old.mSoundIDs[0]);
	}

	@Test
	public void touchedKeyBoundaries() throws Exception {
		start(true);
		int w = (int) kb.mWhiteKeyWidth;
		int y = (int) whiteY();
		// Key indices count black keys too, so the white key after index 0 is 2; seven white
		// widths make one octave of twelve.
		assertEquals(0, kb.getTouchedKey(w - 1, y));
		assertEquals(2, kb.getTouchedKey(w, y));
		assertEquals(11, kb.getTouchedKey(7 * w - 1, y));
		assertEquals(12, kb.getTouchedKey(7 * w, y));
		y = (int) blackY();
		float left = kb.mBlackKeyLeftFromCenter + kb.mBlackKeyTouchMargin;
		float right = kb.mBlackKeyRightFromCenter + kb.mBlackKeyTouchMargin;
		// The black key's touch area runs from w - left to w + right, widened on both sides by
		// mBlackKeyTouchMargin; ceil gives its first pixel.
		assertEquals(0, kb.getTouchedKey((int) Math.ceil(w - left) - 1, y));
		assertEquals(1, kb.getTouchedKey((int) Math.ceil(w - left), y));
		assertEquals(1, kb.getTouchedKey((int) (w + right), y));
		// The pixel just past the truncated right edge is already the next white key.
		assertEquals(2, kb.getTouchedKey((int) (w + right) + 1, y));
		// between E and F there is no black key
		assertEquals(4, kb.getTouchedKey(3 * w - 1, y));
		assertEquals(5, kb.getTouchedKey(3 * w, y));
	}
}
