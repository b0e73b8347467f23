package com.dorlavo.momark.ad;

import com.dorlavo.momark.ad.error.AdError;

/**
 * Told of each failure of the SDK's work, with its error code.
 */
public interface AdListener {
    /**
     * May be called off the UI thread; DownloadLayout calls it from its download thread.
     */
    void onError(AdError error);
}
