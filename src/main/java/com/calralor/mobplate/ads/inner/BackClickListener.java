/*
 * Click listener for a NavigationBar back button; it passes the click to the bar's listener when
 * one is set.
 */
package com.calralor.mobplate.ads.inner;

import android.view.View;

final class BackClickListener
  implements View.OnClickListener
{
  private NavigationBar owner;

  BackClickListener(NavigationBar owner)
  {
    this.owner = owner;
  }

  public final void onClick(View view)
  {
    if (this.owner.listener != null)
      this.owner.listener.back();
  }
}
