/*
 * Handles a click action. The URL in "u" is requested with the app's user agent. When the URL's
 * host ends in .adserver.example, the click tracker also records the URL's "id" query value, or
 * null when it has none. A missing "u" is only logged.
 */
package com.calralor.mobplate.ads.inner;

import android.net.Uri;

import java.util.Locale;
import java.util.Map;

public final class UrlClickHandler
  implements ActionHandler
{
  public final void handle(AbstractAdManager adManager, Map parameters)
  {
    String url = (String)parameters.get("u");
    if (url == null)
    {
      AdLog.logProgress("Could not get URL from click szmsg.");
    }
    else
    {
      AdClickTracker clickTracker = adManager.getClickTracker();
      Uri uri = Uri.parse(url);
      String host = uri.getHost();
      boolean adServerHost = false;
      if (host != null) {
        // Locale.US keeps the lowercasing independent of the device locale.
        adServerHost = host.toLowerCase(Locale.US).endsWith(".adserver.example");
      }
      if ((clickTracker != null) && (adServerHost))
      {
        String id = uri.getQueryParameter("id");
        if (id != null) {
          clickTracker.track(id);
        } else {
          clickTracker.track(null);
        }
      }
      HttpRequestTask.requestUrl(url, AdUtils.getUserAgent(adManager.getContext().getApplicationContext()));
    }
  }
}
