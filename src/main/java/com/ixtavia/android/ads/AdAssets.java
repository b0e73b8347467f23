package com.ixtavia.android.ads;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * What the SDK draws its ads on; it brings no resources of its own.
 */
class AdAssets {
	/**
	 * Behind text ads: dark grey fading to black.
	 */
	static final Drawable background = new GradientDrawable(
			GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xff4a4a4a, 0xff000000 });
}
