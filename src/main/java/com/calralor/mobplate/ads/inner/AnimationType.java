package com.calralor.mobplate.ads.inner;

/**
 * 页面切换动画枚举类
 */
public enum AnimationType {
	/** 无动画 */
	no_animation,
	
	/** 旋转动画 */
	rotation,
	
	/** 卷动动画 */
	slide;

	/**
	 * 获取全部页面切换动画
	 * @return 全部页面切换动画
	 */
	public static AnimationType[] getAll() {
		// Returns a copy, so callers may change the array freely.
		return values().clone();
	}
}
