/*
 * Fetches ads through a new AdFetcher, optionally posts an AdsLoadedRunnable to the view's
 * handler, and hands non-null results to the view's onAdsFetched.
 */
package com.ixtavia.android.ads;

import android.util.Log;

class AdFetchTask implements Runnable {
    final AdView adView;
	private final boolean shouldNotify;

	AdFetchTask(AdView adView, boolean shouldNotify) {
		this.adView = adView;
		this.shouldNotify = shouldNotify;
	}

	@Override
	public void run() {
		try {
			AdFetcher fetcher = new AdFetcher(adView.context);
			Ad[] ads = fetcher.fetchAds();

			if (shouldNotify) {
				adView.handler.post(new AdsLoadedRunnable(adView, ads));
			}

			if (ads != null) {
				adView.onAdsFetched(ads);
			} else {
				// A null result clears the requesting flag and, when refreshNeeded is set, asks
				// for a fresh ad again; an exception also clears the flag.
				adView.requesting = false;
				if (adView.refreshNeeded) // 获取失败并且需要更新时，重新请求
					adView.requestFreshAd(true, true);
			}
		} catch (Exception ex) {
			adView.requesting = false;
			Log.e("TinmooSDK", "Unhandled exception requesting a fresh ad.",
					ex);
		}
	}
}
