/*
 * Manages one ad slot: it keeps the slot's settings, starts each ad load on a background
 * AdLoaderManager thread, drives automatic refresh by posting a RefreshTimerTask to a Handler,
 * forwards view and screen events to the registered AdListener, and pings tracking URLs. A
 * non-null adLoader marks a load in progress, and the stored adRequest is what every refresh
 * reloads, so loadAd must succeed once before any refresh can work. The handler belongs to the
 * thread that built the manager, and refresh tasks and posted runnables run on that thread. Most
 * public methods are synchronized on the manager, so state changes from the loader thread and the
 * UI thread do not interleave.
 */
package com.calralor.mobplate.ads.inner;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.calralor.mobplate.ads.Ad;
import com.calralor.mobplate.ads.AdActivity;
import com.calralor.mobplate.ads.AdListener;
import com.calralor.mobplate.ads.AdRequest;
import com.calralor.mobplate.ads.AdRequestError;
import com.calralor.mobplate.ads.AdSize;
import com.calralor.mobplate.ads.AdView;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * ad manager
 * for ad management
 */
public abstract class AbstractAdManager implements AdViewListener,AdContainer,AdEventListener {
	/**
	 * adunitId
	 */
	private String adUnitId;
	
	/**
	 * ad page view
	 */
	protected AdPageView webView;
	
    private int height;
	
    /**
     * Held weakly, so getContext can return null once the context is collected; loadAd and both
     * ping methods check for that and stop early.
     */
    private WeakReference contextRef;
    
	private AdListener adListener;
	
	/**
	 * isPaused，is pasued when true
	 */
    private boolean paused;
    /**
     * While non-null, loadAd refuses to start another load; destroy and stopLoadingAd cancel it
     * and set it back to null.
     */
    protected AdLoaderManager adLoader;
    
    protected AnimationType transition;
	/**
	 * Only stored and returned by getLoadTimeout; nothing in this class measures it.
	 */
	private long loadTimeout;

    private AdRequest adRequest;
    protected AdClickTracker clickTracker;
    private Handler handler;
    
    /**
     * auto fresh interval
     */
    private long refreshInterval;
    
    /**
     * need auto fresh when true
     */
    private boolean refreshEnabled;
    /**
     * Created once and reused, so handler.removeCallbacks(refreshTask) in disableRefreshing can
     * find and drop the pending post.
     */
    private RefreshTimerTask refreshTask;
    
    /**
     * clickTrackingUrls uri list
     */
    private LinkedList clickTrackingUrls;
    
    /**
     * ad tracking urls
     * for save the tracking ulrs
     */
    private LinkedList trackingUrls;
    
    /**
     * ad
     */
    protected Ad ad;

    /**
     * ad size
     */
	private AdSize adSize;

	/**
	 * Leaves every field at its default, so handler, clickTracker and both URL lists stay null;
	 * only the other constructor prepares them.
	 */
	public AbstractAdManager()
  {
	
  }
    /**
     * @param activity activity
     * @param ad ad
     * @param adSize dimensions
     * @param adUnitId ad unit id
     */
    public AbstractAdManager(Activity activity, Ad ad,AdSize adSize, String adUnitId) {
    	AdLog.logBlankCheck(adUnitId);
        // Display metrics are set up from the activity before the subclass builds its context.
        AdUtils.initDisplayMetrics(activity);  
        // The subclass chooses the context, and only a weak reference to it is kept.
        this.contextRef = new WeakReference(createContext(activity));
        this.ad = ad;
        this.adSize = adSize;
        this.adUnitId = adUnitId;
        this.clickTracker = new AdClickTracker();
        
        this.adListener = null;
        this.adLoader = null;
        this.adRequest = null;
        this.paused = false;
        // A Handler built without a Looper argument binds to the constructing thread, which is
        // where refresh tasks and postRunnable work will run.
        this.handler = new Handler();
        this.refreshInterval = 0;
        this.refreshEnabled = false;
        this.clickTrackingUrls = new LinkedList<String>();
        this.transition = AnimationType.slide;
		// 60 * 1000 ms gives a default load timeout of one minute.
		this.loadTimeout = 60 * 1000;
        this.refreshTask = new RefreshTimerTask(this);
        this.trackingUrls = new LinkedList();
        this.clickTrackingUrls = new LinkedList<String>();
        // initialize runs after all fields here are set, but inside this constructor, so a
        // subclass's own field initializers have not run yet when it executes.
        initialize();
        AdUtils.registerScreenReceiver(activity.getApplicationContext());
    }

