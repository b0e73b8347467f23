/*
 * One-page ad view: a WebView that is its own AdPageView, with JavaScript on, no scroll bars and
 * the shared user agent. New ads load straight into the visible page, and reset does nothing, as
 * there is no second page to swap in.
 */
package com.calralor.mobplate.ads.inner;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

public final class SingleAdWebView extends WebView implements AdPageView {

	private AdPageWebViewClient webViewClient;

	public SingleAdWebView(Context context) {
		super(context);
		AdUtils.setUserAgent(this);
		getSettings().setJavaScriptEnabled(true);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
	}

	@Override
	public final void loadHtml(String baseUrl, String html) {
		loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
	}

	@Override
	public final void setClients(AdPageWebViewClient... clients) {
		// Only the first client is used and any others are ignored; calling with no clients throws
		// ArrayIndexOutOfBoundsException.
		this.webViewClient = clients[0];
		setWebViewClient(webViewClient);
	}

	@Override
	public final View getView() {
		return this;
	}
	

	@Override
	public final void markLoaded() {
		// setClients must have run first, since webViewClient is null until then.
		webViewClient.isNeedInform = true;
	}

	@Override
	public final void reset() {
		// cannot reset...
	}

	@Override
	public final void loadDataWithBaseURL(String baseUrl, String data,
			String mimeType, String encoding, String historyUrl) {
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}
}
