package com.ixtavia.android.ads;

import org.json.JSONObject;

/**
 * Takes the server's answer to a shown-ad report, on the thread that asked.
 */
interface ResponseListener {
	/**
	 * Runs off the UI thread when reportShown is called from a worker thread, as AdContainer does.
	 */
	void onResponse(JSONObject resp);
}
