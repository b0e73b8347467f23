package com.calralor.mobplate.ads.inner;

/**
 * 广告类型枚举类
 */
public enum AdType {
	/** 横幅广告 */
	bannerAd,
	
	/** 插播广告 */
	intertitialAd;
}
