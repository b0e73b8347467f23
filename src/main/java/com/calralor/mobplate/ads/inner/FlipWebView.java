/*
 * Keeps two WebViews stacked in a frame, one shown at currentIndex and one hidden. New HTML always
 * loads into the hidden view, markLoaded sets isNeedInform on the hidden view's client, and
 * stopLoading halts only the hidden view. reset plays a 500 ms flip of the whole frame from 0 to
 * 90 degrees, and an AdAnimationEndListener receives the end event. Clients must be supplied
 * through setClients before markLoaded can do anything.
 */
package com.calralor.mobplate.ads.inner;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * 旋转页面切换效果view类
 */
public final class FlipWebView extends FrameLayout implements AdPageView {
	/**
	 * 进行翻转动画所必须的中心点的坐标
	 */
	float pivotX, pivotY;

	/**
	 * 当前子view的索引
	 */
	int currentIndex = 0;

	private AdPageWebViewClient[] clients = null;

	/**
	 * view构造函数
	 * @param context 上下文
	 */
	public FlipWebView(Context context) {
		super(context);
		int minScreenSize = AdUtils.getMinScreenSize();
		this.pivotX = minScreenSize / 2.0f;
		// The arithmetic is on integers: with a minimum screen side of 480, pivotX is 240.0 and
		// pivotY is 480*48/320/2 = 36.
		this.pivotY = (minScreenSize * 48 / 320 / 2);

		WebView view1 = new WebView(context);
		view1.getSettings().setJavaScriptEnabled(true);
		view1.getSettings().setBlockNetworkImage(false);
		view1.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		AdUtils.setUserAgent(view1);
		addView(view1, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		WebView view2 = new WebView(context);
		view2.getSettings().setJavaScriptEnabled(true);
		view2.getSettings().setBlockNetworkImage(false);
		view2.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		AdUtils.setUserAgent(view2);
		addView(view2, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		clients = null;

	}

	/**
	 * 获取currentIndex之外的另一个webview
	 * @return 另一个webview
	 */
	private View getHiddenWebView() {
		// There are exactly two children, so the hidden one is whichever index currentIndex is
		// not.
		return getChildAt(currentIndex == 0 ? 1 : 0);
	}

	@Override
	public final View getView() {
		return this;
	}

	@Override
	public final void loadHtml(String baseUrl, String data) {
		WebView webView = (WebView) getHiddenWebView();
		webView.loadDataWithBaseURL(baseUrl, data, "text/html", "utf-8", null);
	}

	@Override
	public final void setClients(AdPageWebViewClient... adWebClients) {
		int count = getChildCount(); 
		// The number of clients must equal the number of children (two); otherwise only a log line
		// is written and any earlier clients stay in place.
		if (adWebClients.length != count) {
			AdLog.logProgress("AdWebClients 's count was not equale innerView's child count");
		} else {
			clients = new AdPageWebViewClient[count];
			for (int n = 0; n < count; n++) {
				clients[n] = adWebClients[n];
				((WebView) getChildAt(n)).setWebViewClient(adWebClients[n]);
			}
		}
	}

	@Override
	public final void markLoaded() {
		if (clients == null) {
			AdLog.logProgress("adWebViewClients was null");
		} else {
			// 取另一个webview对应的client
			int index = currentIndex == 0 ? 1 : 0;
			AdPageWebViewClient client = clients[index];
			client.isNeedInform = true;
		}

	}

	@Override
	public final void reset() {
		Animation animation = new FlipAnimation(0.0f, 90.0f, this.pivotX, this.pivotY);
		animation.setDuration(500L);
		// setFillAfter keeps the frame at 90 degrees, edge-on, after the animation ends instead of
		// letting it snap back.
		animation.setFillAfter(true);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setAnimationListener(new AdAnimationEndListener(FlipWebView.this));
		this.startAnimation(animation);
	}

	@Override
	public final void stopLoading() {
		WebView hiddenView = (WebView) getHiddenWebView();
		hiddenView.stopLoading();
	}

}
