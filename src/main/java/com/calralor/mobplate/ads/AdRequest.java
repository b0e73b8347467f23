/*
 * Request options; the only one is the testing flag, which AdRequestBuilder sends as
 * "testing"="on".
 */
package com.calralor.mobplate.ads;

/**
 * 广告请求: 测试请求发往sandbox服务器
 */
public class AdRequest {

	/** true为测试请求 */
	private boolean testing = false;

	public boolean isTesting() {
		return testing;
	}

	public void setTesting(boolean testing) {
		this.testing = testing;
	}
}
