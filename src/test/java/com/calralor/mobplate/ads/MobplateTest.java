/*
 * Tests the ad SDK under Robolectric against a local AdServer that records every request as a
 * string in MobplateRoutes.requests. Each test starts that server on a free port and routes plain
 * HTTP through it with the proxy system properties, so calls to api.adserver.example reach it. The
 * SDK's listener logs its events in order into heard. Helpers poll while idling the main looper,
 * since the test drives UI work by hand. The first tests follow whole flows: interstitial, banner
 * refresh, control links, the in-app browser and APK downloads. The last ones check single rules
 * such as query parsing, control-URL matching and null targets.
 */
package com.calralor.mobplate.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ViewSwitcher;

import com.calralor.mobplate.ads.inner.AbstractAdManager;
import com.calralor.mobplate.ads.inner.ActionUrlHandler;
import com.calralor.mobplate.ads.inner.ActivityFinisher;
import com.calralor.mobplate.ads.inner.AdShowTask;
import com.calralor.mobplate.ads.inner.AdUtils;
import com.calralor.mobplate.ads.inner.ControlUrlRouter;
import com.calralor.mobplate.ads.inner.DownloadTask;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import standin.AdServer;
import standin.MobplateRoutes;

/**
 * The mobplate SDK's interstitial, banner, control links, in-app browser and APK downloads as a caller
 * starts them, against the stand-in ad server, then the rules they rest on. The test plays the WebView
 * renderer's part (onPageFinished).
 */
@RunWith(RobolectricTestRunner.class)
public class MobplateTest {

