package com.tvxzb.tv;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the outside TVX SDK (com.tvxzb.tv), which cannot be had here: the overlay it lays
 * over an activity's screen, and the back key that closes it first. Only what momark's AdActivity
 * calls, and show() to lay an overlay.
 */
public class TVXManager {
	private static View overlay;

	/**
	 * Lays the view over the activity's screen as the overlay.
	 */
	public static void show(Activity activity, View view) {
		overlay = view;
		activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Whether an overlay shows.
	 */
	public static boolean inspect() {
		return overlay != null && overlay.isShown();
	}

	/**
	 * Closes the overlay on the back key; false when none shows.
	 */
	public static boolean onBackPress() {
		if (!inspect()) {
			return false;
		}
		((ViewGroup) overlay.getParent()).removeView(overlay);
		overlay = null;
		return true;
	}
}
