package com.calralor.mobplate.ads;

/**
 * 广告接口: 插播广告与横幅广告共同的操作
 */
public interface Ad {

	/**
	 * 获取广告加载状态
	 * @return true已经可以显示，false尚未加载完成
	 */
	boolean isReady();

	/**
	 * 加载广告
	 * @param adRequest 广告请求对像
	 */
	void loadAd(AdRequest adRequest);

	/**
	 * 设置广告事件监听器
	 * @param adListener 广告事件监听器
	 */
	void setAdListener(AdListener adListener);

	/**
	 * 停止加载广告
	 */
	void stopLoading();
}
