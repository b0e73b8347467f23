package com.ixtavia.android.ads;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's figures the ads are sized by.
 */
class AdManager {

	static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * The screen's height to its width, in hundredths.
	 */
	static int getScreenRatio(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Integer division. For example, 1920 high and 1080 wide gives 177.
		return metrics.heightPixels * 100 / metrics.widthPixels;
	}
}
