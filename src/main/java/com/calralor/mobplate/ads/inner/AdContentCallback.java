package com.calralor.mobplate.ads.inner;

/**
 * 广告内容下载过程回调接口
 */
public interface AdContentCallback {
	/**
	 * 加载内容
	 * @param responseContent 广告内容
	 * @param loadErrorMsg 广告加载错误消息
	 */
	void loadData(String responseContent, String loadErrorMsg);
	/**
	 * 下载完成通知
	 */
	void onComplete();
}
