package com.calralor.mobplate.ads.inner;

import java.util.Map;

/**
 * 控制url(szmsg://adserver.example/...)的处理接口
 */
public interface ActionHandler {

	/**
	 * 处理控制url
	 * @param adManager 广告管理器
	 * @param params url的参数
	 */
	void handle(AbstractAdManager adManager, Map params);
}
