package com.calralor.mobplate.ads.inner;

import android.content.Intent;

import java.util.Map;

public final class ActionUrlHandler
  implements ActionHandler
{
  private String addr = "";
  private String appName = "";
  private String apkName = "";

  public final void launchSafeIntent(int paramInt, String paramString)
  {
    if ((paramString != null) && (paramInt >= 500))
    {
      Intent localIntent = DownloadTask.buildInstallIntent(paramString);
      localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      DownloadTask.appContext.startActivity(localIntent);
    }
  }

  public final void handle(AbstractAdManager paramAbstractAdManager, Map paramMap)
  {
    this.addr = ((String)paramMap.get("u"));
    this.appName = ((String)paramMap.get("appn"));
    this.apkName = ((String)paramMap.get("apkn"));
    DownloadTask.startDownload(this.addr, this.appName, this.apkName, paramAbstractAdManager.getContext(), this);
  }
}
