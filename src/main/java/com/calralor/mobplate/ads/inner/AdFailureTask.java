package com.calralor.mobplate.ads.inner;

import android.view.View;

import com.calralor.mobplate.ads.AdRequestError;

/**
 * 表示广告加载失败任务的Runnable实现类.
 */
final class AdFailureTask implements Runnable {
    /**
     * 广告加载失败后, 用来通知子类的AbstractAdManager.
     */
    private final AbstractAdManager ad;
    
    /**
     * 广告下载过程回调接口.
     */
    private final AdContentCallback callback;
    
    /**
     * 广告请求错误.
     */
    private final AdRequestError error;
    
    /**
     * 是否关闭广告视图.
     */
    private final boolean closeView;

    /**
     * Constructor.
     *
     * @param adRef AbstractAdManager引用.
     * @param callbackRef 广告下载过程回调接口引用.
     * @param errorRef 广告请求错误.
     * @param close 是否关闭广告视图. true表示要关闭.
     */
    public AdFailureTask(AbstractAdManager adRef, AdContentCallback callbackRef,
            AdRequestError errorRef, boolean close) {
        ad = adRef;
        callback = callbackRef;
        error = errorRef;
        closeView = close;
    }

    @Override
    public final void run() {
        // Order matters: end the download callback, then hide the view, then tell the listener.
        if (callback != null) {
            callback.onComplete();
        }
        if (closeView) {
            // ad must be non-null, since it is used without a check.
            AdPageView adWebView = ad.getAdWebView();
            // stop web view in current application
            if (adWebView != null) {
                adWebView.stopLoading();
                adWebView.setVisibility(View.GONE);
            }
        }
        // Runs even when the view is kept.
        ad.notifyFailedToReceiveAd(error);
    }
}
