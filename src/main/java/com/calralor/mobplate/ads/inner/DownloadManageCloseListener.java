/*
 * Dialog button handler that only closes the download management activity and leaves any running
 * download untouched.
 */
package com.calralor.mobplate.ads.inner;

import android.content.DialogInterface;

import com.calralor.mobplate.ads.DownloadManageActivity;

public final class DownloadManageCloseListener
  implements DialogInterface.OnClickListener
{
  private DownloadManageActivity activity;

  public DownloadManageCloseListener(DownloadManageActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    this.activity.finish();
  }
}
