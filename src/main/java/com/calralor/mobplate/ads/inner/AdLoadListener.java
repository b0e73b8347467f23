package com.calralor.mobplate.ads.inner;

import com.calralor.mobplate.ads.AdRequestError;

/**
 * 广告加载事件监听器
 */
public interface AdLoadListener {

	/**
	 * 广告加载完成事件响应
	 * @param responseContent 广告内容
	 * @param errorInfo 错误信息
	 */
	void loadData(String responseContent, String errorInfo);

	/**
	 * 广告加载出错事件响应
	 * @param error 错误信息
	 */
	void onError(AdRequestError error);
}
