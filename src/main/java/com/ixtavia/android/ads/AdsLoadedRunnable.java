package com.ixtavia.android.ads;

/**
 * Tells the view's listener, on the UI thread, of the ads fetched; null when the request failed.
 */
class AdsLoadedRunnable implements Runnable {
	final AdView adView;
	private final Ad[] ads;

	AdsLoadedRunnable(AdView adView, Ad[] ads) {
		this.adView = adView;
		this.ads = ads;
	}

	@Override
	public void run() {
		// The listener is read when this runs, so one set after the fetch began is still told.
		if (adView.adListener != null)
			adView.adListener.onAdsLoaded(ads);
	}
}