	private static final String API = "http://api.adserver.example";
	private HttpServer server;
	private Activity activity;
	private String page;
	/**
	 * A synchronized list, because the await conditions read it while loads run on other threads.
	 */
	private final List<String> heard = Collections.synchronizedList(new ArrayList<>());
	private final AdListener listener = new AdListener() {
		// Each callback logs one word. A failure logs "failed " plus the error name, e.g. "failed
		// NETWORK_ERROR".
		public void onReceiveAd(Ad ad) { heard.add("receive"); }
		public void onFailedToReceiveAd(Ad ad, AdRequestError error) { heard.add("failed " + error); }
		public void onPresentScreen(Ad ad) { heard.add("present"); }
		public void onDismissScreen(Ad ad) { heard.add("dismiss"); }
		public void onLeaveApplication(Ad ad) { heard.add("leave"); }
	};

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, which is then read back for the proxy
		// setting.
		server = AdServer.start(0);
		// HttpURLConnection sends http URLs through http.proxyHost and http.proxyPort, so every
		// request, whatever its host, reaches the local server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		// The request log is static, so it is cleared between tests to keep counts per test.
		MobplateRoutes.requests.clear();
		// setup takes the activity through create, start and resume.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopServer() {
		// The proxy properties are removed so that nothing after this test is routed to a stopped
		// server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Fails with "timed out" if the condition is still false ten seconds from now.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Runs the UI work posted so far, then sleeps 10 ms so background threads can move on
			// before the next check.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private static int requests(String start) {
		// Holds the list's lock while streaming, and counts entries by prefix. "GET
		// …/mobile/click?id=" counts every click whatever its id.
		synchronized (MobplateRoutes.requests) {
			return (int) MobplateRoutes.requests.stream().filter(r -> r.startsWith(start)).count();
		}
	}

	/** Waits for the ad page in the view, finishes it as the renderer would, then for the listener. */
	private void finishPage(Supplier<View> view, int received) throws InterruptedException {
		// Compares by reference, so a new load counts even if it has the same content as the one
		// before.
		Object before = shadowOf((WebView) view.get()).getLastLoadDataWithBaseURL();
		await(() -> shadowOf((WebView) view.get()).getLastLoadDataWithBaseURL() != before);
		WebView webView = (WebView) view.get();
		// Keeps the loaded HTML so link can search it.
		page = shadowOf(webView).getLastLoadDataWithBaseURL().data;
		// Calls onPageFinished with the load's base URL, as the renderer would once the page was
		// drawn.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
		// The count is cumulative: a second load in the same test waits for 2.
		await(() -> Collections.frequency(heard, "receive") == received);
	}

	private AdView loadBanner() throws InterruptedException {
		// The page for this slot and size contains "for slot-1 (320x48)", which the banner test
		// checks.
		AdView adView = new AdView(activity, AdSize.BANNER, "slot-1");
		activity.setContentView(adView);
		adView.setAdListener(listener);
		adView.loadAd(new AdRequest());
		// The banner loads each new ad into the WebView that is not shown, so that is where the
		// page is awaited.
		finishPage(() -> hidden(adView), 1);
		return adView;
	}

	/** The banner's hidden WebView, where the next ad loads. */
	private static View hidden(AdView adView) {
		// Child 0 is the ViewSwitcher. If it displays child 0, the hidden view is 1, otherwise 0.
		ViewSwitcher switcher = (ViewSwitcher) adView.getChildAt(0);
		return switcher.getChildAt(switcher.getDisplayedChild() == 0 ? 1 : 0);
	}

	/** The page's control link that starts with szmsg://adserver.example + start. */
	private String link(String start) {
		// Pattern.quote keeps the "?" in a start like "/open?a=intent" literal. The group runs to
		// the closing quote of the href.
		Matcher matcher = Pattern.compile("href=\"(szmsg://adserver\\.example" + Pattern.quote(start) + "[^\"]*)\"").matcher(page);
		// On failure, the message names the link that was missing.
		assertTrue(start, matcher.find());
		return matcher.group(1);
	}

	private static void click(AdView adView, String url) {
		// Feeds the link to the shown view's client, as a tap on it would.
		WebView shown = (WebView) ((ViewSwitcher) adView.getChildAt(0)).getCurrentView();
		shadowOf(shown).getWebViewClient().shouldOverrideUrlLoading(shown, url);
	}

	private static Object field(Class<?> owner, Object object, String name) throws Exception {
		// getDeclaredField looks only at owner itself, not its superclasses, and setAccessible
		// lets private fields be read.
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	@Test
	public void interstitialLoadsShowsClosesStopsAndFails() throws Exception {
		// init must succeed before getInstance returns the ad.
		assertTrue(InterstitialAd.init(activity, "site-1"));
		InterstitialAd ad = InterstitialAd.getInstance();
		ad.setAdListener(listener);
		ad.loadAd(new AdRequest());
		// The manager's WebView is private, so it is reached by reflection.
		View view = ((AbstractAdManager) field(InterstitialAd.class, ad, "adManager")).getAdWebView().getView();
		finishPage(() -> view, 1);
		assertTrue(page.contains("for site-1 (interstitial)"));
		assertTrue(ad.isReady());

		ad.show(activity);
		// The ad asks for AdActivity with an intent; the test builds that activity from it by
		// hand.
		ActivityController<AdActivity> shown = Robolectric.buildActivity(AdActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AdActivity.isShowing());
		assertEquals(View.VISIBLE, view.getVisibility());
		((ViewGroup) view.getParent()).getChildAt(1).performClick();
		// After the close control, the second child next to the WebView, is clicked, the activity
		// must finish.
		assertTrue(shown.get().isFinishing());
		shown.destroy();
		assertFalse(AdActivity.isShowing());
		// One load, one show and one close give exactly these three events in this order.
		assertEquals(Arrays.asList("receive", "present", "dismiss"), heard);

		// stopLoading right after loadAd must keep the page unchanged through about 300 ms of
		// idling.
		Object shownPage = shadowOf((WebView) view).getLastLoadDataWithBaseURL();
		ad.loadAd(new AdRequest());
		ad.stopLoading();
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertSame(shownPage, shadowOf((WebView) view).getLastLoadDataWithBaseURL());
		// A normal load after the stop still works, so this second receive is the one awaited.
		ad.loadAd(new AdRequest());
		finishPage(() -> view, 2);
		assertEquals(Arrays.asList("receive", "present", "dismiss", "receive"), heard);

		// Binding and then closing a loopback socket gives a port nothing listens on. Routing the
		// proxy there makes the next request fail as NETWORK_ERROR.
		ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		ad.loadAd(new AdRequest());
		await(() -> heard.contains("failed NETWORK_ERROR"));
	}

	@Test
	public void bannerRefreshesOnTheServersIntervalWhileTheScreenIsOn() throws Exception {
		// Robolectric gives each test a new Application; the SDK registers its receiver once a process
		Field registered = AdUtils.class.getDeclaredField("receiverRegistered");
		// The flag is cleared so the screen receiver is registered again on this test's new
		// Application.
		registered.setAccessible(true);
		registered.set(null, false);
		AdView adView = loadBanner();
		ViewSwitcher switcher = (ViewSwitcher) adView.getChildAt(0);
		assertEquals(View.VISIBLE, switcher.getVisibility());
		assertTrue(shadowOf((WebView) switcher.getCurrentView()).getLastLoadDataWithBaseURL().data.contains("for slot-1 (320x48)"));
		assertTrue(adView.isReady());

		// With the screen off, 30 s of looper time plus a short sleep must bring no second ad
		// request.
		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		Thread.sleep(200);
		assertEquals(1, requests("POST " + API + "/mobile/adRequest"));

		// USER_PRESENT restarts the refresh, so the next 30 s bring a second request and a new
		// page in the hidden view.
		activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		finishPage(() -> hidden(adView), 2);
		assertEquals(2, requests("POST " + API + "/mobile/adRequest"));
		// each WebView keeps a client of its own, so only the hidden one tells of its page
		assertNotSame(shadowOf((WebView) switcher.getChildAt(0)).getWebViewClient(), shadowOf((WebView) switcher.getChildAt(1)).getWebViewClient());
	}

	@Test
	public void controlLinksTouchClickOpenAndReload() throws Exception {
		AdView adView = loadBanner();
		// A touch link starts no activity.
		click(adView, link("/touch"));
		assertNull(shadowOf(activity).getNextStartedActivity());

		// A click link sends one click report to the server.
		click(adView, link("/click"));
		await(() -> requests("GET " + API + "/mobile/click?id=") == 1);

		// The intent link opens AdActivity, which starts an ACTION_VIEW for the landing URL,
		// reports a second click, finishes itself and tells the listener "leave".
		click(adView, link("/open?a=intent"));
		ActivityController<AdActivity> opened = Robolectric.buildActivity(AdActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
		Intent view = shadowOf(opened.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().startsWith("http://api.adserver.example/mobile/landing?id="));
		await(() -> requests("GET " + API + "/mobile/click?id=") == 2 && opened.get().isFinishing());
		opened.destroy();
		assertTrue(heard.contains("leave"));

		// The webapp link opens AdActivity instead of an outside app.
		click(adView, link("/open?a=webapp"));
		assertEquals(AdActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// reloadRequest loads a new ad into the hidden view, bringing the receive count to 2.
		click(adView, link("/reloadRequest"));
		finishPage(() -> hidden(adView), 2);
	}

	@Test
	public void inAppBrowserGoesBackForwardRefreshesAndCloses() throws Exception {
		AdView adView = loadBanner();
		click(adView, link("/open?a=webapp"));
		ActivityController<AdActivity> opened = Robolectric.buildActivity(AdActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
		// The button bar has id 1005, and the browser's WebView is the first child of the bar's
		// parent.
		ViewGroup bar = opened.get().findViewById(1005);
		WebView web = (WebView) ((ViewGroup) bar.getParent()).getChildAt(0);
		String landing = shadowOf(web).getLastLoadedUrl();
		assertTrue(landing.startsWith("http://api.adserver.example/mobile/landing?id="));
		// The bar's children in order are back, forward, refresh and close.
		View back = bar.getChildAt(0), forward = bar.getChildAt(1);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Two history entries give back a page to return to. onPageFinished is what updates the
		// buttons.
		shadowOf(web).pushEntryToHistory(landing);
		shadowOf(web).pushEntryToHistory(landing + "&next=1");
		client.onPageFinished(web, landing + "&next=1");
		assertTrue(back.isEnabled());
		assertFalse(forward.isEnabled());
		back.performClick();
		client.onPageFinished(web, landing);
		assertFalse(back.isEnabled());
		assertTrue(forward.isEnabled());
		forward.performClick();
		assertEquals(landing + "&next=1", web.getUrl());
		// refresh stops a page that is loading and reloads one that has finished
		client.onPageStarted(web, landing + "&next=1", null);
		// While a page is loading, refresh does not call reload; once the page has finished, it
		// does.
		bar.getChildAt(2).performClick();
		assertEquals(0, shadowOf(web).getReloadInvocations());
		client.onPageFinished(web, landing + "&next=1");
		bar.getChildAt(2).performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());
		// The close button finishes the activity.
		bar.getChildAt(3).performClick();
		assertTrue(opened.get().isFinishing());
		opened.destroy();
		// The in-app browser adds present and dismiss but no "leave".
		assertEquals(Arrays.asList("receive", "present", "dismiss"), heard);
	}

	private static File downloadDir() {
		// Reports external storage as mounted with free blocks, so a download has room.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
		// Downloads are expected in this folder under external storage.
		return new File(Environment.getExternalStorageDirectory(), "Calralor/Download");
	}

	private static Intent awaitInstall() throws InterruptedException {
		Intent[] install = new Intent[1];
		// The one-element array lets the lambda keep the intent it found. The install intent is
		// started from the Application.
		await(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		// The intent must carry the APK MIME type.
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		return install[0];
	}

	@Test
	public void apkDownloadShowsANotificationInstallsAndCancels() throws Exception {
		File dir = downloadDir();
		AdView adView = loadBanner();
		click(adView, link("/download"));
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification's content intent is kept so the manage screen can be opened from it
		// later.
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		Intent manage = shadowOf(notification.contentIntent).getSavedIntent();
		File apk = new File(awaitInstall().getData().getPath());
		assertEquals(dir, apk.getParentFile());
		assertEquals(MobplateRoutes.FILE_SIZE, apk.length());
		// Once done, the temp file has been renamed to the APK and no longer exists.
		assertFalse(new File(apk.getPath() + ".temp").exists());
		assertEquals(android.R.drawable.stat_sys_download_done, notification.icon);
		// the same link again installs the file that is there
		click(adView, link("/download"));
		// The second click finds the finished file and installs it again from the same path.
		assertEquals(apk, new File(awaitInstall().getData().getPath()));

		// The negative button only closes the manage screen.
		ActivityController<DownloadManageActivity> closing = Robolectric.buildActivity(DownloadManageActivity.class, manage).setup();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(closing.get().isFinishing());
		// A second manage screen's positive button cancels: the key leaves activeDownloads,
		// notifications clear and the screen finishes.
		ActivityController<DownloadManageActivity> cancelling = Robolectric.buildActivity(DownloadManageActivity.class, manage).setup();
		assertTrue(DownloadTask.activeDownloads.containsKey(cancelling.get().downloadKey));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(DownloadTask.activeDownloads.containsKey(cancelling.get().downloadKey));
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		assertTrue(cancelling.get().isFinishing());
	}

	@Test
	public void downloadResumesFromTheTempLengthAndRenamesAtTheEnd() throws Exception {
		// 30000 bytes already in the temp file stand for an interrupted download.
		File temp = new File(downloadDir(), "resume.apk.temp");
		temp.getParentFile().mkdirs();
		byte[] start = new byte[30000];
		Arrays.fill(start, (byte) 'x');
		try (FileOutputStream out = new FileOutputStream(temp)) {
			out.write(start);
		}
		DownloadTask.startDownload("http://api.adserver.example/mobile/download/resume.apk", "Resume", "com.example.resume",
				activity, new ActionUrlHandler());
		File apk = new File(awaitInstall().getData().getPath());
		// At the end, the temp file is renamed to the name without ".temp".
		assertEquals(new File(temp.getParentFile(), "resume.apk"), apk);
		assertFalse(temp.exists());
		byte[] whole = Files.readAllBytes(apk.toPath());
		assertEquals(MobplateRoutes.FILE_SIZE, whole.length);
		// The first 30000 bytes are kept as they were, not fetched again.
		assertTrue(Arrays.equals(start, Arrays.copyOf(whole, start.length)));
		// The byte at offset 30000 is the first one fetched, and it must be the value the test
		// expects at that offset.
		assertEquals((byte) (30000 % 251), whole[30000]);
		// Exactly one request asked for the range starting at the temp file's length.
		assertEquals(1, requests("GET " + API + "/mobile/download/resume.apk Range: bytes=30000-"));
	}

	@Test
	public void aDownloadLinkWithoutAnExtensionIsNamedAfterItsLastSegment() throws Exception {
		File dir = downloadDir();
		// A null package is accepted.
		DownloadTask.startDownload("http://api.adserver.example/mobile/download/game", "Game", null, activity, new ActionUrlHandler());
		File apk = new File(awaitInstall().getData().getPath());
		// The last path segment, "game", gets ".apk" added.
		assertEquals(new File(dir, "game.apk"), apk);
		// A second start with the same link installs the existing file.
		DownloadTask.startDownload("http://api.adserver.example/mobile/download/game", "Game", null, activity, new ActionUrlHandler());
		assertEquals(apk, new File(awaitInstall().getData().getPath()));
	}

	@Test
	public void delayedTasksDoNothingOnceTheirTargetIsGone() {
		// Both tasks are given null and must return without throwing.
		new ActivityFinisher(null).run();
		new AdShowTask(null).run();
	}

	@Test
	public void queryParsingRejectsAPairWithoutEquals() {
		// The duplicate "a" keeps its last value, "intent", and "u" is percent-decoded.
		Map params = AdUtils.parseQueryParams(Uri.parse("szmsg://adserver.example/open?a=webapp&u=http%3A%2F%2Fx.example%2F%3Fq%3D1&a=intent"));
		assertEquals("intent", params.get("a"));
		assertEquals("http://x.example/?q=1", params.get("u"));
		// A URI with no query gives an empty map, not null.
		assertTrue(AdUtils.parseQueryParams(Uri.parse("szmsg://adserver.example/touch")).isEmpty());
		// A pair without "=" makes the whole result null, and so does a null URI.
		assertNull(AdUtils.parseQueryParams(Uri.parse("szmsg://adserver.example/open?a=webapp&u")));
		assertNull(AdUtils.parseQueryParams(null));
	}

	@Test
	public void controlUrlsAreSzmsgOnTheAdServersAuthority() {
		// Only the szmsg scheme on exactly adserver.example counts. A subdomain, a different
		// scheme or the opaque "szmsg:" form without an authority does not, nor does null.
		assertTrue(ControlUrlRouter.isControlUrl(Uri.parse("szmsg://adserver.example/click?u=x")));
		assertFalse(ControlUrlRouter.isControlUrl(Uri.parse("http://adserver.example/click?u=x")));
		assertFalse(ControlUrlRouter.isControlUrl(Uri.parse("szmsg://api.adserver.example/click")));
		assertFalse(ControlUrlRouter.isControlUrl(Uri.parse("szmsg:adserver.example/click")));
		assertFalse(ControlUrlRouter.isControlUrl(null));
	}

	@Test
	public void aRequestWithAnEmptySiteIdNeverReachesTheServer() throws Exception {
		// An empty site id fails with INTERNAL_ERROR before any ad request is sent.
		AdView adView = new AdView(activity, AdSize.BANNER, "");
		adView.setAdListener(listener);
		adView.loadAd(new AdRequest());
		await(() -> heard.contains("failed INTERNAL_ERROR"));
		assertEquals(0, requests("POST " + API + "/mobile/adRequest"));
	}
}
