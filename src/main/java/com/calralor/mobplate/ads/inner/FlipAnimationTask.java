package com.calralor.mobplate.ads.inner;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;

final class FlipAnimationTask
  implements Runnable
{
  private FlipWebView flipper;

  FlipAnimationTask(FlipWebView paramFlipWebView)
  {
    this.flipper = paramFlipWebView;
  }

  public final void run()
  {
    View localView = this.flipper.getChildAt(this.flipper.currentIndex);
    localView.setVisibility(View.GONE);
    WebView localWebView = (WebView)localView;
    localWebView.stopLoading();
    localWebView.clearView();
    localWebView.freeMemory();
    this.flipper.currentIndex = (1 + this.flipper.currentIndex);
    if (this.flipper.currentIndex >= this.flipper.getChildCount())
      this.flipper.currentIndex = 0;
    else if (this.flipper.currentIndex < 0)
      this.flipper.currentIndex = (-1 + this.flipper.getChildCount());
    this.flipper.getChildAt(this.flipper.currentIndex).setVisibility(View.VISIBLE);
    FlipAnimation localFlipAnimation = new FlipAnimation(-90.0F, 0.0F, this.flipper.pivotX, this.flipper.pivotY);
    localFlipAnimation.setDuration(500L);
    localFlipAnimation.setFillAfter(true);
    localFlipAnimation.setInterpolator(new DecelerateInterpolator());
    this.flipper.startAnimation(localFlipAnimation);
  }
}
