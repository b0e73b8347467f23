/*
 * Hides the ad view when run unless cancelled was set first; the view is held weakly, so a
 * collected view is skipped, and exceptions are swallowed.
 */
package com.ixtavia.android.ads;

import java.lang.ref.WeakReference;

class HideAdTask implements Runnable {
    public boolean cancelled;

    private WeakReference<AdView> adViewRef;

    public HideAdTask(AdView adView) {
        this.adViewRef = new WeakReference<>(adView);
    }

    @Override
    public void run() {
        try {
            AdView adView = this.adViewRef.get();
            if (!this.cancelled && adView != null) {
            	adView.setAdVisible(false);
            }
        } catch (Exception ex) {
        }
    }
}
