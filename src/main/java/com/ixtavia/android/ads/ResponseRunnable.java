package com.ixtavia.android.ads;

/**
 * Acts on the server's answer on the handler thread: shows the view when it said so, else hides it.
 */
class ResponseRunnable implements Runnable {
	final AdResponseHandler handler;
	private final boolean isSuccess;

	ResponseRunnable(AdResponseHandler handler, boolean isSuccess) {
		this.handler = handler;
		this.isSuccess = isSuccess;
	}

	@Override
	public void run() {
		if (isSuccess) {
			// Both tasks run inline, on the thread already running this runnable, not posted.
			new ShowAdTask(this).run();
		} else {
			new HideAdTask(handler.adView).run();
		}
	}
}
