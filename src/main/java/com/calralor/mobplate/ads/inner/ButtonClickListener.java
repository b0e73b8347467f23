package com.calralor.mobplate.ads.inner;

import android.view.View;

final class ButtonClickListener
  implements View.OnClickListener
{
  private NavigationBar owner;

  ButtonClickListener(NavigationBar paramNavigationBar)
  {
    this.owner = paramNavigationBar;
  }

  public final void onClick(View paramView)
  {
    if (this.owner.listener != null)
      this.owner.listener.back();
  }
}
