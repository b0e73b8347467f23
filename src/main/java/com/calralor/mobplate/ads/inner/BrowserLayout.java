/*
 * Lays out the in-app browser: an AdWebView fills the space above a NavigationBar fixed to the
 * bottom, whose height comes from AdUtils' default button size. Navigation calls from the
 * toolbar's listener reach the web view through goForward, goBack and reloadOrStop, and the
 * NavigationStateListener methods enable or disable the toolbar's back and forward buttons.
 */
package com.calralor.mobplate.ads.inner;

import android.app.Activity;
import android.widget.RelativeLayout;

/**
 * 应用内置浏览器布局类
 */
public final class BrowserLayout extends RelativeLayout implements NavigationStateListener {
	
	/** 工具条高度 */
	private static int				toolbarHeight	= 0;
	/** 工具条 */
	private NavigationBar			toolbar			= null;
	/** 内置浏览器 */
	private AdWebView				webView			= null;
	/** 广告引用 */
	private BrowserControls			listener		= null;
	/** activity */
	private final Activity			activity;

	/**
	 * 构造函数
	 * @param context 上下文
	 * @param listener 广告引用
	 */
	public BrowserLayout(Activity context, BrowserControls listener) {
		super(context);
		// toolbarHeight is static, so each new layout overwrites the value that getToolbarHeight
		// returns.
		toolbarHeight = AdUtils.getDefaultButtonSize(context);
		this.activity = context;
		this.listener = listener;

		// 取得浏览器导航栏
		toolbar = new NavigationBar(activity, this.listener);
		// The id must be set before the web view's ABOVE rule reads it; without it the rule would
		// have no toolbar to anchor to.
		toolbar.setId(1005);// 任意id，但必须唯一

		// 取得浏览器内核
		webView = new AdWebView(activity, this);
		RelativeLayout.LayoutParams widp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		widp.addRule(RelativeLayout.ABOVE, toolbar.getId());
		this.addView(webView, widp);

		RelativeLayout.LayoutParams bvp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, toolbarHeight);
		bvp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		this.addView(toolbar, bvp);
	}

	/**
	 * 获取工具条的高度
	 * @return 工具条的高度
	 */
	public static int getToolbarHeight() {
		return toolbarHeight;
	}

	/**
	 * 打开url对应的页面
	 * @param url 打开的页面
	 */
	public final void openUrl(String url) {
		webView.loadUrl(url);
	}

	@Override
	public final void setBackEnabled(boolean enable) {
		toolbar.backButton.setEnabled(enable);
	}

	/**
	 * 浏览下一个页面
	 */
	public final void goForward() {
		webView.goForward();
	}

	@Override
	public final void setForwardEnabled(boolean enable) {
		toolbar.forwardButton.setEnabled(enable);
	}

	/**
	 * 后退
	 */
	public final void goBack() {
		webView.goBack();
	}

	/**
	 * 没加载完毕前为中止加载，加载完毕后为刷新
	 */
	public final void reloadOrStop() {
		// AdWebViewClient sets loading to true when a page starts and false when it finishes, so
		// the same button stops a load in progress or reloads a finished page.
		if (webView.loading) {
			webView.stopLoading();
		} else {
			webView.reload();
		}
	}
	
}
