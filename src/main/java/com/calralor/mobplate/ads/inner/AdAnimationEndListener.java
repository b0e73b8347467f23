/*
 * When the animation it listens to ends, posts a FlipAnimationTask for the container onto the
 * container's message queue. The next step then runs after the current animation callback has
 * returned.
 */
package com.calralor.mobplate.ads.inner;

import android.view.animation.Animation;

final class AdAnimationEndListener implements Animation.AnimationListener {

	private FlipWebView container;

	AdAnimationEndListener(FlipWebView container) {
		this.container = container;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		container.post(new FlipAnimationTask(container));
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
