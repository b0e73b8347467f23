package com.ixtavia.android.ads;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Talks to the Tinmoo server: the list of ads with their banner pictures, and the shown-ad reports.
 */
class AdFetcher {
	static final String SERVER_URL = "http://api.tinmoo.example/tinmoo";

	private final Context context;

	AdFetcher(Context context) {
		this.context = context;
	}

	/**
	 * Returns the server's ads, their banner pictures kept in the cache; null when the request fails
	 * or brings no ad.
	 */
	Ad[] fetchAds() {
		try {
			JSONArray list = new JSONObject(new String(read(SERVER_URL + "/ads"), "UTF-8"))
					.getJSONArray("ads");
			// An empty list counts as a failure, so callers never get an empty array; onAdsFetched
			// reads ads[0].
			if (list.length() == 0)
				return null;
			Ad[] ads = new Ad[list.length()];
			for (int i = 0; i < ads.length; i++) {
				ads[i] = new Ad(list.getJSONObject(i));
				// A banner's picture is downloaded only when it is not already cached. Any failure
				// in the loop drops the whole list and returns null.
				if (ads[i].getType() == AdType.Banner
						&& ImageCache.loadBitmap(context, ads[i].getImageName(), CacheType.Tinmoo) == null)
					ImageCache.saveBitmap(context, ads[i].getImageName(), CacheType.Tinmoo,
							read(ads[i].image));
			}
			return ads;
		} catch (Exception e) {
			Log.i("TinmooSDK", "fetchAds Failure --获取广告失败", e);
			return null;
		}
	}

	/**
	 * Reports the ad as shown and hands the server's answer to the listener on this thread.
	 */
	void reportShown(Ad ad, ResponseListener listener) {
		try {
			// The listener runs on the calling thread. On failure it is not called at all; the
			// error is only logged.
			listener.onResponse(new JSONObject(new String(
					read(SERVER_URL + "/shown?id=" + ad.id), "UTF-8")));
		} catch (Exception e) {
			Log.i("TinmooSDK", "reportShown Failure", e);
		}
	}

	private static byte[] read(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// The limit is 20 s for the connection and 20 s for each read.
		connection.setConnectTimeout(20000);
		connection.setReadTimeout(20000);
		try (InputStream in = connection.getInputStream()) {
			return in.readAllBytes();
		} finally {
			connection.disconnect();
		}
	}
}
