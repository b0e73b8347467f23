/*
 * Runnable that tells the given ad manager an ad was received, so the notice can be posted onto
 * another thread's queue.
 */
package com.calralor.mobplate.ads.inner;

final class AdReceivedTask implements Runnable {

	private final AbstractAdManager target;

	public AdReceivedTask(AbstractAdManager adManager) {
		this.target = adManager;
	}

	@Override
	public final void run() {

		target.notifyReceiveAd();
	}
}
