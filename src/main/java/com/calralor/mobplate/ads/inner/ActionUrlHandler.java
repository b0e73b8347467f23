/*
 * Handles a download action: it reads the "u", "appn" and "apkn" parameters and passes them to
 * DownloadTask with itself as the callback, and launchSafeIntent later opens the installer for the
 * downloaded file.
 */
package com.calralor.mobplate.ads.inner;

import android.content.Intent;

import java.util.Map;

public final class ActionUrlHandler
  implements ActionHandler
{
  private String addr = "";
  private String appName = "";
  private String apkName = "";

  /**
   * Starts the install activity only when a path is given and the code is 500 or more; any lower
   * code or a null path does nothing.
   */
  public final void launchSafeIntent(int code, String apkPath)
  {
    if ((apkPath != null) && (code >= 500))
    {
      Intent intent = DownloadTask.buildInstallIntent(apkPath);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      DownloadTask.appContext.startActivity(intent);
    }
  }

  public final void handle(AbstractAdManager adManager, Map params)
  {
    this.addr = ((String)params.get("u"));
    this.appName = ((String)params.get("appn"));
    this.apkName = ((String)params.get("apkn"));
    DownloadTask.startDownload(this.addr, this.appName, this.apkName, adManager.getContext(), this);
  }
}
