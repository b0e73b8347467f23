/*
 * Receives a server response as JSON, lets the view handle it, then posts a ResponseRunnable
 * carrying the success flag to the view's handler.
 */
package com.ixtavia.android.ads;

import org.json.JSONObject;

class AdResponseHandler implements ResponseListener {
	
	final AdView adView;
	
	AdResponseHandler(AdView adView) {
		this.adView = adView;
	}

	@Override
	public void onResponse(JSONObject resp) {
        boolean isSuccess = adView.handleServerResponse(resp);
        adView.handler.post(new ResponseRunnable(this, isSuccess));
    }
}
