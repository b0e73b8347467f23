package com.calralor.mobplate.ads.inner;

import android.view.View;

final class BackClickListener
  implements View.OnClickListener
{
  private NavigationBar owner;

  BackClickListener(NavigationBar paramNavigationBar)
  {
    this.owner = paramNavigationBar;
  }

  public final void onClick(View paramView)
  {
    if (this.owner.listener != null)
      this.owner.listener.back();
  }
}
