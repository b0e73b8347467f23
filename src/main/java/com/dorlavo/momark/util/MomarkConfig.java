package com.dorlavo.momark.util;

/**
 * Settings an app may change before it uses the SDK.
 */
public class MomarkConfig {
    /** Largest size of the picture cache on the SD card, in MB */
    public static int maxCacheSize = 10;
}
