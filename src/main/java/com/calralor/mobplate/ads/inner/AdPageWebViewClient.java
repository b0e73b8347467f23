/*
 * WebViewClient for ad pages. It tells the ad manager's loader when a page it is waiting for has
 * finished, shows a toast when a page fails to load, and intercepts every URL the page navigates
 * to. Each intercepted URL has its query parsed: an "ai" value is recorded as a click, and control
 * URLs go to the handler map given at construction.
 */
package com.calralor.mobplate.ads.inner;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.Map;

public final class AdPageWebViewClient extends WebViewClient {
	private AbstractAdManager adManager;
	private Map handlers;
	/**
	 * Only when this is set does onPageFinished report to the loader; it is cleared after one
	 * report so that later page finishes do not notify the loader again.
	 */
	boolean isNeedInform;

	public AdPageWebViewClient(AbstractAdManager adManager, Map handlers) {
		this.adManager = adManager;
		this.handlers = handlers;
		this.isNeedInform = false;
	}

	public final void onPageFinished(WebView view, String url) {
		if (AdLog.isDebugEnabled()) {
			AdLog.logDebug("[dumpWebViews][onPageFinished] webViewClient : "
					+ this);
		}

		boolean informed = false;
		AdLog.logBegin("onPageFinished");
		if (this.isNeedInform) {
			AdLoaderManager pageLoader = this.adManager.getAdLoader();
			// There may be no active loader at this point; the flag is cleared either way.
			if (pageLoader != null) {
				pageLoader.onPageLoaded();
				AdLog.logProgress("Ad Banner page load finished!"
						+ " [AdManager]->" + this.adManager );
			} else {
				AdLog.logInfo("adLoader was null while trying to setFinishedLoadingHtml().");
			}
			this.isNeedInform = false;
			informed = true;
		}

		if (informed) {
			AdLog.logProgress("isNeedInform was setted " + this.isNeedInform);
		}
		super.onPageFinished(view, url);
		AdLog.logEnd("onPageFinished");
	}

	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		AdLog.logWarning("failed to load the page: " + failingUrl
				+ " , beacause:" + description);
		Toast.makeText(this.adManager.getContext(), "异常:! " + description,
				Toast.LENGTH_LONG).show();
	}

	public boolean shouldOverrideUrlLoading(WebView view,
			String url) {
		if (AdLog.isDebugEnabled())
			AdLog.logDebug("[dumpWebViews][shouldOverrideUrlLoading] webViewClient : "
					+ this);
		AdLog.logProgress("shouldOverrideUrlLoading(\"" + url + "\")");
		Uri uri = Uri.parse(url);
		Map params = AdUtils.parseQueryParams(uri);
		if (params == null) {
			AdLog.logInfo("An error occurred while parsing the url parameters.");
		} else {
			String adId = (String) params.get("ai");
			if (adId != null)
				AdClickTracker.record(adId);
			if (ControlUrlRouter.isControlUrl(uri))
				ControlUrlRouter.handleControlUrl(this.adManager, this.handlers,
						uri);
		}
		// Returning true stops the WebView from loading any URL itself, whether or not it was a
		// control URL.
		return true;
	}
}
