package com.ixtavia.android.ads;

/**
 * Runs once AdShower has placed the ad at index: a held ad takes the shown one's place; when the
 * shown ad has had its time the next ad of the list is built, and after the last a fresh list is
 * due.
 */
class AdDisplayRunnable implements Runnable {
	final AdView adView;
	private final int index;

	AdDisplayRunnable(AdView adView, int index) {
		this.adView = adView;
		this.index = index;
	}

	@Override
	public void run() {
		// Index 0 stays as AdShower placed it; each later ad takes the shown one's place here.
		if (index != 0)
			adView.replaceAd(adView.nextAdContainer);
		adView.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (index + 1 < adView.ads.length) {
					adView.adInfo = adView.ads[index + 1];
					new AdShower(adView, index + 1).run();
				} else {
					// Passes refreshNeeded true, so a failed request for the fresh list is asked
					// again.
					adView.requestFreshAd(true, true);
				}
			}
		}, adView.adInterval);
	}
}
