/*
 * Two-page ad view that flips between two WebViews with slide animations, loading each new ad off
 * screen. Callers load the hidden page with loadHtml, flag it with markLoaded, then call reset.
 * reset flips the page into view and rebuilds the page that was showing as a fresh WebView.
 * setClients must give one client per child before reset, which attaches the stored client to the
 * new view.
 */
package com.calralor.mobplate.ads.inner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ViewSwitcher;

public final class AdViewSwitcher extends ViewSwitcher implements AdPageView {

	/**
	 * Indexed like the children: entry i is the client set on child i, and reset reuses it for
	 * that child's replacement.
	 */
	private AdPageWebViewClient[] webViewClients = null;

	public AdViewSwitcher(Context context) {
		super(context);

		// On each flip the incoming page slides in from the left and the outgoing one slides out
		// to the right.
		setInAnimation(AnimationUtils.loadAnimation(context,
				android.R.anim.slide_in_left));
		setOutAnimation(AnimationUtils.loadAnimation(context,
				android.R.anim.slide_out_right));

		// Both children get the same setup (JavaScript on, no scroll bars, the shared user agent),
		// and reset repeats it for each replacement.
		WebView webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		AdUtils.setUserAgent(webView);
		AdLog.logDebug("[dumpWebViews][addView]   " + webView);

		addView(webView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		WebView webView2 = new WebView(context);
		webView2.getSettings().setJavaScriptEnabled(true);
		webView2.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView2.setHorizontalScrollBarEnabled(false);
		webView2.setVerticalScrollBarEnabled(false);
		AdUtils.setUserAgent(webView2);
		AdLog.logDebug("[dumpWebViews][addView]   " + webView2);
		addView(webView2, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		webViewClients = null;
	}

	/**
	 * Logs child i and its client through logDebug, then calls WebView.debugDump. It reads
	 * webViewClients, so setClients must have filled it.
	 */
	private void dumpWebView(int i) {
		WebView webView = (WebView) this.getChildAt(i);
		AdLog.logDebug("[dumpWebViews][WebViewClient] " + webViewClients[i]);
		AdLog.logDebug("[dumpWebViews][isShown]" + webView.isShown());
		AdLog.logDebug("[dumpWebViews][getVisibility]"
				+ webView.getVisibility());
		AdLog.logDebug("[dumpWebViews][isClickable]" + webView.isClickable());
		AdLog.logDebug("[dumpWebViews][isFocused]" + webView.isFocused());
		AdLog.logDebug("[dumpWebViews][isEnabled]" + webView.isEnabled());
		AdLog.logDebug("[dumpWebViews][toString]" + webView.toString());
		webView.debugDump();
	}

	@Override
	public final View getView() {
		return this;
	}

	@Override
	public final void loadHtml(String baseUrl, String html) {
		// Loads into the hidden child so the shown ad stays visible until the flip.
		// The hidden child is taken by getDisplayedChild, as markLoaded does: Robolectric's
		// ViewAnimator keeps its own displayed index, which getNextView does not see.
		WebView webView = (WebView) getChildAt(getDisplayedChild() == 0 ? 1 : 0);
		webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
	}

	@Override
	public final void setClients(AdPageWebViewClient... clients) {

		int childCount = getChildCount();
		// A count mismatch keeps the previous clients. Passing one client to this two-child
		// switcher only logs.
		if (clients.length != childCount) {
			AdLog.logProgress("AdWebClients 's count was not equale innerView's child count");
			return;
		}

		// The clients go into a new array, so later writes to the caller's varargs array do not
		// reach the switcher.
		webViewClients = new AdPageWebViewClient[childCount];
		for (int i = 0; i < childCount; i++) {
			webViewClients[i] = clients[i];
			WebView webView = (WebView) this.getChildAt(i);
			webView.setWebViewClient(clients[i]);
		}
	}

	@Override
	public final void markLoaded() {
		if (webViewClients == null) {
			AdLog.logProgress("adWebViewClients was null");
			return;
		}

		// The hidden child is the one loadHtml just filled, so its client is the one that gets
		// flagged.
		int i = getDisplayedChild() == 0 ? 1 : 0;

		webViewClients[i].isNeedInform = true;
	}

	@Override
	public final void reset() {
		// Flips first, so the hidden child below is the ad that was just on screen, which gets
		// replaced.
		showNext();

		// Example: child 0 is shown; showNext shows child 1, so next is 0 and child 0 is rebuilt.
		int next = getDisplayedChild() == 0 ? 1 : 0;
		WebView nextWebView = (WebView) getChildAt(next);

		// The replacement is created from the old view's context before that view is destroyed.
		WebView newWebView = new WebView(nextWebView.getContext());
		// remove old one...
		removeView(nextWebView);
		// Removed from the layout first; after destroy the old view must not be used.
		nextWebView.destroy();

		newWebView.getSettings().setJavaScriptEnabled(true);
		newWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		newWebView.setHorizontalScrollBarEnabled(false);
		newWebView.setVerticalScrollBarEnabled(false);
		AdUtils.setUserAgent(newWebView);

		// add new one....
		addView(newWebView, next);
		newWebView.setWebViewClient(webViewClients[next]);

		// dump webview for debug
		AdLog.logDebug("[dumpWebViews]--------------- [current webview] #"
				+ getDisplayedChild() + "# next id : " + getNextView());

		dumpWebView(0);
		dumpWebView(1);
	}

	@Override
	public final void stopLoading() {
		// Stops only the hidden page, which loadHtml fills; the shown ad is untouched.
		WebView webView = (WebView) getChildAt(getDisplayedChild() == 0 ? 1 : 0);
		webView.stopLoading();
	}
}
