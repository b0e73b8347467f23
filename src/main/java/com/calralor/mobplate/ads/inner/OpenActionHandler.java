package com.calralor.mobplate.ads.inner;

import android.app.Activity;

import com.calralor.mobplate.ads.AdActivity;

import java.util.Map;

public final class OpenActionHandler
  implements ActionHandler
{
  public final void handle(AbstractAdManager paramAbstractAdManager, Map paramMap)
  {
    String str = (String)paramMap.get("a");
    if (str == null)
      AdLog.logProgress("Could not get the action parameter for open szmsg.");
    else if (str.equals("webapp"))
      AdActivity.launchAdActivity(paramAbstractAdManager, (Activity)paramAbstractAdManager.getContext(), new AdMessage("webapp", paramMap));
    else
      AdActivity.launchAdActivity(paramAbstractAdManager, (Activity)paramAbstractAdManager.getContext(), new AdMessage("intent", paramMap));
  }
}
