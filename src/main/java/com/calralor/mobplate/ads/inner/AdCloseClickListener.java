/*
 * Forwards a click on the navigation bar's close control to the bar's listener, and does nothing
 * when no listener is set.
 */
package com.calralor.mobplate.ads.inner;

import android.view.View;

final class AdCloseClickListener implements View.OnClickListener {

	private NavigationBar host;

	AdCloseClickListener(NavigationBar host) {
		this.host = host;
	}

	@Override
	public final void onClick(View v) {
		if (host.listener != null) {
			host.listener.close();
		}
	}
}
