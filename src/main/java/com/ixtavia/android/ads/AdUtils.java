/*
 * Static helpers that map a screen width to ad padding, text size, scale and banner height through
 * fixed width bands, convert between dp and pixels, and scale bitmaps.
 */
package com.ixtavia.android.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

public final class AdUtils {
	/**
	 * Returns the text padding in pixels for the given width.
	 */
	public static int getPaddingForWidth(int width) {
		// Bands are checked from narrowest up, so the first matching upper bound wins; 320 gives
		// 40, and anything above 540 keeps 84.
		int padding = 84;
		if (width <= 240) {
			padding = 30;
		} else if (width <= 320) {
			padding = 40;
		} else if (width <= 480) {
			padding = 61;
		} else if (width <= 540) {
			padding = 72;
		}

		return padding;
	}

	public static int getTextSizeForWidth(int width, int ratio) {
		// This table has bands up to 720; only wider screens get 33.
		int textSize = 33;
		if (width <= 240) {
			textSize = 11;
		} else if (width <= 320) {
			textSize = 15;
		} else if (width <= 480) {
			textSize = 22;
		} else if (width <= 540) {
			textSize = 25;
		} else if (width <= 640) {
			textSize = 30;
		} else if (width <= 720) {
			textSize = 32;
		}
		return textSize;
	}

	public static int dpToPx(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to nearest: density 1.5 and 10 dp
		// gives 15.5, stored as 15.
		return (int) (scale * dp + 0.5f);
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		// The target is capped at 640 by 100 before scaling, so capping only one side changes the
		// aspect; a 320x50 bitmap asked for 960x150 becomes 640x100, scaled 2.0 by 2.0.
		newWidth = newWidth > 640 ? 640 : newWidth;
		newHeight = newHeight > 100 ? 100 : newHeight;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
		return resizedBitmap;
	}

	/**
	 * Returns the scale value for the given width.
	 */
	public static float getScaleForWidth(int width, int ratio) {
		float scale = 16.0f;
		
		if (width <= 240) {
			scale = 8.0f;
		} else if (width <= 320) {
			scale = 9.0f;
		} else if (width <= 480) {
			scale = 12.0f;
		} else if (width <= 540) {
			scale = 15.0f;
		}
		
		return scale;
	}
	
	public static int pxToDp(Context context, float px) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (px / scale + 0.5f);
	}

	public static int getBannerHeightForWidth(int screenWidth, int ratio) {
		int adHeight = 100;
		
		if (screenWidth <= 240) {
			adHeight = 38;
		} else if (screenWidth <= 320) {
			adHeight = 50;
		} else if (screenWidth <= 480) {
			adHeight = 75;
		} else if (screenWidth <= 540) {
			adHeight = 80;
		}
		
		return adHeight;
	}
	
}
