package com.calralor.mobplate.ads;

/**
 * 广告请求错误
 */
public enum AdRequestError {
	/** 网络错误或超时 */
	NETWORK_ERROR,

	/** SDK内部错误 */
	INTERNAL_ERROR;
}
