/*
 * Runnable that loads the given HTML with its base URL into a page view, for posting to the UI
 * thread.
 */
package com.calralor.mobplate.ads.inner;

/**
 * 在UI线程中把广告页面载入广告view
 */
final class AdPageLoader implements Runnable {

	private final AdPageView view;

	private final String baseUrl;

	private final String content;

	AdPageLoader(AdPageView view, String baseUrl, String content) {
		this.view = view;
		this.baseUrl = baseUrl;
		this.content = content;
	}

	@Override
	public final void run() {
		view.loadHtml(baseUrl, content);
	}
}
