package com.calralor.mobplate.ads.inner;

/**
 * Supplies the view, type, settings and height for a shown ad.
 */
public interface AdHost {

	/**
	 * 获取将要显示的AdView
	 * @return 将要显示的AdView
	 */
	AdPageView getView();

	/**
	 * 获取AdType
	 * @return AdType
	 */
	AdType getAdType();

	/**
	 * 获取AdViewListener对象
	 * @return AdViewListener对象
	 */
	AdViewListener getSettings();

	/**
	 * 获取高度值
	 * @return 高度值
	 */
	int getHeight();

}
