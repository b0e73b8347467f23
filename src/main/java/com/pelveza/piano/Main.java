package com.pelveza.piano;

import android.app.Activity;
import android.os.Bundle;

/**
 * Launcher activity: the keyboard in its scroll container under a bar of buttons.
 */
public class Main extends Activity {
	static String PREF_KEY_SOUND_WITH_MOVE;
	static String PREF_KEY_AUTOSCROLL;
	static String PREF_KEY_HOLD_MAIN_KEYBOARD;

	KeyboardContainer mKeyboardContainer;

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
	}

	@Override
	protected void onResume() {
		super.onResume();
		mKeyboardContainer.loadPreferences();
		mKeyboardContainer.mKeyboard.reinit();
	}

	@Override
	protected void onPause() {
		mKeyboardContainer.savePreferences();
		mKeyboardContainer.mKeyboard.releaseSoundPool();
		super.onPause();
	}
}
