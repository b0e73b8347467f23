package com.calralor.mobplate.ads.inner;

/**
 * 自定义广告处理异常类.
 */
public final class AdException extends Exception {
}
