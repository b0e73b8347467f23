package com.calralor.mobplate.ads.inner;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 内置浏览器的页面事件响应监听器
 */
final class AdWebViewClient extends WebViewClient {

	/** AdWebView引用   */
	private AdWebView host = null;
	
	/**
	 * 构造函数
	 * @param host AdWebView引用
	 */
	AdWebViewClient(AdWebView host) {
		super();
		this.host = host;
	}

    /**
     * 页面加载完成事件响应处理
     * @param view 内置浏览器view
     * @param url 打开的页面URL
     */
	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Read by BrowserLayout.reloadOrStop to choose between stop and reload.
		host.loading = false;
		// Nav buttons are updated only when a page finishes, so they lag during loading.
		host.navigationListener.setBackEnabled(view.canGoBack());
		host.navigationListener.setForwardEnabled(view.canGoForward());
	}

    /**
     * 页面开始事件加载事件响应处理
     * @param view 内置浏览器view
     * @param url 打开的页面URL
     * @param favicon 页面图标
     */
	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		host.loading = true;
	}

    /**
     * 重载用户点击事件
     * @param view 内置浏览器view
     * @param url 打开的页面URL
     * @return 父类的处理结果
     */
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Keeps the default WebView handling for link clicks.
		return super.shouldOverrideUrlLoading(view, url);
	}

}
