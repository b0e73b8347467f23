package com.ixtavia.android.ads;

/**
 * The kinds of ads the server sends, named as in its ad list.
 */
public enum AdType {
	/**
	 * Names must match the server's type strings exactly, since Ad uses valueOf.
	 */
	Banner, Text
}
