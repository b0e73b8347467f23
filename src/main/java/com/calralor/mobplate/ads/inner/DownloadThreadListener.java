/*
 * Forwards progress and errors from the download threads to the DownloadTask.
 */
package com.calralor.mobplate.ads.inner;

/**
 * 把下载进度交给DownloadTask的Handler, 错误显示为下载失败
 */
final class DownloadThreadListener {

	private final DownloadTask task;

	DownloadThreadListener(DownloadTask task) {
		this.task = task;
	}

	/**
	 * @param percent 下载进度(%)
	 */
	void setProgress(int percent) {
		// The percent travels as the message's what field.
		DownloadTask.getHandler(task).sendEmptyMessage(percent);
	}

	void setDownloadError(String message) {
		DownloadTask.showFailure(task, message);
	}
}
