/*
 * Runs the piano screen: a toolbar of buttons over the keyboard, plus dialogs for saving, opening
 * and deleting recordings and a menu of settings and info. onCreate reads the preference keys into
 * statics, finds the views and routes every button to onClick. onClick dispatches on the view id
 * and redraws the keyboard after each click. onResume reapplies full screen and the keyboard's
 * stored preferences each time the activity returns, including from Settings. onPause saves those
 * preferences and releases the sound pool. Recordings go through the keyboard's
 * XPianoFileProcessor, and the practice panel shows what it last loaded.
 */
package com.pelveza.piano;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Launcher activity: the keyboard in its scroll container under a bar of buttons.
 */
public class Main extends Activity implements View.OnClickListener {
	/**
	 * These stay null until onCreate has run, because they are read from string resources there.
	 */
	static String PREF_KEY_SOUND_WITH_MOVE;
	static String PREF_KEY_AUTOSCROLL;
	static String PREF_KEY_HOLD_MAIN_KEYBOARD;

	KeyboardContainer mKeyboardContainer;
	Keyboard mKeyboard;
	Button mToneButton;
	View mBlackView;
	ToneSelectView mToneSelectView;
	ToggleButton mPracticeToggle, mSoundButton, mRecordButton;
	/**
	 * FileOpenButton, StopButton, PauseButton, PlayButton and SoundButton: shown in practice mode
	 * only.
	 */
	View[] mPracticeControls;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PREF_KEY_SOUND_WITH_MOVE = getResources().getString(
				R.string.setting_key_move_sound_on);
		PREF_KEY_AUTOSCROLL = getResources().getString(
				R.string.setting_key_autoscroll);
		PREF_KEY_HOLD_MAIN_KEYBOARD = getResources().getString(
				R.string.setting_key_hold_main_keyboard);
		setContentView(R.layout.main);
		mKeyboardContainer = (KeyboardContainer) findViewById(R.id.keyboard);
		// This is the container's own keyboard field, so it can only be read after setContentView
		// has inflated the layout.
		mKeyboard = mKeyboardContainer.mKeyboard;
		mToneButton = (Button) findViewById(R.id.ToneButton);
		mBlackView = findViewById(R.id.BlackView);
		mToneSelectView = (ToneSelectView) findViewById(R.id.ToneSelectView);
		// A cell's id is its position, which is the tone number.
		mToneSelectView.setOnToneCellClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mKeyboard.setTone(v.getId());
				showToneSelect(false);
			}
		});
		mPracticeToggle = (ToggleButton) findViewById(R.id.PracticeToggle);
		mSoundButton = (ToggleButton) findViewById(R.id.SoundButton);
		mRecordButton = (ToggleButton) findViewById(R.id.RecordButton);
		// mSoundButton belongs to both groups: it is a ToggleButton field and also a practice
		// control, so it gets shown, hidden and wired along with the others.
		mPracticeControls = new View[] { findViewById(R.id.FileOpenButton),
				findViewById(R.id.StopButton), findViewById(R.id.PauseButton),
				findViewById(R.id.PlayButton), mSoundButton };
		// This loop is the only place the practice controls, mSoundButton included, get this
		// activity as their click listener.
		for (View v : mPracticeControls)
			v.setOnClickListener(this);
		mToneButton.setOnClickListener(this);
		mBlackView.setOnClickListener(this);
		mPracticeToggle.setOnClickListener(this);
		mRecordButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The setting defaults to false. setFlags with FLAG_FULLSCREEN as the mask changes only
		// that flag, so false passes 0 and clears it.
		boolean fullScreen = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean(getString(R.string.setting_key_fullscreen), false);
		getWindow().setFlags(
				fullScreen ? WindowManager.LayoutParams.FLAG_FULLSCREEN : 0,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Runs on every resume, so values changed in Settings take effect when the user comes
		// back.
		mKeyboardContainer.loadPreferences();
		mKeyboard.reinit();
		// -1 while an earlier tone load still runs
		if (mKeyboard.getTone() >= 0)
			mToneButton.setText(mToneSelectView.getToneString(mKeyboard.getTone()));
	}

	@Override
	protected void onPause() {
		// Preferences are saved before the sound pool is released, and super.onPause runs last.
		mKeyboardContainer.savePreferences();
		mKeyboard.releaseSoundPool();
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// Every case falls through to the invalidate below, so the keyboard redraws after any
		// click, even one that changed nothing.
		switch (v.getId()) {
		case R.id.ToneButton:
			showToneSelect(true);
			break;
		case R.id.BlackView:
			showToneSelect(false);
			break;
		case R.id.PracticeToggle:
			// A ToggleButton flips its checked state before calling the listener, so isChecked
			// here is the new state.
			if (mPracticeToggle.isChecked())
				mKeyboard.startPractice();
			else
				mKeyboard.stopPractice();
			// Practice controls are visible exactly while the toggle is checked.
			for (View c : mPracticeControls)
				c.setVisibility(mPracticeToggle.isChecked() ? View.VISIBLE : View.GONE);
			break;
		case R.id.RecordButton:
			// Unchecked means the user just stopped recording. If startRecording fails, the button
			// is unchecked again so it does not show a recording that never started.
			if (!mRecordButton.isChecked()) {
				mKeyboard.stopRecording();
				showSaveDialog();
			} else if (mKeyboard.startRecording())
				toast(R.string.start_record);
			else
				mRecordButton.setChecked(false);
			break;
		case R.id.FileOpenButton:
			showOpenDialog();
			break;
		case R.id.PlayButton:
			// Play resumes the practice panel rather than starting it from the beginning.
			mKeyboard.mPracticeModePanel.resume();
			break;
		case R.id.PauseButton:
			mKeyboard.mPracticeModePanel.pause();
			break;
		case R.id.StopButton:
			mKeyboard.mPracticeModePanel.stop();
			break;
		case R.id.SoundButton:
			mKeyboard.mPracticeModePanel.toggleSound();
			break;
		}
		mKeyboard.invalidate();
	}

	/**
	 * Shows or hides the tone grid over the darkened screen, the current tone marked; on hiding,
	 * the button names the tone.
	 */
	void showToneSelect(boolean show) {
		// The dark backdrop and the grid are shown and hidden together, so a tap on the backdrop
		// closes the grid.
		mBlackView.setVisibility(show ? View.VISIBLE : View.GONE);
		mToneSelectView.setVisibility(show ? View.VISIBLE : View.GONE);
		if (show) {
			// Focus moves to the grid when it opens.
			mToneSelectView.requestToneFocus();
			// marks the current tone once the grid has laid out its cells
			mToneSelectView.post(new Runnable() {
				@Override
				public void run() {
					mToneSelectView.setSelectedView(mKeyboard.getTone());
				}
			});
		} else
			mToneButton.setText(mToneSelectView.getToneString(mKeyboard.getTone()));
	}

	/**
	 * Asks a name for the recording just stopped, then saves it in FOLDER, and as MIDI when
	 * checked.
	 */
	void showSaveDialog() {
		// The dialog body is a vertical stack: a single-line name field above the MIDI check box.
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		final EditText name = new EditText(this);
		name.setHint(R.string.file_save_hint);
		name.setSingleLine();
		ll.addView(name);
		final CheckBox midi = new CheckBox(this);
		midi.setText(R.string.file_save_midi_check);
		ll.addView(midi);
		new AlertDialog.Builder(this).setTitle(R.string.file_save_title)
				.setView(ll)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The name goes to save exactly as typed, along with the check box
								// state at the moment OK is pressed.
								save(name.getText().toString(), midi.isChecked());
							}
						}).setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	void save(String name, boolean midi) {
		// Without mounted external storage, nothing is written and only a toast is shown.
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			toast(R.string.failed_to_access_SD);
			return;
		}
		// mkdirs does nothing if FOLDER already exists, and its result is not checked.
		new File(XPianoFileProcessor.FOLDER).mkdirs();
		XPianoFileProcessor processor = mKeyboard.mXPianoFileProcessor;
		// The MIDI export runs only after the main save succeeds. When save returns false, there
		// is no export and no success toast. For tone 3, the program passed is tone_id[3].
		if (processor.save(XPianoFileProcessor.FOLDER, name)) {
			// the MIDI program is the tone's General MIDI number
			if (midi)
				processor.exportMIDI(XPianoFileProcessor.FOLDER, name,
						getResources().getIntArray(R.array.tone_id)[mKeyboard.getTone()]);
			toast(R.string.file_save_success);
		}
	}

	/**
	 * Lists the sample songs, then the recordings in FOLDER by name; the chosen one goes into the
	 * practice panel.
	 */
	void showOpenDialog() {
		// Sample names come first. sampleNum marks where the recordings start in this list.
		final ArrayList<String> names = new ArrayList<String>(
				Arrays.asList(getResources().getStringArray(R.array.sample_file_names)));
		final int sampleNum = names.size();
		// list() returns null when FOLDER is missing or not a directory. Then only the samples are
		// offered.
		String[] files = new File(XPianoFileProcessor.FOLDER).list();
		if (files != null) {
			// Files are sorted by name. Only files ending in EXTENSION are listed, shown without
			// it: a file named song plus EXTENSION appears as song.
			Arrays.sort(files);
			for (String f : files)
				if (f.endsWith(XPianoFileProcessor.EXTENSION))
					names.add(f.substring(0, f.length()
							- XPianoFileProcessor.EXTENSION.length()));
		}
		// With no recordings, a toast says so, but the dialog still opens with the samples.
		if (names.size() == sampleNum)
			toast(R.string.file_open_no_file);
		new AlertDialog.Builder(this).setTitle(R.string.file_open_tilte)
				.setItems(names.toArray(new String[0]),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Indices below sampleNum are samples, loaded by their index. With
								// three samples, index 3 is the first recording, loaded by its
								// name.
								if (which < sampleNum)
									mKeyboard.mXPianoFileProcessor.loadSample(Main.this,
											names.get(which), which);
								else
									mKeyboard.mXPianoFileProcessor.load(names.get(which));
								// The panel reloads only after the processor holds the chosen
								// file.
								mKeyboard.mPracticeModePanel.load();
								mKeyboard.invalidate();
							}
						}).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true makes the inflated menu show.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * The menu stays shut while recording.
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// While recording, the menu is closed at once and false keeps it from opening.
		if (mKeyboard.isRecording()) {
			toast(R.string.open_menu_in_recording);
			closeOptionsMenu();
			return false;
		}
		return super.onMenuOpened(featureId, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.MenuSetting:
			// Settings stores its values as preferences, which onResume reads back.
			startActivity(new Intent(this, Settings.class));
			return true;
		case R.id.MenuDelete:
			new AlertDialog.Builder(this).setMessage(R.string.file_delete_dialog)
					.setPositiveButton(R.string.file_delete_confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									deleteRecording();
								}
							}).setNegativeButton(android.R.string.cancel, null)
					.show();
			return true;
		case R.id.MenuHelp:
			showHelp();
			return true;
		case R.id.MenuAbout:
			new AlertDialog.Builder(this).setTitle(R.string.about_dialog_title)
					.setMessage(R.string.about_dialog_text)
					.setPositiveButton(android.R.string.ok, null).show();
			return true;
		case R.id.MenuOtherApps:
			// Hands a market search for the package prefix to whatever app handles that scheme.
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://search?q=com.pelveza")));
			return true;
		case R.id.MenuUpdateStopMessage:
			new AlertDialog.Builder(this)
					.setTitle(R.string.update_stop_announcement_title)
					.setMessage(R.string.update_stop_announcement_message)
					.setPositiveButton(android.R.string.ok, null).show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Deletes the recording opened in the practice panel and empties the panel.
	 */
	void deleteRecording() {
		// A new practice panel is created before the file is deleted. The panel is loaded
		// afterwards whether or not the delete succeeded.
		mKeyboard.createPracticePanel();
		if (mKeyboard.mXPianoFileProcessor.deleteFile())
			toast(R.string.file_delete_success);
		else
			toast(R.string.file_delete_fail);
		mKeyboard.mPracticeModePanel.load();
		mKeyboard.invalidate();
	}

	/**
	 * The help text: what the app is, then each setting with what it does.
	 */
	void showHelp() {
		// Entries come in title/summary pairs. The length must stay even, or settings[i + 1] reads
		// past the end.
		int[] settings = { R.string.setting_title_fullscreen,
				R.string.setting_summary_fullscreen,
				R.string.setting_title_move_sound_on,
				R.string.setting_summary_move_sound_on,
				R.string.setting_title_hold_main_keyboard,
				R.string.setting_summary_hold_main_keyboard,
				R.string.setting_title_autoscroll,
				R.string.setting_summary_autoscroll,
				R.string.setting_title_fix_note_value,
				R.string.setting_summary_fix_note_value,
				R.string.setting_title_display_note_letters,
				R.string.setting_summary_display_note_lettters,
				R.string.setting_title_white_key_width,
				R.string.setting_summary_white_key_width,
				R.string.setting_title_transpose,
				R.string.setting_summary_transpose };
		StringBuilder sb = new StringBuilder(getString(R.string.about_dialog_text));
		// Steps by two. When i is 0, this appends a blank line, the full-screen title, a colon and
		// its summary.
		for (int i = 0; i < settings.length; i += 2)
			sb.append("\n\n").append(getString(settings[i])).append(": ")
					.append(getString(settings[i + 1]));
		TextView tv = new TextView(this);
		// getDimension already returns pixels, so the size is set in PX to avoid scaling it a
		// second time.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimension(R.dimen.help_dialog_text));
		tv.setText(sb);
		// The ScrollView lets text longer than the dialog be scrolled.
		ScrollView sv = new ScrollView(this);
		sv.addView(tv);
		new AlertDialog.Builder(this).setTitle(R.string.menu_help).setView(sv)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/**
	 * Shows a short toast of a string resource.
	 */
	void toast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}
}
