package com.calralor.mobplate.ads.inner;

import android.content.DialogInterface;

import com.calralor.mobplate.ads.DownloadManageActivity;

public final class DownloadManageCancelListener
  implements DialogInterface.OnClickListener
{
  private DownloadManageActivity activity;

  public DownloadManageCancelListener(DownloadManageActivity paramDownloadManageActivity)
  {
    this.activity = paramDownloadManageActivity;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    DownloadTask localDownloadTask = (DownloadTask)DownloadTask.activeDownloads.get(this.activity.downloadKey);
    if (localDownloadTask != null)
      localDownloadTask.cancel();
    this.activity.finish();
  }
}
