/*
 * Interstitial manager: initialize builds a hidden single-ad web view routed through
 * ControlUrlRouter's handlers, a received ad drops its loader and pauses before the base class
 * notifies, and showAd makes the view visible, pings tracking URLs and clears the click tracker.
 */
package com.calralor.mobplate.ads.inner;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.calralor.mobplate.ads.AdRequestError;
import com.calralor.mobplate.ads.InterstitialAd;

/**
 * 插播广告管理器
 */
public final class AdController extends AbstractAdManager {

	/** AdActivity显示后执行的任务 */
	public AdShowTask showTask = null;

	/**
	 * 构造函数
	 * @param activity 父Activity
	 * @param ad 插播广告
	 * @param siteId 广告位id
	 */
	public AdController(Activity activity, InterstitialAd ad, String siteId) {
		super(activity, ad, null, siteId);
	}

	@Override
	public final synchronized void initialize() {
		Context context = getContext();
		// Without a context no web view is made and webView stays as it was.
		if (context == null) {
			AdLog.logProgress("activity was null while trying to create an AdWebView.");
			return;
		}
		webView = new SingleAdWebView(context);
		// Hidden until showAd, so loading the page shows nothing yet.
		webView.setVisibility(View.GONE);
		webView.setClients(new AdPageWebViewClient(this, ControlUrlRouter.handlers));
	}

	@Override
	protected final Context createContext(Activity activity) {
		return activity;
	}

	@Override
	protected final boolean isAdView() {
		return false;
	}

	@Override
	public final void setLongValue(long value) {
	}

	public final AdType getAdType() {
		return AdType.intertitialAd;
	}

	@Override
	public final synchronized void notifyReceiveAd() {
		adLoader = null;
		pause();
		super.notifyReceiveAd();
	}

	@Override
	public final synchronized void notifyFailedToReceiveAd(AdRequestError error) {
		adLoader = null;
		super.notifyFailedToReceiveAd(error);
	}

	/**
	 * 在AdActivity中显示广告
	 */
	public final synchronized void showAd() {
		webView.setVisibility(View.VISIBLE);
		pingTrackingUrls();
		// Starts click tracking afresh for this showing and undoes any earlier stop.
		clickTracker.reset();
	}
}
