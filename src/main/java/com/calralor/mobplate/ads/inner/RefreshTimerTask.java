/*
 * Refreshes the ad when run. It holds the manager only weakly, so a pending timer does not keep a
 * discarded ad alive, and it does nothing once the manager has been collected.
 */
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
    AbstractAdManager adManager = (AbstractAdManager)this.adRef.get();
    if (adManager == null)
      AdLog.logProgress("The ad must be gone, so cancelling the refresh timer.");
    else
      adManager.refreshAd();
  }
}
