/*
 * Holds one process-wide interstitial ad object whose work is handed to an AdController that init
 * creates. Callers must call init with an activity and site id before getInstance returns
 * non-null; the listener, load, stop and show calls then forward to that manager. show goes ahead
 * only when isReady reports true: it resumes the manager, attaches a fresh AdShowTask to the
 * controller and launches AdActivity with an "interstitial" message. Errors thrown inside these
 * calls are caught and logged rather than passed to the caller.
 */
package com.calralor.mobplate.ads;

import android.app.Activity;

import com.calralor.mobplate.ads.inner.AbstractAdManager;
import com.calralor.mobplate.ads.inner.AdController;
import com.calralor.mobplate.ads.inner.AdLog;
import com.calralor.mobplate.ads.inner.AdMessage;
import com.calralor.mobplate.ads.inner.AdMessages;
import com.calralor.mobplate.ads.inner.AdShowTask;

/**
 * 类描述: 可展示的插播广告类
 */
public class InterstitialAd implements Ad {

	/**
	 * Stays null until init succeeds, and is set back to null if building the controller throws,
	 * so a later init call can try again.
	 */
	private static InterstitialAd	instance	= null;

	private AbstractAdManager		adManager	= null;
	
	private InterstitialAd() {
	}

	public static InterstitialAd getInstance() {
		return instance;
	}

	/**
	 * 初始化插播广告管理器
	 * @param activity 父Activity
	 * @param siteid 广告位id
	 * @return 初始化结果
	 */
	public static boolean init(Activity activity, String siteid) {
		boolean result = true;
		if (instance == null) {// 第一次检查
			synchronized (InterstitialAd.class) {
				// 如果对象为空,进行初始化
				if (instance == null) {// 第二次检查
					try {
						instance = new InterstitialAd();
						// The instance is assigned before the controller is built because the
						// AdController constructor receives it as an argument.
						instance.adManager = new AdController(activity, InterstitialAd.instance, siteid);
					} catch (Throwable e) {
						instance = null;
						AdLog.logErrorMessage(AdMessages.getMessage(1));
						AdLog.logVerboseWithException("unexcepted error!:InterstitialAd constructor", e);
						result = false;
					}
				}
			}
		}
		return result;
	}

    /**
     * 获取广告加载状态
     * @return true已经可以显示，false尚未加载完成
     */
	@Override
	public boolean isReady() {
		if (adManager == null) {
			return false;
		}
		// Readiness is taken from the manager's isPaused() result; with no manager the answer is
		// false.
		return adManager.isPaused();
	}

	/**
	 * 加载插播广告
	 * @param adrequest 广告请求对像
	 */
	@Override
	public void loadAd(AdRequest adrequest) {
		try {
			adManager.loadAd(adrequest);
		} catch (Throwable e) {
			AdLog.logErrorMessage(AdMessages.getMessage(1));
			AdLog.logVerboseWithException("unexcepted error!:InterstitialAd.loadAd", e);
		}
	}

	/**
	 * 设置广告事件监听器
	 * @param adListener 广告事件监听器
	 */
	@Override
	public void setAdListener(AdListener adListener) {
		if (adManager != null) {
			adManager.setAdListener(adListener);
		}
	}

	/**
	 * 展示插播广告
	 * 需要看到插播广告的时候调用
	 * @param activity Activity
	 */
	public void show(Activity activity) {
		AdController controller = null;
		try {
			if (isReady()) {
				adManager.resume();
				// adManager is set only in init, and there it is always an AdController, so this
				// cast matches what init stored.
				controller = (AdController)adManager;
				controller.showTask = new AdShowTask(controller);
				AdActivity.launchAdActivity(adManager, activity, new AdMessage("interstitial"));
			} else {
				AdLog.logInfo(AdMessages.getMessage(2));
			}
		} catch (Throwable e) {
			AdLog.logErrorMessage(AdMessages.getMessage(1));
			AdLog.logVerboseWithException("unexcepted error!:InterstitialAd.show", e);
		}
	}
	/**
	 * 停止加载广告
	 */
	@Override
	public void stopLoading() {
		try {
			adManager.stopLoadingAd();
		} catch (Throwable e) {
			AdLog.logErrorMessage(AdMessages.getMessage(1));
			AdLog.logVerboseWithException("unexcepted error!:InterstitialAd.stopLoading", e);
		}
	}
}
