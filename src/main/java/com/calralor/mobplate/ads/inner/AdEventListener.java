/*
 * Callbacks through which ad settings reach a receiver: click-tracking URLs, height, transition,
 * refresh interval and load timeout.
 */
package com.calralor.mobplate.ads.inner;

public interface AdEventListener {

	public void addClickTrackingUrl(String url);

	public void setHeight(int height);

	public void setTransition(AnimationType transition);

	public void setLongValue(long longValue);

	public void setRefreshInterval(long refreshInterval);

	public void setLoadTimeout(long loadTimeout);
}
