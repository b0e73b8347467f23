package com.pelveza.piano;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen of R.xml.settings; Main reads the values back in onResume.
 */
public class Settings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The transpose preference's sound pool is released here, before super.onDestroy, each
		// time this screen is destroyed.
		addPreferencesFromResource(R.xml.settings);
	}

	@Override
	protected void onDestroy() {
		((TransposePreference) findPreference(getString(R.string.setting_key_transpose))).releaseSoundPool();
		super.onDestroy();
	}
}
