/*
 * Runnable that calls showAd on an AdController held by weak reference, doing nothing if the
 * controller has been collected; InterstitialAd.show attaches a new one before launching the ad
 * activity.
 */
package com.calralor.mobplate.ads.inner;

import java.lang.ref.WeakReference;

/**
 * 执行广告显示操作线程实现类
 */
public final class AdShowTask implements Runnable {
	/** 广告管理器引用 */
	private WeakReference controllerRef = null;
	
	/**
	 * 构造函数
	 * @param controller 广告管理器引用
	 */
	public AdShowTask(AdController controller) {
		controllerRef = new WeakReference(controller);
	}

	@Override
	public final void run() {
		AdController controller = (AdController) controllerRef.get();
		if (controller != null) {
			controller.showAd();
		}
	}

}
