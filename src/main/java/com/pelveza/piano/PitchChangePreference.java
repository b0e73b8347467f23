/*
 * A dialog preference that only passes its context and attributes on to DialogPreference.
 */
package com.pelveza.piano;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

public class PitchChangePreference extends DialogPreference {
	
	public PitchChangePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
