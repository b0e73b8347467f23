/*
 * Opened with the "appId" and "appName" extras, it shows only a dialog titled with the app name
 * that offers cancel, continue or close; the three listeners receive this activity and can read
 * downloadKey.
 */
package com.calralor.mobplate.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import com.calralor.mobplate.ads.inner.DownloadManageCancelListener;
import com.calralor.mobplate.ads.inner.DownloadManageCloseListener;
import com.calralor.mobplate.ads.inner.DownloadManageDismissListener;

/**
 * 下载管理画面: 从下载通知打开, 可取消下载
 */
public class DownloadManageActivity extends Activity {

	/** DownloadTask.activeDownloads中该下载的key */
	public String downloadKey = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		downloadKey = getIntent().getStringExtra("appId");
		// Not cancelable, so the back key cannot dismiss it and one of the three buttons must be
		// chosen.
		new AlertDialog.Builder(this)
				.setTitle(getIntent().getStringExtra("appName"))
				.setMessage("正在下载，是否取消下载？")
				.setPositiveButton("取消下载", new DownloadManageCancelListener(this))
				.setNeutralButton("继续下载", new DownloadManageDismissListener(this))
				.setNegativeButton("关闭", new DownloadManageCloseListener(this))
				.setCancelable(false)
				.show();
	}
}
