/*
 * Routes control URIs from the ad page to action handlers: a URI counts only when it is
 * hierarchical and its scheme and authority match the two fixed strings, and its path then selects
 * a handler from the given map, which receives the manager and the parsed query parameters.
 */
package com.calralor.mobplate.ads.inner;

import android.net.Uri;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * class for config controlUrl handler
 */
public final class ControlUrlRouter {
	/**
	 * Unmodifiable, so a put on it throws UnsupportedOperationException; a caller that wants other
	 * routes passes its own map to handleControlUrl.
	 */
	public static final Map handlers;

	static {
		HashMap map = new HashMap();
		map.put("/open", new OpenActionHandler());
		map.put("/click", new UrlClickHandler());
		map.put("/reloadRequest", new RefreshActionHandler());
		map.put("/touch", new NoOpUrlHandler());
		map.put("/download", new ActionUrlHandler());
		handlers = Collections.unmodifiableMap(map);
	}
	
	public static void handleControlUrl(AbstractAdManager adManager,Map adActions,Uri uri) {
		// Query parameters are parsed before the URI is checked, so a parse failure is reported
		// even for URIs that are not control URIs.
		HashMap msgParam = AdUtils.parseQueryParams(uri);
		if (msgParam == null) {
			AdLog.logProgress("An error occurred while parsing the message parameters.");
			return;
		}
		String message = null;
		if(isControlUrl(uri)) {
			message = uri.getPath();
		} else {
			AdLog.logProgress("URL was not a control URL.");
		}
		if(message == null) {
            AdLog.logProgress("An error occurred while parsing the message.");
            return;
        }
		// The lookup uses the whole path, leading slash included; a path of /click finds
		// UrlClickHandler when handlers is passed in.
		ActionHandler handler = (ActionHandler) adActions.get(message);
        if (handler == null) {
        	AdLog.logProgress("No Response found for: " + message);
        	return;
        }
        handler.handle(adManager,msgParam);
	}
	public static boolean isControlUrl(final Uri uri) {
	    if (uri != null && uri.isHierarchical()) {
	        return hasControlAuthority(uri);
	    }
	    return false;
	}

	private static boolean hasControlAuthority(final Uri uri) {
	    boolean result = false;
	    String scheme = uri.getScheme();
	    // Both comparisons use equals, so they are case-sensitive and a scheme or authority
	    // differing only in case is rejected.
	    if (scheme != null && (scheme.equals("szmsg"))) {
	    	String authority = uri.getAuthority();
	    	if (authority != null && authority.equals("adserver.example")) {
	    		result = true;
	    	}
	    }
	    return result;
	}
	
}
