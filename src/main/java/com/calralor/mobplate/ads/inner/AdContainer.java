/*
 * What an ad manager exposes about its page view, settings and height.
 */
package com.calralor.mobplate.ads.inner;

/**
 * 广告容器: 持有广告view的广告管理器
 */
public interface AdContainer extends AdViewListener {

	AdPageView getView();

	AdContainer getSettings();

	int getHeight();
}
