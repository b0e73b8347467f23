package com.calralor.mobplate.ads.inner;

import java.lang.ref.WeakReference;

public final class RefreshTimerTask
  implements Runnable
{
  private WeakReference adRef;

  public RefreshTimerTask(AbstractAdManager adManager)
  {
    this.adRef = new WeakReference(adManager);
  }

  public final void run()
  {
    AbstractAdManager localAbstractAdManager = (AbstractAdManager)this.adRef.get();
    if (localAbstractAdManager == null)
      AdLog.logProgress("The ad must be gone, so cancelling the refresh timer.");
    else
      localAbstractAdManager.refreshAd();
  }
}
