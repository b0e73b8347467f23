/*
 * Banner ad manager. initialize builds the ad's web view, picking its type from the transition
 * setting. Each load ends by clearing the loader reference. On success the view is shown, tracking
 * URLs are pinged and click tracking is reset before the base notification runs; on failure only
 * the loader is cleared.
 */
package com.calralor.mobplate.ads.inner;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.calralor.mobplate.ads.Ad;
import com.calralor.mobplate.ads.AdRequestError;
import com.calralor.mobplate.ads.AdSize;
import com.calralor.mobplate.ads.AdView;

public final class BannerAd extends AbstractAdManager
  implements AdHost, AdViewListener
{
  public BannerAd(Activity activity, Ad ad, AdSize adSize, String adUnitId)
  {
    super(activity, ad, adSize, adUnitId);
  }

  /**
   * Only an Ad that is an AdView gets a client; otherwise both clients passed in initialize are
   * null.
   */
  private AdPageWebViewClient createClient()
  {
    if ((this.ad instanceof AdView))
      return new AdPageWebViewClient(this, ControlUrlRouter.handlers);
    return null;
  }

  protected final Context createContext(Activity activity)
  {
    return activity;
  }

  public final void setLongValue(long value)
  {
  }

  public final synchronized void notifyFailedToReceiveAd(AdRequestError error)
  {
    this.adLoader = null;
    super.notifyFailedToReceiveAd(error);
  }

  protected final boolean isAdView()
  {
    return true;
  }

  /**
   * Synchronized with the failure path; the view is made visible and tracking is reset before the
   * base class is notified.
   */
  public final synchronized void notifyReceiveAd()
  {
    this.adLoader = null;
    pause();
    this.webView.setVisibility(View.VISIBLE);
    pingTrackingUrls();
    this.clickTracker.reset();
    this.webView.reset();
    super.notifyReceiveAd();
  }

  public final synchronized void onDismissScreen()
  {
    this.clickTracker.stop();
    super.onDismissScreen();
  }

  public final AdType getAdType()
  {
    return AdType.bannerAd;
  }

  public final synchronized void initialize()
  {
    Context context = getContext();
    if (context == null)
    {
      AdLog.logProgress("activity was null while trying to create an AdWebView.");
      return;
    }
    switch (transition)
    {
    case rotation:
      this.webView = new FlipWebView(context);
      break;
    case slide:
      this.webView = new AdViewSwitcher(context);
      break;
    default:
      this.webView = new SingleAdWebView(context);
      break;
    }
    // The view starts hidden, and notifyReceiveAd makes it visible once an ad arrives.
    this.webView.setVisibility(View.GONE);
    this.webView.setClients(createClient(), createClient());
  }
}
