package com.ixtavia.android.ads;

import java.lang.ref.WeakReference;

/**
 * Hides the ad unless cancelled or the weakly held view has been collected.
 */
class HideAdTask implements Runnable {
    public boolean cancelled;
    final AdView adView;

    private WeakReference adViewRef;

    public HideAdTask(AdView adView) {
        this.adView = adView;
        this.adViewRef = new WeakReference<>(adView);
    }

    @Override
    public void run() {
        try {
            AdView adView = (AdView) this.adViewRef.get();
            // The strong field is what gets hidden; the weak reference only decides whether to act
            // at all.
            if (!this.cancelled && adView != null) {
            	this.adView.setAdVisible(false);
            }
        } catch (Exception ex) {
        }
    }
}
