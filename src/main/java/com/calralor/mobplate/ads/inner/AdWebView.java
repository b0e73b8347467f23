package com.calralor.mobplate.ads.inner;

import android.app.Activity;
import android.webkit.WebView;

/**
 * 应用内浏览器的WebView
 */
final class AdWebView extends WebView {

	/** 后退/前进状态的监听器 */
	NavigationStateListener	navigationListener;

	/** 页面正在加载: 开始时置为true, 完成时置为false */
	boolean					loading	= false;

	/**
	 * 构造函数
	 * @param activity activity
	 * @param listener 后退/前进状态的监听器
	 */
	AdWebView(Activity activity, NavigationStateListener listener) {
		super(activity);
		this.navigationListener = listener;
		getSettings().setJavaScriptEnabled(true);
		// The user agent is set before any page loads, so the first request already carries it.
		AdUtils.setUserAgent(this);
		setWebViewClient(new AdWebViewClient(this));
	}
}
