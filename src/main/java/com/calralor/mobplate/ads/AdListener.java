package com.calralor.mobplate.ads;

/**
 * 广告事件监听器
 */
public interface AdListener {

	/** 广告加载完成 */
	void onReceiveAd(Ad ad);

	/** 广告加载失败 */
	void onFailedToReceiveAd(Ad ad, AdRequestError error);

	/** 广告画面已展示 */
	void onPresentScreen(Ad ad);

	/** 广告画面已关闭 */
	void onDismissScreen(Ad ad);

	/** 点击广告离开了应用 */
	void onLeaveApplication(Ad ad);
}