    /**
     * initial the private datas
     */
    public abstract void initialize();
    protected abstract Context createContext(Activity activity);
	/**
	 * enable refreshing
	 */
    private synchronized void enableRefreshing() {
        AdLog.logProgress("enabling refreshing...");
        if (!isAdView()) {
            AdLog.logProgress("Tried to enable refreshing on something other than an AdView.");
            return;
        }
        if (!refreshEnabled) {
            AdLog.logProgress("Enabling refreshing every " + refreshInterval
                    + " milliseconds.");
            handler.postDelayed(refreshTask, refreshInterval);
            refreshEnabled = true;
        } else {
        	AdLog.logProgress("Refreshing is already enabled.");
        }
    }

    public final String getAdUnitId() {
        return adUnitId;
    }
    
    
    
    public final Context getContext() {
        return (Context) contextRef.get();
    }
    



    /**
     * is pasued
     */
    public final synchronized boolean isPaused() {
        return paused;
    }

    /**
     * resume
     */
    public final synchronized void resume() {
        paused = false;
    }

	/**
	 * pause
	 */
	public final synchronized void pause() {
		paused = true;
	}
	

	 /**
     * set the height
     * @param height height
     */
	@Override
	public final synchronized void setHeight(int height) {
	  this.height = height;
    }
	
	/**
	 * @param adListener  ad listener
	 */
	public final synchronized void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * @param request adRequest
	 *  loadAd
	 */
	public final synchronized void loadAd(AdRequest request) {
		// Index 22 is the "Requesting Ad..." message.
		AdLog.logInfo(AdMessages.getMessage(22));
		AdLog.logBegin("AbstractAdManager.loadAd");
		// Because this method is synchronized, the check of adLoader and its assignment below
		// happen together, so two callers cannot both start a load.
		if(adLoader != null) {
			AdLog.logProgress("loadAd called while the ad is already loading, so aborting.");
			return;
		}
		if(AdActivity.isShowing()) {
			AdLog.logProgress("loadAd called while an interstitial or landing page is displayed, so aborting");
			return;
		}
		Context activityContext = getContext();
		if(activityContext == null) {
			AdLog.logProgress("context is null while trying to load an ad.");
			return;
		}
		if(!AdUtils.checkAdActivityConfig(activityContext.getApplicationContext())) {
			AdLog.logProgress("activity info check failed.");
			return;
		}
		if(!AdUtils.checkPermissions(activityContext.getApplicationContext())) {
			AdLog.logProgress("activity permission check failed.");
			return;
		}
		// The guards run before any state changes, so a rejected call leaves the previous request,
		// URLs and loader untouched.
		paused = false;
        // Both URL lists belong to the previous ad and are emptied before the new load starts.
        trackingUrls.clear();
        // Saved so refreshAd and refreshAdFromJs can repeat the same request later.
        adRequest = request;
        adLoader = new AdLoaderManager(this);
        clickTrackingUrls.clear();
        AdLoaderManager loader = adLoader;
        loader.request = request;
        loader.cancelled = false;
        // The loader is fully set up before its thread starts, so the thread never sees a missing
        // request.
        loader.loaderThread = new Thread(loader);
        loader.loaderThread.start();
		
		AdLog.logEnd("AbstractAdManager.loadAd");
	}
	/**
	 * After destroy the listener is null, so failures are logged but not delivered.
	 */
	public synchronized void notifyFailedToReceiveAd(AdRequestError errorCode) {
        AdLog.logInfo("onFailedToReceiveAd(" + errorCode + ")");
        if (adListener != null) {
            adListener.onFailedToReceiveAd(ad, errorCode);
        }
    }
	
   /**
	 * set transition Type
	 * @param animType AnimationType
	 */
	@Override
	public final synchronized void setTransition(AnimationType animType) {
		this.transition = animType;
	}
	
