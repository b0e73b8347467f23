package com.calralor.mobplate.ads.inner;

public abstract interface AdViewListener
{
  public abstract void onAdClicked();

  public abstract void onAdLoaded();

  public abstract void onAdFailed();

  public abstract void onAdClosed();
}
