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
      String str1 = localUri.getHost();
      boolean bool = false;
      if (str1 != null) {
        bool = str1.toLowerCase(Locale.US).endsWith(".adserver.example");
      }
      if ((localAdClickTracker != null) && (bool))
      {
        String str2 = localUri.getQueryParameter("id");
        if (str2 != null) {
          localAdClickTracker.track(str2);
        } else {
          localAdClickTracker.track(null);
        }
      }
      HttpRequestTask.requestUrl(str, AdUtils.getUserAgent(adManager.getContext().getApplicationContext()));
    }
  }
}