	/**
	 * Runs the runnable on the handler's thread, which lets the background loader hand work back
	 * to it.
	 */
	final void postRunnable(Runnable runnable) {
		handler.post(runnable);
	}

	/**
	 * add a click tracking url
	 * @param url click tracking url
	 */
	@Override
	public final synchronized void addClickTrackingUrl(String url) {
		AdLog.logDebug("Adding a click tracking URL: " + url);
		clickTrackingUrls.add(url);
	}

	/**
	 * @return whether the ad is an AdView
	 */
    protected abstract boolean isAdView();

    /**
     * Delivery happens only while a listener is set, as with the other callbacks.
     */
    public synchronized void notifyReceiveAd() {
        AdLog.logInfo("onReceiveAd()");
		if(adListener != null) {
			adListener.onReceiveAd(ad);
		}

    }

	/**
	 * set refresh interval
	 * @param interval interval in milliseconds
	 */
   @Override
   public final synchronized void setRefreshInterval(long interval) {
       // A value of zero or less only stores the interval; it does not turn refreshing off, for
       // which disableRefreshing exists. When refreshing is already on, the new value takes effect
       // at the next repost in refreshAd, while the task already pending keeps its old delay.
       refreshInterval = interval;
       if(interval > 0) {
           enableRefreshing();
       }
   }

    @Override
    public synchronized void onDismissScreen() {
    	AdLog.logInfo("onDismissScreen()");
		if(adListener != null) {
			adListener.onDismissScreen(ad);
		}
    }

  /**
   * set the ad load timeout
   * @param timeout timeout in milliseconds
   */
  @Override
  public final synchronized void setLoadTimeout(long timeout) {
    this.loadTimeout = timeout;
  }

	@Override
	public final void onAdOpened() {
        // The click tracker is flushed first, then every click tracking URL gathered since the
        // last loadAd is requested.
        clickTracker.flush();
        pingClickTrackingUrls();
	}

	
	@Override
	public final synchronized void onPresentScreen() {
		AdLog.logInfo("onPresentScreen()");
		if(adListener != null) {
			adListener.onPresentScreen(ad);
		}
	}
	

	@Override
	public final synchronized void onLeaveApplication() {
		AdLog.logInfo("onLeaveApplication()");
		if(adListener != null) {
			adListener.onLeaveApplication(ad);
		}
	}
	
	/**
	 * drop the listener and stop loading
	 */
	public final  synchronized void destroy() {
	    // The listener is dropped first, so a load finishing during teardown produces no
	    // callbacks.
	    adListener = null;
        if(adLoader != null) {
            adLoader.cancel();
            adLoader = null;
        }
		// webView must already be set, for example by the subclass's initialize, because it is
		// used without a null check.
		webView.stopLoading();
   	 }

	/**
	 *  stop load ad
	 */
	public final synchronized void stopLoadingAd() {
		AdLog.logBegin("AbstractAdManager.stopLoadingAd");
		if(adLoader != null) {
			adLoader.cancel();
			adLoader = null;
		}
		webView.stopLoading();
		AdLog.logEnd("AbstractAdManager.stopLoadingAd");
	}
	
	
    /**
     * refresh ad
     */
    public final synchronized void refreshAd() {
        // The two early returns end the refresh chain, because the repost at the bottom is
        // skipped.
        if (!isAdView()) {
            // Indexes 14, 15 and 16 are the "not an AdView", "refresh before loadAd" and
            // "Refreshing ad." messages.
            AdLog.logInfo(AdMessages.getMessage(14));
            AdLog.logProgress("Tried to refresh an ad that wasn't an AdView.");
            return;
        }
        if (adRequest == null) {
        	AdLog.logInfo(AdMessages.getMessage(15));
            AdLog.logProgress("Tried to refresh before calling loadAd().");
            return;
        }

        boolean isShown = ((AdView) ad).isShown();
        boolean enabled = AdUtils.isEnabled();
        if (AdLog.isDebugEnabled()) {
            AdLog.logDebug("[refreshAdImpl]isShown : " + isShown);
            AdLog.logDebug("[refreshAdImpl]isPresented : " + enabled);
        }
        if (isShown && enabled) {
        	AdLog.logInfo(AdMessages.getMessage(16));
            AdLog.logProgress("Refreshing ad.");
            // If a previous load is still running, loadAd returns without reloading and this
            // refresh cycle is simply skipped.
            loadAd(adRequest);
        } else {
        	AdLog.logProgress("Not refreshing because the ad is not visible.");
        }
        // Reposted whether or not a reload happened, so a hidden ad keeps checking again every
        // refreshInterval ms.
        handler.postDelayed(refreshTask, refreshInterval);
    }
    
