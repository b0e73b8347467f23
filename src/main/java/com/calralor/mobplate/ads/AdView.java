/*
 * Banner view that wraps a BannerAd: the manager's page view is added as its child, sized from the
 * AdSize, and each Ad method passes straight through to that manager.
 */
package com.calralor.mobplate.ads;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.calralor.mobplate.ads.inner.AdUtils;
import com.calralor.mobplate.ads.inner.BannerAd;

/**
 * 横幅广告view: 放进调用者的布局中, 加载后显示广告页面并按服务器的间隔刷新
 */
public class AdView extends RelativeLayout implements Ad {

	private BannerAd adManager = null;

	/**
	 * 构造函数
	 * @param activity 父Activity
	 * @param adSize 广告尺寸
	 * @param adUnitId 广告位id
	 */
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		adManager = new BannerAd(activity, this, adSize, adUnitId);
		// Layout params are in pixels, so the dip values of the AdSize are scaled to the screen
		// density first.
		addView(adManager.getView().getView(), new LayoutParams(AdUtils.scaleByDensity(activity, adSize.getWidth()),
				AdUtils.scaleByDensity(activity, adSize.getHeight())));
	}

	@Override
	public boolean isReady() {
		return adManager.isPaused();
	}

	@Override
	public void loadAd(AdRequest adRequest) {
		adManager.loadAd(adRequest);
	}

	@Override
	public void setAdListener(AdListener adListener) {
		adManager.setAdListener(adListener);
	}

	@Override
	public void stopLoading() {
		adManager.stopLoadingAd();
	}
}
