/*
 * Finds the file size with a HEAD request, through the system proxy when one is set, then runs
 * RangeDownloadThread from the bytes already on disk and polls it every half second to report
 * percent to the listener.
 */
package com.calralor.mobplate.ads.inner;

import android.content.Context;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

/**
 * 下载线程: 取得文件大小后由RangeDownloadThread从已下载的长度继续下载, 并报告进度
 */
final class DownloadThread extends Thread {

	/** 下载已取消 */
	volatile boolean cancelled = false;

	private final String url;

	private final String path;

	/** 文件已有的长度 */
	private final long length;

	private final DownloadThreadListener listener;

	private final Context context;

	DownloadThread(String url, String path, long length, DownloadThreadListener listener, Context context) {
		this.url = url;
		this.path = path;
		this.length = length;
		this.listener = listener;
		this.context = context;
	}

	void cancel() {
		cancelled = true;
	}

	@Override
	public void run() {
		try {
			URL address = new URL(url);
			Proxy proxy = DownloadCallback.getProxy(context);
			HttpURLConnection connection = (HttpURLConnection) (proxy != null ? address.openConnection(proxy) : address.openConnection());
			connection.setRequestMethod("HEAD");
			long total = connection.getContentLength();
			connection.disconnect();
			// An unknown length (-1) or a zero size stops here with an error.
			if (total <= 0) {
				listener.setDownloadError("下载文件大小未知");
				return;
			}
			RangeDownloadThread worker = new RangeDownloadThread(address, new File(path), length, total, this, listener, context);
			worker.start();
			while (worker.isAlive()) {
				// 100%只在完成后报告一次
				listener.setProgress((int) Math.min(99, worker.bytesDownloaded * 100 / total));
				worker.join(500);
			}
			// 100 comes only from a finished, uncancelled worker; otherwise the last polled value
			// stays.
			if (worker.finished && !cancelled) {
				listener.setProgress((int) (worker.bytesDownloaded * 100 / total));
			}
		} catch (Exception e) {
			AdLog.logWarnWithException("[Download] error.", e);
			listener.setDownloadError("下载过程中出现异常");
		}
	}
}
