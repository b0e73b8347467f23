/*
 * Drives AdActivity's three start methods and BitmapDownloader against a local HttpServer that
 * setUp starts before each test and reaches through the JVM's http.proxyHost and http.proxyPort
 * settings, so plain-http requests for HOST land on it. Each screen test calls a start method on a
 * bare caller Activity, takes the Intent that caller recorded and builds the AdActivity from it
 * with startedActivity; await and find then run posted UI work and locate views in the decor tree.
 * The BitmapDownloader tests share the errors list through listener and inspect momark/cache under
 * the external storage directory.
 */
package com.dorlavo.momark;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dorlavo.momark.activity.AdActivity;
import com.dorlavo.momark.ad.AdListener;
import com.dorlavo.momark.ad.error.AdError;
import com.dorlavo.momark.util.BitmapDownloader;
import com.dorlavo.momark.util.MomarkConfig;
import com.sun.net.httpserver.HttpServer;
import com.tvxzb.tv.TVXManager;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * momark's picture carousel, download screen and web screen through AdActivity's start methods, and
 * BitmapDownloader's download, cache and errors, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MomarkTest {
	/**
	 * The proxy properties set in setUp route plain-http requests for this host to the local
	 * server.
	 */
	private static final String HOST = "http://files.momark.example/momark/";
	private HttpServer server;
	private Activity caller;
	/**
	 * Filled by listener in the order the errors arrive, so tests can compare whole sequences.
	 */
	private final List<Integer> errors = new ArrayList<>();
	private final AdListener listener = new AdListener() {
		public void onError(AdError error) {
			errors.add(error.getCode());
		}
	};

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port, which is read back from getAddress() below.
		server = standin.AdServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		// Reports external storage as mounted for the code that writes files under it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A bare Activity whose shadow records each Intent it starts, for startedActivity to pick
		// up.
		caller = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		// The properties are cleared too, so nothing later in the JVM is routed to a closed port.
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void carouselShowsPicturesOneAtATimeAndSwipes() throws Exception {
		new AdActivity().startCirclViewactivity(caller, Arrays.asList(HOST + "pictures/ff0000.png",
				HOST + "pictures/0000ff.png"));
		AdActivity activity = startedActivity();
		final ViewFlipper flipper = find(activity.getWindow().getDecorView(), ViewFlipper.class);
		// Both pictures must be set before their colours can be read; the second ImageView is the
		// one polled.
		await(() -> ((ImageView) flipper.getChildAt(1)).getDrawable() != null);
		// The indicator row is the flipper's sibling at index 1, one child per picture, with the
		// shown picture's child selected.
		ViewGroup circles = (ViewGroup) ((ViewGroup) flipper.getParent()).getChildAt(1);
		assertEquals(Color.RED, shownColour(flipper));
		assertTrue(circles.getChildAt(0).isSelected());
		assertFalse(circles.getChildAt(1).isSelected());

		// The finger goes down at x 300 and lifts at x 40 ten ms later, a 260 px right-to-left
		// swipe, which brings in the next picture.
		flipper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 50, 0));
		flipper.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 40, 50, 0));
		assertEquals(Color.BLUE, shownColour(flipper));
		assertFalse(circles.getChildAt(0).isSelected());
		assertTrue(circles.getChildAt(1).isSelected());
	}

	@Test
	public void downloadSavesTheFileThenShowsTheFinishedScreen() throws Exception {
		new AdActivity().startDownActivity(caller, true, HOST + "files/game.apk");
		AdActivity downloading = startedActivity();
		// The downloading screen finishes once the file is written, so this also waits for the
		// download.
		await(downloading::isFinishing);

		// The saved file keeps the last segment of the URL as its name.
		File file = new File(Environment.getExternalStorageDirectory(), "momark/game.apk");
		byte[] bytes = Files.readAllBytes(file.toPath());
		// 64 * 1024 is 65536 bytes.
		assertEquals(64 * 1024, bytes.length);
		// (byte) 1000 is 1000 - 1024 = -24, so this checks content at an offset, not only the
		// length.
		assertEquals((byte) 1000, bytes[1000]);
		// The downloading screen starts the finished screen itself; its Intent is taken from that
		// activity's shadow, not the caller's.
		Intent finishedIntent = shadowOf(downloading).getNextStartedActivity();
		AdActivity finished = Robolectric.buildActivity(AdActivity.class, finishedIntent).setup().get();
		View screen = finished.getWindow().getDecorView();
		assertEquals("game.apk downloaded", find(screen, TextView.class).getText().toString());
		find(screen, Button.class).performClick();
		assertTrue(finished.isFinishing());
	}

	@Test
	public void webScreenShowsTheUrl() {
		new AdActivity().statWebActivity(caller, HOST + "page.html");
		WebView webView = find(startedActivity().getWindow().getDecorView(), WebView.class);
		assertEquals(HOST + "page.html", shadowOf(webView).getLastLoadedUrl());
	}

	/** A cache past MomarkConfig.maxCacheSize MB is emptied before the next picture goes in. */
	@Test
	public void getBitmapDownloadsIntoTheCache() throws Exception {
		// A 2 MB file in the cache is over the 1 MB limit set next, so it must be gone after the
		// fetch.
		File old = new File(Environment.getExternalStorageDirectory(), "momark/cache/old.png");
		old.getParentFile().mkdirs();
		Files.write(old.toPath(), new byte[2 * 1024 * 1024]);
		MomarkConfig.maxCacheSize = 1;
		try {
			Bitmap bitmap = BitmapDownloader.getInstance().getBitmap(HOST + "pictures/00ff00.png", 6, listener);
			assertEquals(Color.GREEN, bitmap.getPixel(8, 8));
		} finally {
			// maxCacheSize is static, so it is set back to 10 for the tests that follow in the
			// same JVM.
			MomarkConfig.maxCacheSize = 10;
		}
		// The new picture is cached under the last segment of its URL.
		assertTrue(new File(old.getParentFile(), "00ff00.png").length() > 0);
		assertFalse(old.exists());
		assertTrue(errors.isEmpty());
	}

	/** Mode 5 fetches the picture again for the cache: when that fails the listener hears 40004. */
	@Test
	public void aFailedSecondFetchInMode5IsToldAndNothingIsCached() throws Exception {
		// The picture's bytes are read once up front so the handler can send them with either
		// status.
		byte[] png = new URL(HOST + "pictures/00ff00.png").openStream().readAllBytes();
		int[] served = { 0 };
		server.createContext("/once/", exchange -> {
			// Post-increment means the first request sees 0 and gets 200; every later one gets
			// 404, with the same body.
			exchange.sendResponseHeaders(served[0]++ == 0 ? 200 : 404, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		// The first fetch succeeds, so the bitmap is green even though the second fetch, the one
		// for the cache, fails.
		assertEquals(Color.GREEN, BitmapDownloader.getInstance().getBitmap("http://files.momark.example/once/p.png", 5, listener).getPixel(8, 8));
		assertEquals(Arrays.asList(40004), errors);
		assertFalse(new File(Environment.getExternalStorageDirectory(), "momark/cache/p.png").exists());
	}

	/** A picture in the cache is read with no server to ask. */
	@Test
	public void cachedPictureIsReadWithoutARequest() throws Exception {
		// With the server stopped any request would fail, so a yellow pixel can only come from the
		// file written below.
		server.stop(0);
		File cache = new File(Environment.getExternalStorageDirectory(), "momark/cache");
		cache.mkdirs();
		Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.YELLOW);
		try (FileOutputStream out = new FileOutputStream(new File(cache, "cached.png"))) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Bitmap bitmap = BitmapDownloader.getInstance().getBitmap(HOST + "pictures/cached.png", 6, listener);
		assertEquals(Color.YELLOW, bitmap.getPixel(1, 1));
	}

	/** An unreachable URL gives 40004, a malformed one 40006, each to the caller's listener. */
	@Test
	public void failuresReachTheListenerWithTheirCodes() {
		server.stop(0);
		int closedPort = server.getAddress().getPort();
		// The stopped server's port refuses the connection, which gives the first code.
		assertNull(BitmapDownloader.getInstance().openInputStream("http://localhost:" + closedPort + "/x", listener));
		// The scheme "htp" and the single slash make the URL malformed, which gives the second
		// code.
		assertNull(BitmapDownloader.getInstance().openInputStream("htp:/files.momark.example/x", listener));
		assertArrayEquals(new Integer[] { 40004, 40006 }, errors.toArray());
	}

	/** The back key closes TVXManager's overlay first and leaves the screen open. */
	@Test
	public void backKeyGoesToTheOverlayWhileItShows() {
		new AdActivity().statWebActivity(caller, HOST + "page.html");
		AdActivity activity = startedActivity();
		View overlay = new View(activity);
		TVXManager.show(activity, overlay);
		// Both the down and the up event are sent, as a real back press would.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertNull(overlay.getParent());
		assertFalse(TVXManager.inspect());
		// The back press was taken by the overlay, so the activity stays open.
		assertFalse(activity.isFinishing());
	}

	/**
	 * Each call consumes one recorded Intent, so it must come straight after the start method it
	 * belongs to.
	 */
	private AdActivity startedActivity() {
		Intent intent = shadowOf(caller).getNextStartedActivity();
		return Robolectric.buildActivity(AdActivity.class, intent).setup().get();
	}

	private static int shownColour(ViewFlipper flipper) {
		BitmapDrawable drawable = (BitmapDrawable) ((ImageView) flipper.getCurrentView()).getDrawable();
		// Pixel (8, 8) is sampled; a picture smaller than 9 by 9 would throw here.
		return drawable.getBitmap().getPixel(8, 8);
	}

	/** Runs the UI thread's posted work until done holds, for at most ten seconds. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		long end = SystemClock.uptimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", SystemClock.uptimeMillis() < end);
			Thread.sleep(10);
			// idle runs the main looper's tasks that are already due, then the condition is
			// checked again.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Searches depth first in child order, counts the root itself and returns null when nothing
	 * matches.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
