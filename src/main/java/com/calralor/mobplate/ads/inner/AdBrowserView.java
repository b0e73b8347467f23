/*
 * Hosts the in-app browser inside an activity: the constructor turns on the window progress
 * feature, builds a BrowserLayout, opens the given URL in it and adds it as the only child. The
 * toolbar actions forward, back and refresh go to the layout, and close finishes the activity.
 */
package com.calralor.mobplate.ads.inner;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

/**
 * 应用内部浏览器view类
 */
public final class AdBrowserView extends RelativeLayout implements BrowserControls {
	/** activity */
	private Activity		activity	= null;
	/** 浏览器布局 */
	private BrowserLayout	browser		= null;

	/**
	 * 构造函数
	 * @param context 上下文
	 * @param url 打开的url
	 */
	public AdBrowserView(Activity context, String url) {
		super(context);
		activity = context;
		// Window features must be requested before the activity's content view is set, so this
		// view has to be created before setContentView is called.
		context.requestWindowFeature(Window.FEATURE_PROGRESS);
		context.setProgressBarIndeterminate(false);

		browser = new BrowserLayout(context, this);
		browser.openUrl(url);
		this.addView(browser);
		browser.setVisibility(View.VISIBLE);
	}

	@Override
	public final void forward() {
		if (AdLog.isDebugEnabled()) {
			AdLog.logDebug("forward()");
		}
		browser.goForward();
	}

	@Override
	public final void back() {
		if (AdLog.isDebugEnabled()) {
			AdLog.logDebug("back()");
		}
		browser.goBack();
	}

	@Override
	public final void refresh() {
		if (AdLog.isDebugEnabled()) {
			AdLog.logDebug("refresh()");
		}
		browser.reloadOrStop();
	}

	@Override
	public final void close() {
		activity.finish();
	}
}
