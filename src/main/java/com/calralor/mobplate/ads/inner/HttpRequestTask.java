/*
 * Requests a URL on a new thread per call and ignores the result. requestUrl rejects null or blank
 * URLs, or else starts a thread that runs this task. The task opens the connection with an
 * optional User-Agent, does not follow redirects, reads only the status code and always
 * disconnects. IOExceptions are logged at verbose level and swallowed, so callers learn nothing of
 * the outcome.
 */
package com.calralor.mobplate.ads.inner;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpRequestTask implements Runnable {

	private String url;
	private String userAgent;

	/**
	 * Private, so instances come only from requestUrl.
	 */
	private HttpRequestTask(String url, String userAgent) {
		this.url = url;
		this.userAgent = userAgent;
	}

	@Override
	public final void run() {
		HttpURLConnection urlConnection = null;
		try {

			if (AdLog.isDebugEnabled()) {
				AdLog.logDebug("Requesting URL: " + url);
			}

			URL url_instance = new URL(url);
			urlConnection = (HttpURLConnection) url_instance.openConnection();
			if (userAgent != null) {
				urlConnection.setRequestProperty("User-Agent", userAgent);
			}

			// A 3xx response is taken as it is, and its redirect target is not requested.
			urlConnection.setInstanceFollowRedirects(false);
			urlConnection.connect();

			// getResponseCode sends the request and reads the status line; the body is never read.
			int statusCode = urlConnection.getResponseCode();

			if (AdLog.isDebugEnabled()) {
				if (statusCode >= 200 && statusCode < 300) {// 200~300 success
					AdLog.logProgress("Requesting URL: [" + url
							+ "] successed.");
				} else {
					AdLog.logProgress("Got response code(" + statusCode
							+ ") from requesting URL: " + url);
				}
			}

		} catch (IOException e) {
			AdLog.logVerboseWithException("Unable to request the URL: " + url
					+ e, e);
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}

	public static final void requestUrl(String url, String userAgent) {
		if (url != null && url.trim().length() != 0) {
			HttpRequestTask httpRequestTask = new HttpRequestTask(url,
					userAgent);
			Thread thread = new Thread(httpRequestTask);
			thread.start();
		} else {
			AdLog.logProgress("Could not request, as url was illegal.");
		}
	}
}
