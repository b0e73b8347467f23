/*
 * Dialog button handler that cancels the download registered under the activity's download key and
 * then closes the activity; when no task is active under that key, it only closes the activity.
 */
package com.calralor.mobplate.ads.inner;

import android.content.DialogInterface;

import com.calralor.mobplate.ads.DownloadManageActivity;

public final class DownloadManageCancelListener
  implements DialogInterface.OnClickListener
{
  private DownloadManageActivity activity;

  public DownloadManageCancelListener(DownloadManageActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    DownloadTask task = (DownloadTask)DownloadTask.activeDownloads.get(this.activity.downloadKey);
    if (task != null)
      task.cancel();
    this.activity.finish();
  }
}
