/*
 * Turns AdUtils off when the screen goes off and back on at ACTION_USER_PRESENT, after unlock
 * rather than at screen-on, so nothing resumes behind the lock screen; other actions change
 * nothing.
 */
package com.calralor.mobplate.ads.inner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 屏幕关闭时停止广告刷新, 用户解锁后恢复
 */
final class ScreenStateReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			AdUtils.setEnabled(false);
		} else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
			AdUtils.setEnabled(true);
		}
	}
}
