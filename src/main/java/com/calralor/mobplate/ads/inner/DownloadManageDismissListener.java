package com.calralor.mobplate.ads.inner;

import android.content.DialogInterface;

import com.calralor.mobplate.ads.DownloadManageActivity;

public final class DownloadManageDismissListener
  implements DialogInterface.OnClickListener
{
  private DownloadManageActivity activity;

  public DownloadManageDismissListener(DownloadManageActivity paramDownloadManageActivity)
  {
    this.activity = paramDownloadManageActivity;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.activity.finish();
  }
}
