package com.ixtavia.android.ads;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import org.json.JSONObject;

/**
 * The Tinmoo banner, for a layout or for code. It asks the server for a list of ads as it is made,
 * shows the first, swaps in the next ones in turn (adInterval apart) and asks for a fresh list after
 * the last. The server's answer to each shown ad shows or hides the view.
 */
public class AdView extends RelativeLayout {

	/**
	 * Told on the UI thread of the ads fetched; null when the request failed.
	 */
	public interface AdListener {
		void onAdsLoaded(Ad[] ads);
	}

	final Context context;
	/**
	 * A Handler made this way binds to the looper of the constructing thread, so the view has to
	 * be made on a thread with a looper.
	 */
	final Handler handler = new Handler();
	/** The ad AdShower builds next. */
	Ad adInfo;
	Ad[] ads;
	int textPadding;
	/** Banners fill the width. */
	int bannerPadding;
	AdContainer nextAdContainer;
	volatile boolean requesting;
	volatile boolean refreshNeeded;
	/** How long each ad stays on screen, in milliseconds. */
	int adInterval = 30000;
	AdListener adListener;
	private boolean adLoaded;

	public AdView(Context context) {
		this(context, null);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		textPadding = AdUtils.getPaddingForWidth(AdManager.getScreenWidth(context));
		// Hidden until the server's answer to the first shown ad shows it.
		setAdVisible(false);
		// The first request starts as soon as the view is made.
		requestFreshAd(true, false);
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public boolean isAdLoaded() {
		return adLoaded;
	}

	void setAdLoaded(boolean adLoaded) {
		this.adLoaded = adLoaded;
	}

	/**
	 * Asks for a fresh list on a thread of its own unless a request is in flight. A failed request
	 * is asked again while a refresh is needed.
	 */
	synchronized void requestFreshAd(boolean shouldNotify, boolean refreshNeeded) {
		// Set even when a request is in flight, so the latest call decides whether a failure is
		// asked again.
		this.refreshNeeded = refreshNeeded;
		if (requesting)
			return;
		// synchronized makes the check and the set one step, so two callers cannot both start a
		// thread.
		requesting = true;
		new Thread(new AdFetchTask(this, shouldNotify)).start();
	}

	/**
	 * Takes the fetched list on the fetch thread; its first ad is built and shown on the UI thread.
	 */
	void onAdsFetched(Ad[] ads) {
		this.ads = ads;
		// Expects at least one ad.
		adInfo = ads[0];
		// Cleared before the first ad is shown, so a fresh request can start at once.
		requesting = false;
		handler.post(new AdShower(this, 0));
	}

	/**
	 * Puts the container on screen as the view's only ad.
	 */
	void showAd(AdContainer adContainer) {
		// The view holds at most one child, the container shown.
		removeAllViews();
		addView(adContainer);
	}

	/**
	 * Swaps the container in for the shown one and reports it shown.
	 */
	void replaceAd(AdContainer adContainer) {
		showAd(adContainer);
		// A failed report is only logged; the container stays shown.
		try {
			adContainer.onAdShowed();
		} catch (Exception e) {
			Log.i("TinmooSDK", "onAdShowed\u3000Failure --展示广告失败");
		}
	}

	/**
	 * Reads the server's answer to a shown ad, {"show": true or false}: whether the view is shown.
	 */
	boolean handleServerResponse(JSONObject resp) {
		// A missing key reads as false, which hides the view.
		return resp.optBoolean("show");
	}

	void setAdVisible(boolean visible) {
		// GONE takes no layout space while hidden.
		setVisibility(visible ? VISIBLE : GONE);
	}
}
