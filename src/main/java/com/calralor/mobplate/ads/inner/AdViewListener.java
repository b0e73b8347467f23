/*
 * Callbacks through which an ad view reports screen and application lifecycle events.
 */
package com.calralor.mobplate.ads.inner;

public abstract interface AdViewListener
{
  public abstract void onDismissScreen();

  public abstract void onAdOpened();

  public abstract void onPresentScreen();

  public abstract void onLeaveApplication();
}
