/*
 * Action handler that accepts any parameters and does nothing.
 */
package com.calralor.mobplate.ads.inner;

import java.util.Map;

public final class NoOpUrlHandler
  implements ActionHandler
{
  public final void handle(AbstractAdManager adManager, Map params)
  {
  }
}
