/*
 * Common contract for ad display views: load HTML into a page, attach page clients, mark a load to
 * be reported, and reset between ads.
 */
package com.calralor.mobplate.ads.inner;

import android.view.View;

public interface AdPageView {

	public View getView();

	public void loadHtml(String baseUrl, String html);

	public void setClients(AdPageWebViewClient... clients);

	public void markLoaded();

	public void reset();

	// provided by the implementing views
	void setVisibility(int visibility);
	void stopLoading();

}
