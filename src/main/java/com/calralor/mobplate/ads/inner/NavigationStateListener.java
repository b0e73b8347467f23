package com.calralor.mobplate.ads.inner;

/**
 * 广告工具条状态监听器
 */
public interface NavigationStateListener {
	/**
	 * 处理后退状态变化事件
	 * @param enabled true可以后退,flase不可以后退
	 */
	void setBackEnabled(boolean enabled);

	/**
	 * 处理前进状态变化事件
	 * @param enabled true可以前进,flase不可以前进
	 */
	void setForwardEnabled(boolean enabled);
}
