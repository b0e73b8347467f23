/*
 * Opens an ad activity for an open action. A value of "webapp" in the "a" parameter opens it as a
 * web app, any other value opens it as an intent, and a missing value is only logged.
 */
package com.calralor.mobplate.ads.inner;

import android.app.Activity;

import com.calralor.mobplate.ads.AdActivity;

import java.util.Map;

public final class OpenActionHandler
  implements ActionHandler
{
  public final void handle(AbstractAdManager adManager, Map params)
  {
    String action = (String)params.get("a");
    if (action == null)
      AdLog.logProgress("Could not get the action parameter for open szmsg.");
    else if (action.equals("webapp"))
      AdActivity.launchAdActivity(adManager, (Activity)adManager.getContext(), new AdMessage("webapp", params));
    else
      AdActivity.launchAdActivity(adManager, (Activity)adManager.getContext(), new AdMessage("intent", params));
  }
}
