/*
 * Downloads one byte range of a URL into a shared file on its own thread. run requests the range
 * with an HTTP Range header and writes from startPosition when the server answers 206; otherwise
 * it starts again from byte zero. It reads in 10 KB chunks, checks the controller's cancelled flag
 * on every pass, and sets finished when the range is complete or the stream ends. Errors are
 * passed to the listener as messages rather than thrown.
 */
package com.calralor.mobplate.ads.inner;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;

public final class RangeDownloadThread extends Thread {
  /**
   * bytesDownloaded starts at startPosition, so it counts the file up to this thread's position,
   * not only the bytes this thread fetched.
   */
  boolean finished = false;
  long bytesDownloaded = 0L;
  private Context context = null;
  private File file;
  private DownloadThread controller;
  private long startPosition;
  private URL url;
  private DownloadThreadListener listener;
  private long endPosition;
  private long currentPosition;

  RangeDownloadThread(URL url, File file, long startPosition, long endPosition, DownloadThread controller, DownloadThreadListener listener, Context context) {
    this.url = url;
    this.file = file;
    this.startPosition = startPosition;
    this.currentPosition = this.startPosition;
    this.endPosition = endPosition;
    this.controller = controller;
    this.listener = listener;
    this.bytesDownloaded = startPosition;
    this.context = context;
    // A start past a positive end means nothing is left to fetch; an end of 0 or less skips this
    // check.
    if ((startPosition > endPosition) && (endPosition > 0L)) {
      AdLog.logDebug("[Download] Start postition >= end position, set finished to true");
      this.finished = true;
    }
    AdLog.logDebug("[Download] [start] " + this.startPosition + " [end]" + endPosition);
  }

  @SuppressWarnings("deprecation")
@Override
public void run() {
	byte[] bfTemp = new byte[10240];
	try {
		Proxy proxy = DownloadCallback.getProxy(this.context);
		HttpURLConnection connection = null;
		if (proxy != null) {
			connection = (HttpURLConnection) this.url.openConnection(proxy);
		} else {
			connection = (HttpURLConnection) this.url.openConnection();
		}

		connection.setRequestMethod("GET");
		connection.setConnectTimeout(40000);
		connection.setReadTimeout(60000);
		connection.setAllowUserInteraction(true);
		// The Range end is inclusive, so bytes=0-99 asks for 100 bytes.
		connection.setRequestProperty("Range", "bytes=" + this.startPosition
				+ "-" + this.endPosition);

		RandomAccessFile infile = new RandomAccessFile(this.file, "rw");
		// A file in app-private storage is made world-readable with chmod 644.
		if (this.file.getAbsoluteFile().toString()
				.startsWith("/data/data/")) {
			AdLog.logDebug("[Download] download in rom change chmod "
					+ this.file.getAbsolutePath());
			String str = "chmod 644 " + this.file.getAbsolutePath();
			Runtime.getRuntime().exec(str);
		}

		int support_continue = connection.getResponseCode();
		// 206 means the server honoured the range. Any other code is treated as a full body, so
		// both counters reset and writing starts at byte 0.
		if (support_continue == HttpURLConnection.HTTP_PARTIAL) {
			AdLog
					.logDebug("[Download] support range parameter,continue to download.");
			infile.seek(this.startPosition);
		} else {
			if (this.startPosition > 0L) {
				AdLog
						.logDebug("[Download] don't support range parameter,download from beginning.");
			}
			infile.seek(0L);
			this.bytesDownloaded = 0L;
			this.currentPosition = 0L;

		}

		BufferedInputStream instream = new BufferedInputStream(connection
				.getInputStream());
		int i = 0;
		while (this.currentPosition < this.endPosition) {
			AdLog.logDebug("[Download] downloading");

			if (this.controller.cancelled) {
				instream.close();
				infile.close();
				connection.disconnect();
				return;
			}
			i = instream.read(bfTemp, 0, 10240);
			if (i == -1)
				break;
			infile.write(bfTemp, 0, i);
			this.currentPosition += i;
			// The last read can run past the inclusive end, and only bytes up to the end are
			// counted. For example, with end 100 and position 95 before a 10-byte read, the
			// position becomes 105 and 10 - 5 + 1 = 6 bytes (95 to 100) are counted, though all 10
			// are written.
			if (this.currentPosition > this.endPosition) {
				this.bytesDownloaded += i
						- (this.currentPosition - this.endPosition) + 1L;
			} else {
				this.bytesDownloaded += i;
			}
			AdLog.logDebug("[Download] Download  [length] "
					+ this.bytesDownloaded + " [fileSize] " + infile.length());
			// The 30 ms pause slows the download between reads; an interrupt during the pause is
			// reported as a download error.
			try {
				sleep(30L);
			} catch (InterruptedException e1) {
				AdLog.logWarnWithException("[Download] error.", e1);
				this.listener.setDownloadError("下载过程中出现异常");
				instream.close();
				infile.close();
				connection.disconnect();
				return;
			}
		}
		AdLog.logDebug("[Download] Downloaded total size: " + this.bytesDownloaded);
		this.finished = true;
		instream.close();
		infile.close();
		connection.disconnect();
	} catch (SocketTimeoutException e1) {
		AdLog.logWarnWithException("[Download] error.", e1);
		this.listener.setDownloadError("下载过程中网络出现异常");
	} catch (IOException e) {
		AdLog.logWarnWithException("[Download] error.", e);
		this.listener.setDownloadError("下载过程中出现异常");
	} catch (Exception e) {
		AdLog.logWarnWithException("[Download] error.", e);
		this.listener.setDownloadError("下载过程中出现异常");
		e.printStackTrace();
	}
}
}
