package com.calralor.mobplate.ads.inner;

import android.content.Context;

import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * ApkDownloadThread的回调: 开始写文件的下载线程, 或显示下载失败
 */
final class DownloadCallback {

	private final DownloadTask task;

	DownloadCallback(DownloadTask task) {
		this.task = task;
	}

	/**
	 * 系统的代理设置
	 * @param context 上下文
	 * @return 代理, 没有设置时为null
	 */
	static Proxy getProxy(Context context) {
		// The context is unused; the global proxy setting is read instead. No host means a direct
		// connection.
		String host = android.net.Proxy.getDefaultHost();
		if (host == null) {
			return null;
		}
		return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, android.net.Proxy.getDefaultPort()));
	}

	/**
	 * 开始下载
	 * @param path 写入的文件
	 * @param length 文件已有的长度, 从此继续下载
	 */
	void startDownload(String path, long length) {
		// length is the resume offset, e.g. a file with 2048 bytes on disk resumes from byte 2048.
		DownloadTask.startDownloadThread(task, path, length);
	}

	void onError(int code, String message) {
		AdLog.logDebug("[Download] error " + code + ": " + message);
		DownloadTask.showFailure(task, message);
	}
}
