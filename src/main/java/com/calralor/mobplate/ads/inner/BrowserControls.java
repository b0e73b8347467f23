/*
 * Actions the in-app browser toolbar calls: forward, back, refresh and close.
 */
package com.calralor.mobplate.ads.inner;

/**
 * 应用内浏览器工具条的操作
 */
public interface BrowserControls {

	void forward();

	void back();

	void refresh();

	void close();
}
