/*
 * Handles the page's reload request by asking the manager to refresh the ad; the params are
 * ignored.
 */
package com.calralor.mobplate.ads.inner;

import java.util.Map;

/**
 * "/reloadRequest": 广告页面要求刷新广告
 */
public final class RefreshActionHandler implements ActionHandler {

	@Override
	public final void handle(AbstractAdManager adManager, Map params) {
		adManager.refreshAdFromJs();
	}
}
