/*
 * Builds an AdContainer for the view's current ad info and lays it out horizontally centered at
 * the screen width, capped at 640, with a height from AdUtils. Index 0 adds it to the view and
 * either shows it directly, when no next container is pending, or replaces the current ad; any
 * other index stores it as the next container. It then posts an AdDisplayRunnable and marks the
 * view loaded.
 */
package com.ixtavia.android.ads;

import android.util.Log;
import android.widget.RelativeLayout;

class AdShower implements Runnable{
	
	final AdView adView;
	private final int index;
	
	AdShower(AdView adView, int index) {
		this.adView = adView;
		this.index = index;
	}

	@Override
	public void run() {
        if (adView.adInfo.getType() == AdType.Banner) {
        	adView.setBackgroundDrawable(null);
        } else {
        	adView.setBackgroundDrawable(AdAssets.background);
        }
        
        // Only Text and Banner ads get padding; every other type keeps zero.
        int padding = 0;
        if (adView.adInfo.getType() == AdType.Text) {
        	padding = adView.textPadding;
        } else if (adView.adInfo.getType() == AdType.Banner) {
        	padding = adView.bannerPadding;
        }
        AdContainer adContainer = new AdContainer(adView.context, adView.adInfo, padding);
        int screenRatio = AdManager.getScreenRatio(adView.context);
        int newWidth = AdManager.getScreenWidth(adView.context);
        // Ads are never wider than 640 pixels.
        if (newWidth >= 640) {
        	newWidth = 640;
        }
        // Example: a 720-pixel screen is capped to 640, which falls past every band in
        // getBannerHeightForWidth, so the height is 100.
        int newHeight = AdUtils.getBannerHeightForWidth(newWidth, screenRatio);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                newWidth, newHeight);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adContainer.setLayoutParams(params);
        
        if (index == 0) {
            adView.addView(adContainer);
            if (adView.nextAdContainer == null) {
            	adView.showAd(adContainer);
                try {
                	adContainer.onAdShowed();
				} catch (Exception e) {
					Log.i("TinmooSDK", "onAdShowed\u3000Failure --展示广告失败");
				}
            } else {
            	adView.replaceAd(adContainer);
            }
        } else {
        	adView.nextAdContainer = adContainer;
        }
        
        adView.handler.post(new AdDisplayRunnable(adView, index));
        adView.setAdLoaded(true);
	}
}
