package com.calralor.mobplate.ads.inner;

import android.net.Uri;

import java.util.Locale;
import java.util.Map;

public final class UrlClickHandler
  implements ActionHandler
{
  public final void handle(AbstractAdManager adManager, Map parameters)
  {
    String str = (String)parameters.get("u");
    if (str == null)
    {
      AdLog.logProgress("Could not get URL from click szmsg.");
    }
    else
    {
      AdClickTracker localAdClickTracker = adManager.getClickTracker();
      Uri localUri = Uri.parse(str);
      String host = localUri.getHost();
      boolean bool = false;
      if (host != null) {
        bool = host.toLowerCase(Locale.US).endsWith(".adserver.example");
      }
      if ((localAdClickTracker != null) && (bool))
      {
        String id = localUri.getQueryParameter("id");
        if (id != null) {
          localAdClickTracker.track(id);
        } else {
          localAdClickTracker.track(null);
        }
      }
      HttpRequestTask.requestUrl(str, AdUtils.getUserAgent(adManager.getContext().getApplicationContext()));
    }
  }
}
