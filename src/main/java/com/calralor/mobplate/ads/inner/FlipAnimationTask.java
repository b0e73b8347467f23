/*
 * Moves a FlipWebView on to its next child. It hides and clears the web view being shown, advances
 * currentIndex with wrap-around, shows the new child, and plays a 500 ms decelerating flip from
 * -90 to 0 degrees around the flipper's pivot.
 */
package com.calralor.mobplate.ads.inner;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;

final class FlipAnimationTask
  implements Runnable
{
  private FlipWebView flipper;

  FlipAnimationTask(FlipWebView flipper)
  {
    this.flipper = flipper;
  }

  public final void run()
  {
    View shownView = this.flipper.getChildAt(this.flipper.currentIndex);
    shownView.setVisibility(View.GONE);
    WebView webView = (WebView)shownView;
    webView.stopLoading();
    webView.clearView();
    webView.freeMemory();
    // With three children, index 2 advances to 3 and wraps back to 0.
    this.flipper.currentIndex = this.flipper.currentIndex + 1;
    if (this.flipper.currentIndex >= this.flipper.getChildCount())
      this.flipper.currentIndex = 0;
    else if (this.flipper.currentIndex < 0)
      this.flipper.currentIndex = this.flipper.getChildCount() - 1;
    this.flipper.getChildAt(this.flipper.currentIndex).setVisibility(View.VISIBLE);
    FlipAnimation animation = new FlipAnimation(-90.0F, 0.0F, this.flipper.pivotX, this.flipper.pivotY);
    animation.setDuration(500L);
    animation.setFillAfter(true);
    animation.setInterpolator(new DecelerateInterpolator());
    this.flipper.startAnimation(animation);
  }
}
