package com.ixtavia.android.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Draws one ad: a text ad's line in AdUtils' size for the screen's width, or the banner's cached
 * picture scaled to the container. The padding is kept on both sides.
 */
class AdContainer extends View {
	final Ad ad;
	Bitmap picture;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	AdContainer(Context context, Ad ad, int padding) {
		super(context);
		this.ad = ad;
		setPadding(padding, 0, padding, 0);
		paint.setColor(Color.WHITE);
		paint.setTextSize(AdUtils.getTextSizeForWidth(AdManager.getScreenWidth(context),
				AdManager.getScreenRatio(context)));
		// Read from the cache only, with no download; null when the picture is not there.
		if (ad.getType() == AdType.Banner)
			picture = ImageCache.loadBitmap(context, ad.getImageName(), CacheType.Tinmoo);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The cache may have been trimmed since the fetch, leaving no picture.
		if (picture != null)
			picture = AdUtils.scaleBitmap(picture, w - getPaddingLeft() - getPaddingRight(), h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (ad.getType() == AdType.Text) {
			// ascent is negative, so this centres the text vertically. For example, height 50,
			// ascent -15 and descent 4 give (50 + 15 - 4) / 2 = 30.5.
			float baseline = (getHeight() - paint.ascent() - paint.descent()) / 2;
			canvas.drawText(ad.text, getPaddingLeft(), baseline, paint);
		} else if (picture != null) {
			canvas.drawBitmap(picture, getPaddingLeft(), 0, null);
		}
	}

	/**
	 * Reports the ad as shown, off the UI thread; the server's answer reaches the view holding this
	 * container through an AdResponseHandler.
	 */
	void onAdShowed() {
		// The parent is cast at call time, so this is called only after the container is in an
		// AdView; replaceAd adds it first.
		final AdResponseHandler responseHandler = new AdResponseHandler((AdView) getParent());
		new Thread() {
			@Override
			public void run() {
				new AdFetcher(getContext()).reportShown(ad, responseHandler);
			}
		}.start();
	}
}
