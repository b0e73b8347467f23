/*
 * Makes the ad view, reached through the owning ResponseRunnable's handler, visible when run.
 */
package com.ixtavia.android.ads;

class ShowAdTask implements Runnable {
	final ResponseRunnable owner;

	ShowAdTask(ResponseRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.handler.adView.setAdVisible(true);
	}
}
