/*
 * Shows a loaded interstitial full screen with a close button, opens an ad URL in an in-app
 * browser, or hands the URL to another app, depending on the message's action. launchAdActivity
 * parks the manager in a static field and puts the action and params in the Intent. onCreate picks
 * both up and reports opened, present and leave events to that manager, and onDestroy reports the
 * dismissal. The static showing flag is true from onCreate until onDestroy.
 */
package com.calralor.mobplate.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calralor.mobplate.ads.inner.AbstractAdManager;
import com.calralor.mobplate.ads.inner.ActivityFinisher;
import com.calralor.mobplate.ads.inner.AdBrowserView;
import com.calralor.mobplate.ads.inner.AdContainerLayout;
import com.calralor.mobplate.ads.inner.AdController;
import com.calralor.mobplate.ads.inner.AdLog;
import com.calralor.mobplate.ads.inner.AdMessage;
import com.calralor.mobplate.ads.inner.AdMessages;
import com.calralor.mobplate.ads.inner.AdUtils;
import com.calralor.mobplate.ads.inner.ShapeFactory;

import java.util.HashMap;

/**
 * 广告画面: "interstitial"显示插播广告, "webapp"打开应用内浏览器, "intent"交给其它应用打开广告的url
 */
public class AdActivity extends Activity implements View.OnClickListener {

	/** 下一个AdActivity所属的广告管理器 */
	private static AbstractAdManager	nextAdManager	= null;

	/** AdActivity是否正在显示 */
	private static boolean				showing			= false;

	private AbstractAdManager			adManager		= null;

	private AdMessage					message			= null;

	/**
	 * 启动AdActivity
	 * @param adManager 广告管理器
	 * @param activity 父Activity
	 * @param message 动作及其参数
	 */
	public static void launchAdActivity(AbstractAdManager adManager, Activity activity, AdMessage message) {
		// The manager cannot travel in an Intent, so the next onCreate reads it from here; a
		// second launch before that onCreate replaces the first manager.
		nextAdManager = adManager;
		Bundle bundle = new Bundle();
		bundle.putString("action", message.action);
		if (message.params != null) {
			// Copied into a HashMap because the Bundle takes Serializable values and HashMap is
			// one.
			bundle.putSerializable("params", new HashMap(message.params));
		}
		activity.startActivity(new Intent(activity, AdActivity.class).putExtra("message", bundle));
	}

	public static boolean isShowing() {
		return showing;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showing = true;
		adManager = nextAdManager;
		message = new AdMessage(getIntent().getBundleExtra("message"));
		// The "u" param carries the URL; with no params at all it is null.
		String url = message.params == null ? null : (String) message.params.get("u");
		if ("interstitial".equals(message.action)) {
			showInterstitial();
			adManager.onPresentScreen();
		} else if ("webapp".equals(message.action)) {
			setContentView(new AdBrowserView(this, url));
			adManager.onAdOpened();
			adManager.onPresentScreen();
		} else {
			adManager.onAdOpened();
			adManager.onLeaveApplication();
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
				// With no app for the URL only a warning is logged, and the finish below still
				// runs.
				AdLog.logWarning(AdMessages.getMessage(0));
			}
			new Handler().post(new ActivityFinisher(this));
		}
	}

	/**
	 * 显示插播广告及其关闭按钮, 然后执行showTask
	 */
	private void showInterstitial() {
		AdContainerLayout layout = new AdContainerLayout(this, this);
		View adView = adManager.getView().getView();
		// A view can have only one parent, so the ad view is detached from any earlier parent
		// before it is added here.
		if (adView.getParent() != null) {
			((ViewGroup) adView.getParent()).removeView(adView);
		}
		layout.addView(adView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		int size = AdUtils.getDefaultButtonSize(this);
		View closeButton = new View(this);
		closeButton.setBackground(new ShapeDrawable(new PathShape(ShapeFactory.createCloseIcon(size), size, size)));
		closeButton.setOnClickListener(layout.clickListener);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layout.addView(closeButton, params);
		setContentView(layout);
		// Posted so the show task runs after onCreate has set the content view.
		new Handler().post(((AdController) adManager).showTask);
	}

	/**
	 * 关闭按钮
	 * @param v 关闭按钮
	 */
	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// The browser and interstitial screens reported present, so they report dismiss; the
		// "intent" action left the app instead.
		if (!"intent".equals(message.action)) {
			adManager.onDismissScreen();
		}
		showing = false;
		super.onDestroy();
	}
}
