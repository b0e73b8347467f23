/*
 * Drives Main through Robolectric as a user would. Each test starts from an empty recordings
 * folder and a freshly set up activity whose tone has finished loading, then clicks views, touches
 * the keyboard container, answers the latest AlertDialog and reads the latest toast. The helpers
 * idle the main looper after each action so posted work, dialogs and toasts settle before the next
 * assertion. The settings tests pause Main, build Settings from the intent Main started, then
 * resume Main to check that the Keyboard picked up the new values.
 */
package com.pelveza.piano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The tone grid, recording and saving, practice, deleting a recording, the menu dialogs and the
 * settings screen, run through Main as a user would, laid out as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTest {
	ActivityController<Main> controller;
	Main main;

	@Before
	public void setUp() {
		// Storage is reported as mounted before Main starts;
		// recordRefusedInPracticeAndSaveNeedsSdCard later switches it to removed to reach the
		// failure toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File folder = new File(XPianoFileProcessor.FOLDER);
		folder.mkdirs();
		// Emptying the folder keeps recordings from earlier tests out of the open dialog, which
		// must list only the two bundled songs when nothing is saved.
		for (File f : folder.listFiles())
			f.delete();
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
		waitForTone(main.mKeyboard);
	}

	/**
	 * Spins for up to 10000 ms while a tone is still loading, then fails if it still is; the loop
	 * only yields and never idles the main looper, so loading has to finish without it.
	 */
	static void waitForTone(Keyboard keyboard) {
		long end = System.currentTimeMillis() + 10000;
		while (keyboard.isToneLoading() && System.currentTimeMillis() < end)
			Thread.yield();
		assertFalse(keyboard.isToneLoading());
	}

	/**
	 * Runs every task queued on the paused main looper, so work posted by a click has happened
	 * before the next check.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void click(int id) {
		main.findViewById(id).performClick();
		idle();
	}

	/** On screen with a visible area to touch. */
	static void assertShown(View view) {
		// getGlobalVisibleRect returns false when no part of the view is visible on screen, so
		// this fails for a button pushed off screen or clipped away.
		assertTrue(view.getGlobalVisibleRect(new Rect()));
	}

	/**
	 * Only the most recently shown dialog is reachable, so each check has to come right after the
	 * action that opens it.
	 */
	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Writes straight into the recordings folder, so the open dialog lists the file by name.
	 */
	static void write(String name, String text) throws Exception {
		FileWriter w = new FileWriter(new File(XPianoFileProcessor.FOLDER, name));
		w.write(text);
		w.close();
	}

	@Test
	public void toneGridSetsToneAndRestartKeepsIt() {
		click(R.id.ToneButton);
		assertEquals(View.VISIBLE, main.findViewById(R.id.ToneSelectView).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.BlackView).getVisibility());
		GridView grid = (GridView) main.findViewById(R.id.ToneGrid);
		// The grid holds 12 tone cells and each must be visible, none scrolled or clipped off.
		assertEquals(12, grid.getChildCount());
		for (int i = 0; i < 12; i++)
			assertShown(grid.getChildAt(i));
		// Cell positions equal tone numbers, so the child at TONE_VIOLIN picks the violin; picking
		// hides the grid and its dimming view and relabels the tone button.
		grid.getChildAt(Keyboard.TONE_VIOLIN).performClick();
		assertEquals(Keyboard.TONE_VIOLIN, main.mKeyboard.getTone());
		assertEquals(View.GONE, main.findViewById(R.id.ToneSelectView).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.BlackView).getVisibility());
		assertEquals("Violin", main.mToneButton.getText().toString());
		waitForTone(main.mKeyboard);
		// Destroying and rebuilding Main shows that the chosen tone is kept across starts, not
		// only held by the old activity.
		controller.pause().stop().destroy();

		Main again = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals(Keyboard.TONE_VIOLIN, again.mKeyboard.getTone());
		assertEquals("Violin", again.mToneButton.getText().toString());
		waitForTone(again.mKeyboard);
		again.findViewById(R.id.ToneButton).performClick();
		idle();
		View kept = ((GridView) again.findViewById(R.id.ToneGrid)).getChildAt(Keyboard.TONE_VIOLIN);
		// The restored tone's cell must carry the very drawable object the tone select view keeps
		// for the selection.
		assertSame(ReflectionHelpers.getField(again.mToneSelectView, "mSelectedDrawable"), kept.getBackground());
	}

	@Test
	public void recycledToneCellShowsItsOwnTone() {
		ToneAdapter adapter = new ToneAdapter(main);
		// Passing the cell made for position 0 as the reused view checks that it is rewritten with
		// position 5's id and text rather than left showing tone 0.
		TextView cell = (TextView) adapter.getView(5, adapter.getView(0, null, null), null);
		assertEquals(5, cell.getId());
		assertEquals(adapter.getToneString(5), cell.getText().toString());
	}

	/**
	 * Presses the white key at x (screen pixels) and lets go.
	 */
	void play(int x) {
		KeyboardContainer c = main.mKeyboardContainer;
		// The touch sits 10 pixels above the container's bottom edge; down and up share one
		// position and time 0, making a tap with no move.
		int y = c.getHeight() - 10;
		c.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		c.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void recordThenSaveAsTextAndMidi() throws Exception {
		main.mKeyboard.setTone(Keyboard.TONE_HARPSICHORD);
		waitForTone(main.mKeyboard);
		click(R.id.RecordButton);
		assertTrue(main.mKeyboard.isRecording());
		assertEquals(main.getString(R.string.start_record), toast());
		// Half a white key width hits the middle of the first key and one and a half the middle of
		// the second: with a width of 100, x is 50 then 150.
		int w = (int) main.mKeyboard.mWhiteKeyWidth;
		play(w / 2);
		play(w * 3 / 2);
		click(R.id.RecordButton);
		assertFalse(main.mKeyboard.isRecording());
		AlertDialog d = dialog();
		assertEquals(main.getString(R.string.file_save_title), shadowOf(d).getTitle());
		// The save form holds the name field at child 0 and the check box at child 1; ticking the
		// box makes the save also write song.mid.
		ViewGroup form = (ViewGroup) shadowOf(d).getView();
		EditText name = (EditText) form.getChildAt(0);
		assertEquals(main.getString(R.string.file_save_hint), name.getHint());
		name.setText("song");
		((CheckBox) form.getChildAt(1)).setChecked(true);
		press(d, DialogInterface.BUTTON_POSITIVE);
		assertEquals(main.getString(R.string.file_save_success), toast());
		// Each line ends in the key number; the second white key is stored as 2, not 1.
		List<String> lines = Files.readAllLines(new File(XPianoFileProcessor.FOLDER, "song.xpiano.txt").toPath());
		assertEquals(2, lines.size());
		assertTrue(lines.get(0).endsWith(" 0"));
		assertTrue(lines.get(1).endsWith(" 2"));
		byte[] midi = Files.readAllBytes(new File(XPianoFileProcessor.FOLDER, "song.mid").toPath());
		// program change 6 (harpsichord) right after the 22 header bytes
		assertEquals(6, midi[24]);
	}

	@Test
	public void recordRefusedInPracticeAndSaveNeedsSdCard() {
		// Recording is refused in practice mode: the keyboard does not record and the record
		// button does not stay checked.
		click(R.id.PracticeToggle);
		click(R.id.RecordButton);
		assertFalse(main.mKeyboard.isRecording());
		assertFalse(main.mRecordButton.isChecked());
		click(R.id.PracticeToggle);
		click(R.id.RecordButton);
		play(10);
		// Storage is removed before recording stops, so the save dialog still opens but confirming
		// it gives the SD access toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(R.id.RecordButton);
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(main.getString(R.string.failed_to_access_SD), toast());
	}

	@Test
	public void practiseSampleSong() throws Exception {
		click(R.id.PracticeToggle);
		assertTrue(main.mKeyboard.mPracticeMode);
		// Practice-only controls, visible while practice mode is on and gone again when it ends.
		int[] controls = { R.id.FileOpenButton, R.id.StopButton, R.id.PauseButton, R.id.PlayButton, R.id.SoundButton };
		for (int id : controls)
			assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
		// All eight buttons, the five practice ones included, must have a visible area at the same
		// time.
		for (int id : new int[] { R.id.ToneButton, R.id.PracticeToggle, R.id.FileOpenButton, R.id.StopButton,
				R.id.PauseButton, R.id.PlayButton, R.id.SoundButton, R.id.RecordButton })
			assertShown(main.findViewById(id));
		click(R.id.FileOpenButton);
		// With nothing saved, opening shows the no-file toast yet still lists the 2 bundled songs.
		assertEquals(main.getString(R.string.file_open_no_file), toast());
		assertEquals(2, shadowOf(dialog()).getItems().length);
		dialog().dismiss();

		// Only names ending in .xpiano.txt are listed, after the bundled songs and without that
		// ending; "a note.txt" is left out.
		write("b tune.xpiano.txt", "500 7\n");
		write("a note.txt", "x");
		// Clearing the earlier toast lets assertNull prove that no new no-file toast appeared.
		ShadowToast.reset();
		click(R.id.FileOpenButton);
		assertNull(toast());
		AlertDialog d = dialog();
		assertEquals(main.getString(R.string.file_open_tilte), shadowOf(d).getTitle());
		CharSequence[] items = shadowOf(d).getItems();
		assertEquals("Scale in C|Twinkle, Twinkle|b tune", String.join("|", items));
		// Item 1, the second bundled song, must load the events of R.raw.xpiano_sample1 line by
		// line as "time key".
		shadowOf(d).clickOnItem(1);
		Keyboard.PracticeModePanel panel = main.mKeyboard.mPracticeModePanel;
		BufferedReader r = new BufferedReader(new InputStreamReader(main.getResources().openRawResource(R.raw.xpiano_sample1)));
		int n = 0;
		for (String line; (line = r.readLine()) != null; n++)
			assertEquals(line, panel.mTimes[n] + " " + panel.mKeys[n]);
		assertEquals(n, panel.mEventNum);

		// Play sets mUpdate and clears mStop, pause clears mUpdate, the sound button turns mSound
		// off and stop sets mStop.
		click(R.id.PlayButton);
		assertTrue(panel.mUpdate);
		assertFalse(panel.mStop);
		click(R.id.PauseButton);
		assertFalse(panel.mUpdate);
		click(R.id.SoundButton);
		assertFalse(panel.mSound);
		click(R.id.StopButton);
		assertTrue(panel.mStop);
		click(R.id.PracticeToggle);
		assertFalse(main.mKeyboard.mPracticeMode);
		for (int id : controls)
			assertEquals(View.GONE, main.findViewById(id).getVisibility());
	}

	@Test
	public void deleteOpenedRecording() throws Exception {
		// The written recording has two events and appears as item 2, after the two bundled songs.
		write("gone.xpiano.txt", "500 3\n900 5\n");
		click(R.id.PracticeToggle);
		click(R.id.FileOpenButton);
		shadowOf(dialog()).clickOnItem(2);
		assertEquals(2, main.mKeyboard.mPracticeModePanel.mEventNum);
		// Delete acts on the recording open in practice mode; on success the file is gone and the
		// panel drops to 0 events.
		shadowOf(main).clickMenuItem(R.id.MenuDelete);
		AlertDialog d = dialog();
		assertEquals(main.getString(R.string.file_delete_dialog), shadowOf(d).getMessage());
		assertEquals(main.getString(R.string.file_delete_confirm), d.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		press(d, DialogInterface.BUTTON_POSITIVE);
		assertEquals(main.getString(R.string.file_delete_success), toast());
		assertFalse(new File(XPianoFileProcessor.FOLDER, "gone.xpiano.txt").exists());
		assertEquals(0, main.mKeyboard.mPracticeModePanel.mEventNum);
		// nothing is open now
		shadowOf(main).clickMenuItem(R.id.MenuDelete);
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(main.getString(R.string.file_delete_fail), toast());
	}

	@Test
	public void menuDialogsMarketAndRecordingLock() {
		// Full screen is off by default, so the window's FLAG_FULLSCREEN bit is clear.
		assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The help dialog's first child is a text view holding the transpose summary among its
		// text, sized by R.dimen.help_dialog_text.
		shadowOf(main).clickMenuItem(R.id.MenuHelp);
		assertEquals(main.getString(R.string.menu_help), shadowOf(dialog()).getTitle());
		TextView help = (TextView) ((ViewGroup) shadowOf(dialog()).getView()).getChildAt(0);
		assertTrue(help.getText().toString().contains(main.getString(R.string.setting_summary_transpose)));
		assertEquals(main.getResources().getDimension(R.dimen.help_dialog_text), help.getTextSize(), 0.01);
		shadowOf(main).clickMenuItem(R.id.MenuAbout);
		assertEquals(main.getString(R.string.about_dialog_title), shadowOf(dialog()).getTitle());
		assertEquals(main.getString(R.string.about_dialog_text), shadowOf(dialog()).getMessage());
		shadowOf(main).clickMenuItem(R.id.MenuUpdateStopMessage);
		assertEquals(main.getString(R.string.update_stop_announcement_title), shadowOf(dialog()).getTitle());
		assertEquals(main.getString(R.string.update_stop_announcement_message), shadowOf(dialog()).getMessage());
		shadowOf(main).clickMenuItem(R.id.MenuOtherApps);
		// Other apps opens no dialog; it starts a VIEW intent on a market search.
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertTrue(market.getDataString().startsWith("market://search?q="));

		// Setting the preference and then pausing and resuming shows that Main applies full screen
		// on resume, not only at creation.
		PreferenceManager.getDefaultSharedPreferences(main).edit()
				.putBoolean(main.getString(R.string.setting_key_fullscreen), true).commit();
		controller.pause().resume();
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

		// While recording, opening the menu is refused with a toast.
		click(R.id.RecordButton);
		main.openOptionsMenu();
		idle();
		assertEquals(main.getString(R.string.open_menu_in_recording), toast());
	}

	/**
	 * Opens the settings screen from the menu and hands its list, laid out in R.xml.settings'
	 * order.
	 */
	ListView openSettings() {
		// Robolectric only records the started intent, so Settings is built from it here and Main
		// is paused as the system would pause it.
		shadowOf(main).clickMenuItem(R.id.MenuSetting);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Settings.class.getName(), intent.getComponent().getClassName());
		controller.pause();
		settings = Robolectric.buildActivity(Settings.class, intent).setup();
		idle();
		return settings.get().getListView();
	}

	/**
	 * Set by openSettings; tests destroy it and resume Main to hand control back.
	 */
	ActivityController<Settings> settings;

	static void tap(ListView list, int position) {
		list.performItemClick(null, position, 0);
		idle();
	}

	/**
	 * The presses run back to back with no looper idle between them.
	 */
	static void tap(AlertDialog dialog, int id, int times) {
		for (int i = 0; i < times; i++)
			dialog.findViewById(id).performClick();
	}

	@Test
	public void keyboardFollowsSettings() {
		ListView list = openSettings();
		// the check boxes flip from their defaults; full screen (0) is left to the menu test, as its
		// new window size would lay the keyboard out again anyway
		for (int i = 1; i < 6; i++)
			tap(list, i);
		// Position 6 is the white key count dialog; three minus presses take the default 10 to 7.
		tap(list, 6);
		tap(dialog(), R.id.WhiteKeyNumMinus, 3);
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		// Position 7 is transpose; two plus presses give 2 semitones.
		tap(list, 7);
		tap(dialog(), R.id.TransposePlus, 2);
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		// Closing Settings and resuming Main is the point where the keyboard must read the
		// preferences again.
		settings.pause().stop().destroy();
		controller.resume();
		idle();

		Keyboard k = main.mKeyboard;
		// ONE_DISPLAY_WHITE_KEY_NUM is static, so the count applies to every keyboard; the white
		// key width follows as container width over 7, e.g. 700 pixels give 100.
		assertEquals(7, Keyboard.ONE_DISPLAY_WHITE_KEY_NUM);
		assertEquals(main.mKeyboardContainer.getWidth() / 7, (int) k.mWhiteKeyWidth);
		assertEquals(k.mWidth, k.getWidth());
		assertEquals(TransposePreference.getPitch(2), k.mPitch, 0);
		// Each of these booleans is the opposite of its default, flipped by the taps on positions
		// 1 to 5.
		assertFalse(k.mFixNoteValue);
		assertTrue((Boolean) ReflectionHelpers.getField(k, "mDisplayLetters"));
		assertFalse(main.mKeyboardContainer.mSoundWithMove);
		assertFalse(main.mKeyboardContainer.mHoldEnabled);
		assertTrue(main.mKeyboardContainer.mAutoScrollActive);
	}

	@Test
	public void whiteKeyDialogStopsAt7And13() {
		tap(openSettings(), 6);
		AlertDialog d = dialog();
		TextView num = (TextView) d.findViewById(R.id.WhiteKeyNumText);
		// The count starts at 10.
		assertEquals("10", num.getText().toString());
		// Three presses reach 7, where minus is disabled; six plus presses then reach 13,
		// disabling plus and enabling minus again.
		tap(d, R.id.WhiteKeyNumMinus, 3);
		assertEquals("7", num.getText().toString());
		assertFalse(d.findViewById(R.id.WhiteKeyNumMinus).isEnabled());
		tap(d, R.id.WhiteKeyNumPlus, 6);
		assertEquals("13", num.getText().toString());
		assertFalse(d.findViewById(R.id.WhiteKeyNumPlus).isEnabled());
		assertTrue(d.findViewById(R.id.WhiteKeyNumMinus).isEnabled());
	}

	@Test
	public void transposeDefaultFreesTheLimitButton() {
		tap(openSettings(), 7);
		AlertDialog d = dialog();
		// Twelve plus presses from 0 reach the top and disable plus; the default button sets 0 and
		// enables plus again.
		tap(d, R.id.TransposePlus, 12);
		assertFalse(d.findViewById(R.id.TransposePlus).isEnabled());
		tap(d, R.id.PitchSetDefault, 1);
		assertEquals("0", ((TextView) d.findViewById(R.id.TransposeText)).getText().toString());
		assertTrue(d.findViewById(R.id.TransposePlus).isEnabled());
	}
}
