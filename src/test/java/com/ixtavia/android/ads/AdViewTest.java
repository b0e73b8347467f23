package com.ixtavia.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.AdServer;
import standin.TinmooRoutes;

/**
 * The banner AdView against the stand-in Tinmoo server, reached through the JVM's proxy setting: it
 * fetches ads, shows the first and holds the next, hides or shows on the server's answer and caches
 * banner pictures.
 */
@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
	private HttpServer server;

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port. The proxy properties then send the AdView's
		// plain HTTP requests to this server.
		server = AdServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void stopServer() {
		// The properties are JVM-wide. If they were left set, later tests in the same JVM would
		// send HTTP to a closed port.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	/** Runs posted UI work until the condition holds, for five seconds at most. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		// The looper is idled before the first check, so a condition that already holds costs no
		// sleep. It is idled again after each sleep to run work that background requests posted
		// meanwhile.
		for (shadowOf(Looper.getMainLooper()).idle(); !condition.getAsBoolean();
				shadowOf(Looper.getMainLooper()).idle()) {
			// Fails instead of hanging when the condition never comes true.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	@Test
	public void showsTheAdsInTurnAndHidesWhenTheServerSaysSo() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdView adView = new AdView(activity, Robolectric.buildAttributeSet().build());
		List<Ad[]> told = new ArrayList<>();
		adView.setAdListener(told::add);
		activity.setContentView(adView);
		waitFor(() -> adView.getChildCount() == 1 && adView.getVisibility() == View.VISIBLE);
		AdContainer text = (AdContainer) adView.getChildAt(0);
		assertEquals(AdType.Text, text.ad.getType());
		assertSame(AdAssets.background, adView.getBackground());

		// The banner's campaign stops before it is shown: its report is answered with hide.
		TinmooRoutes.ads.remove("b1");
		try {
			// Moving the main looper's clock on by one interval fires the turn to the held ad
			// without waiting in real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(adView.adInterval));
			AdContainer banner = (AdContainer) adView.getChildAt(0);
			assertEquals(AdType.Banner, banner.ad.getType());
			// The banner takes the text ad's background away.
			assertNull(adView.getBackground());
			assertNotNull(banner.picture);
			assertNotNull(ImageCache.loadBitmap(activity, "b1.png", CacheType.Tinmoo));
			// The report's answer arrives from a request off the main thread, so one idle is not
			// enough.
			waitFor(() -> adView.getVisibility() == View.GONE);
		} finally {
			// TinmooRoutes.ads is static and shared by every test, so it is put back even on
			// failure.
			TinmooRoutes.ads.put("b1", "Banner");
		}

		// After the last ad a fresh list comes; its first ad is answered with show.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(adView.adInterval));
		waitFor(() -> adView.getVisibility() == View.VISIBLE);
		assertEquals(AdType.Text, ((AdContainer) adView.getChildAt(0)).ad.getType());
		// the listener is told of the first list and of the fresh one
		assertEquals(2, told.size());
		// The listener receives the view's own array, not an equal one.
		assertSame(adView.ads, told.get(1));
	}

	@Test
	public void aFailedFetchIsRetriedOnlyWhileARefreshIsNeeded() throws Exception {
		// Copied before clearing so the finally block can restore the same entries in their order.
		Map<String, String> served = new LinkedHashMap<>(TinmooRoutes.ads);
		List<Ad[]> told = new ArrayList<>();
		AdView adView;
		TinmooRoutes.ads.clear();
		try {
			adView = new AdView(RuntimeEnvironment.getApplication());
			adView.setAdListener(told::add);
			// Both conditions are needed: requesting being false shows the failed fetch has
			// finished, not merely that it was reported.
			waitFor(() -> told.size() == 1 && !adView.requesting);
			// Gives a wrongly scheduled retry time to arrive; the count must still be 1
			// afterwards.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, told.size());
			assertNull(told.get(0));

			// With the list still empty, two more failures must be reported. The ads come back
			// only after that, and the next fetch fills the view.
			adView.requestFreshAd(true, true);
			waitFor(() -> told.size() >= 3);
		} finally {
			TinmooRoutes.ads.putAll(served);
		}
		waitFor(() -> adView.getChildCount() == 1);
		assertNotNull(told.get(told.size() - 1));
	}
}
