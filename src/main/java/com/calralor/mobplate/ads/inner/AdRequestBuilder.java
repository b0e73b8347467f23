/*
 * Static helpers that turn an AdRequest and its manager into the request map of ad slot, format,
 * device and screen data, then add a SHA-1 signature over the finished map.
 */
package com.calralor.mobplate.ads.inner;

import android.content.Context;

import com.calralor.mobplate.ads.AdRequest;
import com.calralor.mobplate.ads.AdSize;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * 广告请求参数的构造与签名
 */
final class AdRequestBuilder {

	private AdRequestBuilder() {
	}

	/**
	 * 构造请求参数: 广告位, 格式及设备信息
	 * @param request 广告请求
	 * @param adManager 广告管理器
	 * @return 请求参数
	 */
	static Map buildRequestMap(AdRequest request, AbstractAdManager adManager) {
		Context context = adManager.getContext();
		AdSize adSize = adManager.getAdSize();
		HashMap params = new HashMap();
		params.put("slotname", adManager.getAdUnitId());
		// A banner gives width x height in dip, so BANNER gives "320x48"; no size means an
		// interstitial.
		params.put("format", adSize == null ? "interstitial" : adSize.getWidth() + "x" + adSize.getHeight());
		params.put("udid", AdUtils.getDeviceId(context));
		params.put("platform", AdUtils.getPlatformCode());
		params.put("variant", AdUtils.getPlatformVariant());
		params.put("network", AdUtils.getActiveNetworkType(context));
		params.put("ip", AdUtils.getLocalIpAddress());
		params.put("unsupported", AdUtils.getIntentSupport(context));
		params.put("width", AdUtils.getScreenWidth(context));
		params.put("height", AdUtils.getScreenHeight(context));
		if (request.isTesting()) {
			params.put("testing", "on");
		}
		return params;
	}

	/**
	 * 加上签名"sign": 按key排序的参数的SHA-1, Base64编码
	 * @param params 请求参数
	 * @return true签名成功
	 */
	static boolean signRequest(Map params) {
		StringBuilder text = new StringBuilder();
		// The TreeMap orders the keys, so the text does not depend on map order: {b=2, a=1} gives
		// "a=1&b=2&", trailing & included.
		for (Iterator it = new TreeMap(params).entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
		}
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.toString().getBytes("UTF-8"));
			// Keys put after this call are not covered by the signature.
			params.put("sign", Base64Encoder.encode(digest).trim());
			return true;
		} catch (Exception e) {
			AdLog.logVerboseWithException("signing the request failed", e);
			return false;
		}
	}
}
