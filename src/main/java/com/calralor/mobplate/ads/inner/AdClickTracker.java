/*
 * Collects click ids for the current ad until flush logs and clears them. The static recordedAdId
 * is shared by every tracker and fills in for a null click id; stop makes track ignore clicks
 * until reset starts a new ad.
 */
package com.calralor.mobplate.ads.inner;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 记录当前广告上的点击, flush时写入日志
 */
public final class AdClickTracker {

	/** 最后被点击的广告id(点击url的"ai"参数) */
	private static String recordedAdId = null;

	/** 尚未flush的点击 */
	private final LinkedList clicks = new LinkedList();

	/** 广告关闭后不再记录 */
	private boolean stopped = false;

	/**
	 * 记录被点击的广告id
	 * @param adId 广告id
	 */
	public static synchronized void record(String adId) {
		recordedAdId = adId;
	}

	/**
	 * 记录一次点击
	 * @param clickId 点击id, null时为最后被点击的广告id
	 */
	public synchronized void track(String clickId) {
		if (!stopped) {
			// A null id with no recorded ad adds null, which flush logs as "null".
			clicks.add(clickId != null ? clickId : recordedAdId);
		}
	}

	public synchronized void flush() {
		for (Iterator it = clicks.iterator(); it.hasNext();) {
			AdLog.logInfo("click tracked: " + it.next());
		}
		clicks.clear();
	}

	/**
	 * 新的广告显示时清空
	 */
	public synchronized void reset() {
		clicks.clear();
		stopped = false;
	}

	public synchronized void stop() {
		stopped = true;
	}
}
