/*
 * Sends the JSON params to the ad server by POST on a new thread per loadData, applies the
 * server's settings headers to the ad manager, then passes the page body to the loader, or an
 * error when anything fails. onComplete, called from another thread, sets the completed flag and
 * disconnects the open connection so the worker reports nothing more; both fields are volatile for
 * that cross-thread use.
 */
package com.calralor.mobplate.ads.inner;

import com.calralor.mobplate.ads.AdRequestError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 在自己的线程中向广告服务器发送请求(JSON), 把服务器的设置交给广告管理器, 把广告页面交给加载器
 */
public final class AdRequester implements AdContentCallback {

	/** 服务器设置: 点击跟踪url(可有多个) */
	private static final String HEADER_CLICK_TRACKING = "X-Mobplate-Click-Tracking";
	/** 服务器设置: 自动刷新间隔(秒) */
	private static final String HEADER_REFRESH = "X-Mobplate-Refresh";
	/** 服务器设置: 加载超时(毫秒) */
	private static final String HEADER_TIMEOUT = "X-Mobplate-Timeout";
	/** 服务器设置: 页面切换动画(AnimationType) */
	private static final String HEADER_TRANSITION = "X-Mobplate-Transition";

	private final AdLoaderManager loader;

	private final AbstractAdManager adManager;

	private final String userAgent;

	private volatile HttpURLConnection connection = null;

	private volatile boolean completed = false;

	public AdRequester(AdLoaderManager loader, AbstractAdManager adManager, String userAgent) {
		this.loader = loader;
		this.adManager = adManager;
		this.userAgent = userAgent;
	}

	/**
	 * 请求广告
	 * @param url 广告服务器url
	 * @param params 请求参数(JSON)
	 */
	@Override
	public final void loadData(final String url, final String params) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				request(url, params);
			}
		}).start();
	}

	private void request(String url, String params) {
		try {
			// Type -1 means no active network; the IOException thrown here is reported as
			// NETWORK_ERROR.
			if (AdUtils.getActiveNetworkType(adManager.getContext()) == -1) {
				AdLog.logWarning(AdMessages.getMessage(24));
				throw new IOException(AdMessages.getMessage(24));
			}
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			connection.setRequestProperty("User-Agent", userAgent);
			OutputStream out = connection.getOutputStream();
			out.write(params.getBytes("UTF-8"));
			out.close();
			// Any status other than 200 also counts as a network error.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("ad server answered " + connection.getResponseCode());
			}
			// All header fields are walked because getHeaderField returns only one value and this
			// header may repeat; the status line's null key never matches.
			for (Iterator it = connection.getHeaderFields().entrySet().iterator(); it.hasNext();) {
				Map.Entry header = (Map.Entry) it.next();
				if (HEADER_CLICK_TRACKING.equalsIgnoreCase((String) header.getKey())) {
					for (Iterator urls = ((List) header.getValue()).iterator(); urls.hasNext();) {
						adManager.addClickTrackingUrl((String) urls.next());
					}
				}
			}
			String value = connection.getHeaderField(HEADER_TIMEOUT);
			if (value != null) {
				// A value that is not a number here, or a name AnimationType lacks below, throws
				// and is reported as INTERNAL_ERROR.
				adManager.setLoadTimeout(Long.parseLong(value));
			}
			value = connection.getHeaderField(HEADER_TRANSITION);
			if (value != null) {
				adManager.setTransition(AnimationType.valueOf(value));
			}
			value = connection.getHeaderField(HEADER_REFRESH);
			if (value != null) {
				// The header is in seconds: "30" sets 30000 ms.
				adManager.setRefreshInterval(Long.parseLong(value) * 1000);
			}
			// The settings above are already applied even if reading the body fails.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream page = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				page.write(buffer, 0, n);
			}
			in.close();
			// Skipped once onComplete has run, so a cancelled request gives the loader nothing.
			if (!completed) {
				loader.loadData(page.toString("UTF-8"), url);
			}
		} catch (Exception e) {
			AdLog.logVerboseWithException("ad request failed: " + url, e);
			// A disconnect from onComplete makes the read throw; completed keeps that from
			// reaching the loader as an error.
			if (!completed) {
				loader.onError(e instanceof IOException ? AdRequestError.NETWORK_ERROR : AdRequestError.INTERNAL_ERROR);
			}
		}
	}

	/**
	 * 结束请求, 此后不再通知加载器
	 */
	@Override
	public final void onComplete() {
		completed = true;
		HttpURLConnection current = connection;
		if (current != null) {
			current.disconnect();
		}
	}
}
