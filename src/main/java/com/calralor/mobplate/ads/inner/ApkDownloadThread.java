/*
 * Background thread that decides where an APK named after the package should be stored and hands
 * that path to a DownloadCallback; it writes no file data itself. run looks for a finished or
 * partial file first under external storage, then under the app's files directory, and reports it
 * with its current length so writing can resume. Otherwise fetchHeadAndStart asks the server for
 * the size with a HEAD request, chooses external or internal storage by free space, and calls
 * startDownload with a new .temp path and offset 0. Failures are reported through
 * callback.onError.
 */
package com.calralor.mobplate.ads.inner;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

/**
 * apk下载线程类
 */
final class ApkDownloadThread extends Thread {

	/** 应用上下文 */
	private Context context = null;

	/** 下载文件的总大小 */
	private long totalSize = 0;

	/** 下载文件的文件名 */
	private String fileName = "";

	/** 下载文件的完整路径 */
	private String filePath = "";

	/** 下载文件的URL */
	private String url = "";

	/** 下载回调接口引用 */
	private DownloadCallback callback = null;

	/**
	 * 构造函数
	 * @param context 上下文
	 * @param packageName package name
	 * @param url 下载文件URL
	 * @param callback 下载回调接口引用
	 */
	protected ApkDownloadThread(Context context, String packageName, String url,
			DownloadCallback callback) {
		this.callback = callback;
		this.context = context;
		this.url = url;
		this.fileName = packageName + ".apk";
	}

