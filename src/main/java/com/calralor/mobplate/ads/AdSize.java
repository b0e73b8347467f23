/*
 * Immutable width and height in dip; the private constructor limits sizes to the constants, here
 * only BANNER at 320x48.
 */
package com.calralor.mobplate.ads;

/**
 * 横幅广告的尺寸(dip)
 */
public final class AdSize {

	/** 标准横幅 320x48 */
	public static final AdSize BANNER = new AdSize(320, 48);

	private final int width;

	private final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