    /**
     * refresh form Js control
     */
    public final void refreshAdFromJs() {
    	// The earlier state is saved before disableRefreshing clears it, so it can be restored at
    	// the end.
    	boolean refreshing = refreshEnabled;
    	if (!isAdView()) return;
    	// Removing the pending task restarts the timer. For example, with a 60000 ms interval and
    	// the next refresh due in 10 s, a JavaScript refresh cancels it and the re-enable below
    	// schedules the next one a full 60 s later.
    	disableRefreshing();
        if (adRequest != null) {
            if (((AdView) ad).isShown() && AdUtils.isEnabled()) {
            	AdLog.logInfo(AdMessages.getMessage(16));
                AdLog.logProgress("Refreshing ad by js action.");
                loadAd(adRequest);
            } else {
            	AdLog.logProgress("Not refreshing because the ad is not visible.");
            }
        } else {
        	AdLog.logProgress("Tried to refresh before calling loadAd().");
        }
        if (refreshing){
        	enableRefreshing();
        }
    }

	 public final synchronized void disableRefreshing() {
	        // For anything that is not an AdView this does nothing and logs nothing.
	        if (isAdView()) {
	            if(isRefreshEnabled()) {
	            	AdLog.logProgress("Disabling refreshing.");
	                handler.removeCallbacks(refreshTask);
	                refreshEnabled = false;
	            } else {
	            	AdLog.logProgress("Refreshing is already disabled.");
	            }
	        }
	    }

	    public final synchronized boolean isRefreshEnabled() {
	        // A non-AdView always reports false, whatever the flag holds.
	        if (!isAdView()) return false;
	        return refreshEnabled;
	    }

    @Override
    public final AdPageView getView() {
        return webView;
    }

    @Override
    public final AdContainer getSettings() {
        // The manager itself implements AdContainer, so it acts as its own settings object.
        return this;
    }

    /**
     * ping click tracking urls
     */
    public final synchronized void pingClickTrackingUrls() {
        Context context = (Context)contextRef.get();
        if (context == null) {
            AdLog.logProgress("activity was null while trying to ping click tracking URLs.");
            return;
        }
        // The list is not cleared here, so a second open pings the same URLs again; in this class
        // only loadAd empties it.
        for (Iterator it = clickTrackingUrls.iterator(); it.hasNext();) {
            HttpRequestTask.requestUrl((String) it.next(), AdUtils.getUserAgent(context.getApplicationContext()));
		}
    }
    
    /**
     * ping  tracking urls
     */
    public final synchronized void pingTrackingUrls() {
        Context context = (Context)contextRef.get();
        if (context == null) {
            AdLog.logProgress("activity was null while trying to ping tracking URLs.");
            return;
        }
        for (Iterator it = trackingUrls.iterator(); it.hasNext();) {
            // Each URL is requested with the user agent taken from the application context.
            HttpRequestTask.requestUrl((String) it.next(), AdUtils.getUserAgent(context.getApplicationContext()));
		}
    }
    
    public final synchronized AdLoaderManager getAdLoader() {
        return adLoader;
    }
    
    public final long getLoadTimeout() {
        return loadTimeout;
    }

    public final synchronized AdPageView getAdWebView() {
        return webView;
    }
    /**
	 * get click Tracker
	 * @return AdClickTracker
	 */
    public final AdClickTracker getClickTracker() {
        return clickTracker;
    }
    
    public final Ad getAd() {
		return ad;
	}
	@Override
	public final synchronized int getHeight() {
		return height;
	}
	public final AdSize getAdSize() {
		return adSize;
	}
}