	/**
	 * SDCARD是否存在
	 * @return true存在，false不存在
	 */
	public static boolean isExternalStorageMounted() {
		// 判断SDCARD是否存在(设备是否支持SDCARD,并已经经过正确的装载)
		if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * 检查下载文件是否已经存在，如果存在则从该文件继续
	 * @param filepath 下载文件路径
	 * @return true已经下载过了,false还没有下载
	 */
	private boolean checkExistingFile(String filepath) {
		// A complete file takes priority over a .temp file: the complete one is reported with
		// offset 0, the partial one with its current length so writing can continue from there.
		boolean done = false;
		File existingFile = new File(filepath);
		File tempFile = new File(filepath + ".temp");
		if (existingFile.exists()) {
			if (callback != null) {
				AdLog.logDebug("[Download] Already downloaded : " + filepath);
				callback.startDownload(filepath, 0L);
			}
			done = true;
		} else if (tempFile.exists()) {
			if (callback != null) {
				String tempFilePath = filepath + ".temp";
				AdLog.logDebug("[Download] still not finished : " + tempFilePath);
				callback.startDownload(tempFilePath, tempFile.length());
			}
			done = true;
		}
		return done;
	}

	/**
	 * 通过HEAD请求获取文件大小，检查存储空间后开始下载
	 * @return true已开始下载, false失败
	 */
	private boolean fetchHeadAndStart() {
		try {
			final URL oUrl = new URL(url);
			// 会经过HTTP Head请求获取下载文件的总大小
			HttpURLConnection conection = null;
			Proxy proxy = DownloadCallback.getProxy(context);
			if (proxy != null) {
				conection = (HttpURLConnection) oUrl.openConnection(proxy);
			} else {
				conection = (HttpURLConnection) oUrl.openConnection();
			}
			conection.setRequestMethod("HEAD");
			int resposeCode = conection.getResponseCode();
			// 获取最新下载文件大小
			if (resposeCode >= 200 && resposeCode < 300) {
				// getContentLength gives -1 when the server sends no length, and a non-2xx reply
				// is likewise treated as an unknown size of -1.
				totalSize = conection.getContentLength();
			} else {
				totalSize = -1;
			}
			conection.disconnect();
		} catch (final Exception e) {
			AdLog.logDebug("[Download] url can not be reached.");
			// Any failure while building the URL or making the request ends here with code 5 and
			// no download.
			callback.onError(5, "url can not be reached.");
			return false;
		}
		// 检查SDCard空间(在SDCard不存在或者容量不足的情况下改为向内存中写下载文件)
		boolean isSdcardMounted = isExternalStorageMounted();
		long sdCardSize = 0;
		// 是否发现了足够的sdcard空间
		boolean foundSdCard = false;
		String sdCradFilePath = null;
		if (isSdcardMounted) {
			// 取得SDCard路径
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
					.getPath());
			// 获取SDCard上block大小
			long blockSize = stat.getBlockSize();
			// 获取SDCard上可用的block数量
			long availableBlocks = stat.getAvailableBlocks();
			// Free bytes are available blocks times block size; for example, 1000 blocks of 4096
			// bytes give 4,096,000.
			sdCardSize = availableBlocks * blockSize;
			AdLog.logDebug("[Download] [Avilable Size]" + sdCardSize + "[Needed size]" + totalSize);
			// SDCard空间必须比要写入的文件大2M以上
			if (sdCardSize > totalSize + 2097152L) {
				// Reached only when external free space exceeds the file size by more than 2 MiB;
				// for a 10,000,000-byte file that means more than 12,097,152 bytes. With an
				// unknown size of -1 the margin drops to just under 2 MiB.
				sdCradFilePath = Environment.getExternalStorageDirectory() + "/Calralor/Download/";
				// 创建文件路径
				ensureDirectory(sdCradFilePath);
				foundSdCard = true;
			}
		}
		// Falls back to internal storage when no card is mounted or the card lacks room; internal
		// storage then needs at least totalSize plus 5,242,880 bytes free, otherwise code 1 is
		// reported.
		if (!foundSdCard) {// 内存空间必须比要写入的文件大5M以上
			File path = Environment.getDataDirectory();
			StatFs stat = new StatFs(path.getPath());
			// 获取Rom的block大小
			long blockSize = stat.getBlockSize();
			// 获取可用的block数量
			long availableBlocks = stat.getAvailableBlocks();
			long romSize = availableBlocks * blockSize;
			// 内存空间不足
			if (romSize < totalSize + 5242880L) {
				AdLog.logDebug("[Download]No enough space! sdCardSize=" + sdCardSize + " romSize="
						+ romSize);
				callback.onError(1, "notEnoughMemSpace");
				return false;
			} else {
				sdCradFilePath = context.getFilesDir().getAbsolutePath()
						+ "/Calralor/Download/";
				ensureDirectory(sdCradFilePath);
				File homedir = new File(sdCradFilePath);
				// 更改目录权限
				String cmd = "chmod 755 " + homedir.getAbsolutePath();
				// The directory's mode is set through a shell chmod 755. A nonzero exit reports
				// code 5 and stops, while an IOException or an interruption is only logged and the
				// download still starts.
				Runtime runtime = Runtime.getRuntime();
				int code = -1;
				try {
					code = runtime.exec(cmd).waitFor();
					if (code != 0) { // 更改失败
						AdLog.logDebug("Permission change deneied.");
						callback.onError(5, "permissionChangeFailed");
						return false;
					}
				} catch (IOException e) {
					AdLog.logWarnWithException("[Download] error.", e);
				} catch (InterruptedException e) {
					AdLog.logWarnWithException("[Download] error.", e);
				}
			}
		}
		// 开始下载到临时文件
		String tempFilePath = sdCradFilePath + fileName + ".temp";
		AdLog.logDebug("[Download] Start download save to : " + tempFilePath);
		// A fresh download always starts at offset 0 on a .temp path; DownloadHandler removes the
		// suffix once progress reaches 100.
		callback.startDownload(tempFilePath, 0L);
		return true;
	}

	/**
	 * 确保存放下载文件的文件夹存在
	 * @param directory 文件夹
	 * @return true文件夹已经存在或被创建，false文件夹未被创建
	 */
	private static boolean ensureDirectory(String directory) {
		boolean done = false;
		File file = new File(directory);
		if (!file.exists())
			done = file.mkdirs();
		else
			done = true;
		return done;
	}

	@Override
	public final void run() {
		// The external path is checked first, so an existing external copy is used even when an
		// internal one also exists.
		filePath = Environment.getExternalStorageDirectory() + "/Calralor/Download/" + fileName;
		AdLog.logDebug("[Download] Download path: " + filePath);
		if (checkExistingFile(filePath)) {
			return;
		}
		filePath = context.getFilesDir().getAbsolutePath() + "/Calralor/Download/" + fileName;

		if (checkExistingFile(filePath))
			return;
		// 获取文件大小并开始下载
		fetchHeadAndStart();
	}

}
