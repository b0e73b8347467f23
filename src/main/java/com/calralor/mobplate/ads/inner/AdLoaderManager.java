/*
 * Runs one ad load on a worker thread. run builds and signs the request parameters, requestAd
 * sends them through the requester and waits on this object's monitor, and the ad page is then
 * posted for rendering and waited on again. The callbacks loadData, onError and onPageLoaded store
 * their result and call notify to wake the waiting thread. Both waits share one timeout budget
 * measured from a single start time. Failures are posted to the ad view as AdFailureTask
 * runnables, and success as an AdReceivedTask.
 */
package com.calralor.mobplate.ads.inner;

import android.os.SystemClock;

import com.calralor.mobplate.ads.AdRequest;
import com.calralor.mobplate.ads.AdRequestError;

import java.util.Map;

public final class AdLoaderManager
  implements AdLoadListener, Runnable
{
  private String requestUrl = null;
  private AbstractAdManager adView;
  private AdContentCallback requester;
  private boolean pageLoaded;
  private String baseUrl = null;
  private String responseContent = null;
  private AdRequestError requestError = null;
  Thread loaderThread;
  AdRequest request;
  /**
   * cancel writes this without holding the monitor, so volatile makes the write visible to the
   * thread inside run.
   */
  volatile boolean cancelled;

  public AdLoaderManager(AbstractAdManager adManager)
  {
    this.adView = adManager;
    this.requester = null;
    this.pageLoaded = false;
    this.baseUrl = null;
    this.responseContent = null;
    this.requestError = null;
    // Without a context no requester is created, and run then reports INTERNAL_ERROR instead of
    // loading.
    if (this.adView.getContext() != null)
    {
      this.requester = new AdRequester(this, this.adView, AdUtils.getUserAgent(this.adView.getContext()));
      return;
    }
    this.requester = null;
    AdLog.logProgress("activity was null while trying to create an AdLoader.");
  }

  /**
   * Wraps the error in an AdFailureTask and posts it to the ad view, so the report does not run on
   * the loader thread.
   */
  private void notifyError(AdRequestError error, boolean closeView)
  {
    AdFailureTask failureTask = new AdFailureTask(this.adView, this.requester, error, closeView);
    this.adView.postRunnable(failureTask);
  }

  /**
   * Called only from the synchronized run, so the monitor that wait needs is already held. Returns
   * true only when a non-blank response arrived in time and neither a cancel nor an error was
   * seen.
   */
  private boolean requestAd(long timeout, long startTime, String requestParams)
  {
    boolean received = false;
    AdLog.logBegin("AdLoaderManager.requestAd");
    try
    {
      if (AdLog.isDebugEnabled())
        AdLog.logDebug("request params :" + requestParams);
      // Cleared before sending so that a result left from an earlier request cannot be taken for
      // this one.
      this.responseContent = null;
      this.baseUrl = null;
      this.requestError = null;
      this.requester.loadData(this.requestUrl, requestParams);
      if (AdLog.isDebugEnabled())
        AdLog.logDebug("[request Ad]: " + this.requestUrl + " with " + requestParams);
      // The time left is the budget minus the time spent since startTime; for example, a 10000 ms
      // timeout with 3000 ms spent waits at most 7000 ms. If nothing is left, there is no wait and
      // the checks below see whatever has already arrived.
      long remaining = timeout - (SystemClock.elapsedRealtime() - startTime);
      if (remaining > 0L)
      {
        try
        {
          wait(remaining);
        }
        catch (InterruptedException e)
        {
          // An interrupt, such as the one cancel sends, returns false without posting any error.
          AdLog.logProgress("AdLoader InterruptedException while getting the HTML: " + e);
          return received;
        }
      }
      // The checks run in order: a cancelled load reports nothing, then an explicit error is
      // passed on, and a missing response counts as a timeout.
      if (this.cancelled)
      {
        AdLog.logProgress("user canceled ad load.");
      }
      else if (this.requestError != null)
      {
        AdLog.logProgress("ad requesting failed.");
        notifyError(this.requestError, false);
      }
      else if (this.responseContent == null)
      {
        AdLog.logProgress("AdLoader timed out after " + timeout + "ms while getting the HTML.");
        notifyError(AdRequestError.NETWORK_ERROR, false);
      }
      else if (this.responseContent.trim().length() == 0)
      {
        AdLog.logProgress("responseContent was empty.");
        notifyError(AdRequestError.NETWORK_ERROR, false);
      }
      else
      {
        AdLog.logEnd("AdLoaderManager.requestAd");
        received = true;
      }
    }
    catch (Exception e)
    {
      AdLog.logProgress("An unknown error occurred in AdLoaderManager.requestAd" + e);
      notifyError(AdRequestError.INTERNAL_ERROR, true);
    }
    return received;
  }

  /**
   * Each listener callback stores its result under the monitor, and notify ends the wait in
   * requestAd or run early.
   */
  public final synchronized void onPageLoaded()
  {
    this.pageLoaded = true;
    notify();
  }

  public final synchronized void onError(AdRequestError error)
  {
    this.requestError = error;
    notify();
  }

  public final synchronized void loadData(String content, String baseUrl)
  {
    this.baseUrl = baseUrl;
    this.responseContent = content;
    notify();
  }

  /**
   * Not synchronized, so it can run while the loader thread is waiting; the interrupt breaks that
   * wait.
   */
  final void cancel()
  {
    AdLog.logProgress("AdLoader cancelled.");
    if (this.loaderThread != null)
    {
      this.loaderThread.interrupt();
      this.loaderThread = null;
    }
    if (this.requester != null)
      this.requester.onComplete();
    this.cancelled = true;
  }

  /**
   * Synchronized so that wait can be used here and in requestAd.
   */
  public final synchronized void run()
  {
    String requestParams = null;
    if (this.requester == null)
    {
      AdLog.logProgress("adRequester was null while trying to load an ad.");
      notifyError(AdRequestError.INTERNAL_ERROR, false);
    }
    else if (this.adView.getContext() == null)
    {
      AdLog.logProgress("context was null while forming an ad request.");
      notifyError(AdRequestError.INTERNAL_ERROR, false);
    }
    else
    {
      // A testing request is sent to the sandbox endpoint.
      if (this.request.isTesting())
        this.requestUrl = "http://sandbox.adserver.example/mobile/adRequest";
      else
        this.requestUrl = "http://api.adserver.example/mobile/adRequest";
      Map requestMap = AdRequestBuilder.buildRequestMap(this.request, this.adView);
      if (requestMap == null)
      {
        AdLog.logProgress("Request params construted failed.");
      }
      else
      {
        boolean paramsValid;
        // Both slotname and format must be non-blank before the request is signed.
        if (((String)requestMap.get("slotname")).trim().equals(""))
        {
          AdLog.logWarning(AdMessages.getMessage(20));
          AdLog.logProgress("publisherID is empty!");
          paramsValid = false;
        }
        else if (((String)requestMap.get("format")).trim().equals(""))
        {
          AdLog.logWarning(AdMessages.getMessage(21));
          AdLog.logProgress("format is empty!");
          paramsValid = false;
        }
        else
        {
          paramsValid = true;
        }
        if (!paramsValid)
        {
          AdLog.logProgress("Request params checking failed.");
        }
        else if (!AdRequestBuilder.signRequest(requestMap))
        {
          AdLog.logProgress("Request params failed.");
        }
        else
        {
          requestParams = AdUtils.mapToJsonString(requestMap);
          if (AdLog.isDebugEnabled())
            AdLog.logDebug("adRequestParams: " + requestParams);
        }
      }
      // requestParams is still null after any of the failures above, and all of them end in a
      // single INTERNAL_ERROR report.
      if (requestParams == null)
      {
        AdLog.logWarning(AdMessages.getMessage(23));
        AdLog.logProgress("request params were null while forming an ad request.");
        notifyError(AdRequestError.INTERNAL_ERROR, false);
      }
      else
      {
        // startTime is taken once and used by both waits, so page rendering gets only the time
        // that the fetch left over.
        long timeout = this.adView.getLoadTimeout();
        long startTime = SystemClock.elapsedRealtime();
        if (requestAd(timeout, startTime, requestParams))
        {
          AdLog.logBegin("AdLoaderManager.loadAdPage");
          try
          {
            AdPageView adPageView = this.adView.getAdWebView();
            adPageView.markLoaded();
            AdPageLoader pageLoader = new AdPageLoader(adPageView, this.baseUrl, this.responseContent);
            this.adView.postRunnable(pageLoader);
            long remaining = timeout - (SystemClock.elapsedRealtime() - startTime);
            if (AdLog.isDebugEnabled())
              AdLog.logDebug("Load waiting time : " + remaining);
            if (remaining > 0L)
            {
              try
              {
                // An interrupt here falls through to the pageLoaded check, so it is reported as
                // NETWORK_ERROR unless the page had already loaded.
                wait(remaining);
              }
              catch (InterruptedException e)
              {
                AdLog.logProgress("AdLoader InterruptedException while loading the HTML: " + e);
              }
            }
            if (!this.pageLoaded)
            {
              AdLog.logProgress("AdLoader timed out after " + timeout + "ms while loading the HTML.");
              notifyError(AdRequestError.NETWORK_ERROR, true);
            }
            else
            {
              AdReceivedTask receivedTask = new AdReceivedTask(this.adView);
              this.adView.postRunnable(receivedTask);
              AdLog.logEnd("AdLoaderManager.loadAdPage");
            }
          }
          catch (Exception e)
          {
            AdLog.logProgress("An unknown error occurred in AdLoaderManager.loadAdPage" + e);
            notifyError(AdRequestError.INTERNAL_ERROR, true);
          }
        }
      }
    }
  }
}
