/*
 * Finishes an activity when run, holding it only weakly so a queued runnable does not keep the
 * activity alive; if the activity has already been collected, run does nothing.
 */
package com.calralor.mobplate.ads.inner;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Activity结束指定类
 */
public final class ActivityFinisher implements Runnable {

	/** WeakReference对象  */
	private WeakReference activityRef = null;

	/**
	 * 构造函数
	 * @param activity 待关闭的activity
	 */
	public ActivityFinisher(Activity activity) {
		activityRef = new WeakReference(activity);
	}

	@Override
	public final void run() {
		Activity activity = (Activity) activityRef.get();
		if (activity != null) {
			activity.finish();
		}
	}

}
