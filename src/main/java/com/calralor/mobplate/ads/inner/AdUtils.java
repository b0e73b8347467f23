/*
 * Static helpers shared across the ad code, most of which cache their result in a static field on
 * first use: the device ID hash, the user-agent string, intent support, the manifest check and the
 * display metrics. The screen-size helpers read the metrics cached by initDisplayMetrics, so it
 * must run with an Activity before getMinScreenSize, getScreenWidth, getScreenHeight or
 * scaleByDensity. The JSON helpers walk maps and sets recursively and keep only strings, integers,
 * doubles and longs as leaves.
 */
package com.calralor.mobplate.ads.inner;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.webkit.WebView;

import com.calralor.mobplate.ads.AdActivity;

import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdUtils {

	/**
	 * Filled by getUserAgent on its first call and returned as is afterwards.
	 */
	private static String userAgent = null;
	/**
	 * Global switch, read through isEnabled and written through setEnabled; it starts on.
	 */
	private static boolean enabled = true;
	/**
	 * API level read once when the class loads and compared with platform version codes below.
	 */
	private static int sdkInt = Build.VERSION.SDK_INT;
	/**
	 * Upper-case MD5 hex string cached by getDeviceId.
	 */
	private static String deviceId = null;
	/**
	 * Set after the screen receiver is registered, so later calls to registerScreenReceiver do not
	 * register a second one.
	 */
	private static boolean receiverRegistered = false;
	/**
	 * Letters for intents that cannot be handled, joined with |. An empty string means all three
	 * probes resolved.
	 */
	private static String intentSupport;
	/**
	 * Cached result of the AdActivity manifest check.
	 */
	private static Boolean adActivityChecked = null;

	/**
	 * Stays null until initDisplayMetrics fills it.
	 */
	private static DisplayMetrics displayMetrics = null;

	private AdUtils() {
	};

	/**
	 * Multiplies by density only when the app does not declare density support; with the flag set
	 * the dimension comes back unchanged. Example: 480 at density 1.5 without the flag gives 720.
	 */
	private static final int scaleDimension(Context context, float density,
			int dimension) {
		// do not scale flexible layout :)
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SUPPORTS_SCREEN_DENSITIES) != 0 ? dimension
				: (int) (dimension * density);
	}

	/**
	 * 返回某一维度按屏幕缩放率"乘上"以后的新值
	 */
	public static final int scaleByDensity(Context context, int dimension) {
		// Scales only when the app declares density support, the opposite test from
		// scaleDimension. Example: 50 at density 2.0 becomes 100, truncated toward zero.
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SUPPORTS_SCREEN_DENSITIES) != 0 ? (int) (dimension * displayMetrics.density)
				: dimension;
	}

	/**
	 * Returns the upper-case MD5 of the Android ID, or of "emulator" when no
	 * ID is available or the device is an emulator.
	 */
	public static String getDeviceId(Context context) {
		// Computed once; later calls return the cache without querying the content resolver.
		if (deviceId == null) {
			String androidID = Settings.Secure.getString(
					context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// Emulators and devices without an ID all hash the same fixed word, so they share one
			// ID.
			if (androidID == null || isEmulator()) {
				deviceId = md5("emulator");
			} else {
				deviceId = md5(androidID);
			}

			// An empty Android ID makes md5 return null. Then null is returned and nothing is
			// cached, so the next call tries again.
			if (deviceId == null)
				return null;
			deviceId = deviceId.toUpperCase(Locale.US);
		}
		return deviceId;
	}

	/**
	 * Returns null for null or empty input; otherwise the 16-byte digest as 32 upper-case hex
	 * digits.
	 */
	private static String md5(String input) {
		String result = null;

		if ((input != null) && (input.length() > 0)) {
			try {
				MessageDigest digest = MessageDigest.getInstance("MD5");
				digest.update(input.getBytes(), 0, input.length());
				// Signum 1 reads the digest as a positive number, and %032X pads with leading
				// zeros. A digest that starts with byte 0x0A therefore still prints 32 digits,
				// beginning "0A".
				result = String.format("%032X", new BigInteger(1, digest
						.digest()));
			} catch (NoSuchAlgorithmException e) {
				result = input.substring(0, 32);
			}
		}

		return result;
	}

	/**
	 * A null or empty map gives "{}"; unsupported values are dropped as in mapToJsonObject.
	 */
	public static String mapToJsonString(Map map) {
		return mapToJsonObject(map).toString();
	}

	/**
	 * Parse a uri's valid query strings into an HashMap. If query string is
	 * invalid, return null.
	 * 
	 * @param uri
	 * @return HashMap of query string on success, and null on fail.
	 */
	public static HashMap parseQueryParams(Uri uri) {
		// A null uri gives null; a uri with no query gives an empty map.
		HashMap hm = (uri != null) ? new HashMap() : null;

		if (uri != null) {
			String encodedQs = uri.getEncodedQuery();
			if (encodedQs != null) {
				// Splitting on & before decoding keeps encoded separators inside values, e.g.
				// a=1%262 yields a -> "1&2".
				String[] keyvalues = encodedQs.split("&");

				for (int i = 0; i < keyvalues.length; i++) {
					int eqidx = keyvalues[i].indexOf('=');
					// One pair without = turns the whole result into null, even when earlier pairs
					// parsed, e.g. a=1&b gives null.
					if (eqidx == -1)
						return null;
					// Only the first = splits the pair, so x=a=b gives x -> "a=b"; a repeated key
					// keeps its last value.
					String key = keyvalues[i].substring(0, eqidx);
					String value = keyvalues[i].substring(eqidx + 1);
					// The one-argument URLDecoder.decode uses the platform default charset and
					// turns + into a space.
					hm.put(URLDecoder.decode(key), URLDecoder.decode(value));
				}

			}
		}

		return hm;
	}

	/**
	 * Fills the array in the set's iteration order and recurses into nested maps and sets. Any
	 * other element, including null, Boolean or Float, is logged and left out.
	 */
	@SuppressWarnings("unchecked")
	private static JSONArray setToJsonArray(Set set) {
		JSONArray jsonArray = new JSONArray();
		if ((set != null) && (!set.isEmpty())) {
			Iterator it = set.iterator();
			while (it.hasNext()) {
				Object obj = it.next();
				if ((obj instanceof String) || (obj instanceof Integer)
						|| (obj instanceof Double) || (obj instanceof Long)) {
					jsonArray.put(obj);
				} else if (obj instanceof Map) {
					jsonArray.put(mapToJsonObject((Map) obj));
				} else if (obj instanceof Set) {
					jsonArray.put(setToJsonArray((Set) obj));
				} else {
					AdLog.logProgress("Unknown value in json serialization: "
							+ obj);
				}
			}
		}

		return jsonArray;
	}

	/**
	 * Caches the metrics of the activity's default display, once.
	 */
	public static final void initDisplayMetrics(Activity activity) {
		// A null activity or an already filled cache changes nothing, so the metrics stay those of
		// the first call, and a later rotation does not update them.
		if ((activity != null) && (displayMetrics == null)) {
			displayMetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay()
					.getMetrics(displayMetrics);
		}
	}

	/**
	 * set the UserAgent string
	 * 
	 * @param webView
	 */
	public static void setUserAgent(WebView webView) {
		Context context = webView.getContext();
		// On first use this makes getUserAgent build its WebView with the application context.
		context = context.getApplicationContext();
		String userAgent = getUserAgent(context);
		webView.getSettings().setUserAgentString(userAgent);
	}

	public static void setEnabled(boolean enabled) {
		AdUtils.enabled = enabled;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	/**
	 * Returns 0 below API level 9 (Gingerbread) and 6 from it on.
	 */
	public static int getPlatformCode() {
		int platformCode = 0;
		if (sdkInt < Build.VERSION_CODES.GINGERBREAD) {
			platformCode = 0;
		} else {
			platformCode = 6;
		}
		return platformCode;
	}

	/**
	 * Keys are cast to String, so a non-string key throws ClassCastException. Scalar leaves must
	 * be String, Integer, Double or Long; nested maps become objects and sets become arrays. Null
	 * values, booleans and other types are logged and skipped. Each put has its own catch, so a
	 * JSONException such as one for a NaN double drops only that key.
	 */
	private static JSONObject mapToJsonObject(Map map) {
		JSONObject jsonObject = new JSONObject();
		if ((map != null) && (!map.isEmpty())) {
			Iterator it = map.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				Object value = map.get(key);
				if ((value instanceof String) || (value instanceof Integer)
						|| (value instanceof Double) || (value instanceof Long)) {
					try {
						jsonObject.put(key, value);
					} catch (JSONException e) {
						AdLog.logVerboseWithException(
								"Error in json serialization: ", e);
					}
				} else if (value instanceof Map) {
					try {
						jsonObject.put(key, mapToJsonObject((Map) value));
					} catch (JSONException e) {
						AdLog.logVerboseWithException(
								"Unknown map type in json serialization: ", e);
					}
				} else if (value instanceof Set) {
					try {
						jsonObject.put(key, setToJsonArray((Set) value));
					} catch (JSONException e) {
						AdLog.logVerboseWithException(
								"Unknown Set type in json serialization: ", e);
					}
				} else {
					AdLog.logProgress("Unknown value in json serialization: "
							+ value);
				}
			}
		}
		return jsonObject;
	}

	/**
	 * Registers one ScreenStateReceiver for unlock and screen-off broadcasts on the given context,
	 * at most once per process.
	 */
	public static void registerScreenReceiver(Context context) {
		if (!receiverRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_USER_PRESENT);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			context.registerReceiver(new ScreenStateReceiver(), filter);
			receiverRegistered = true;
		}
	}

	/**
	 * Returns 1 below API level 9, 7 from then on.
	 */
	public static int getPlatformVariant() {
		int platformVariant = 1;
		if (sdkInt < Build.VERSION_CODES.GINGERBREAD) {
			platformVariant = 1;
		} else {
			platformVariant = 7;
		}
		return platformVariant;
	}

	/**
	 * Builds the user agent once and caches it. It starts from the default of a new WebView; if
	 * that is null, empty or "Java0", it assembles a browser-like string from OS and build
	 * properties. A null context always takes the assembled path. A fixed suffix is added on both
	 * paths. Creating the WebView needs a thread that may create views.
	 */
	public static String getUserAgent(Context context) {
		String userAgent;
		if (AdUtils.userAgent != null) {
			userAgent = AdUtils.userAgent;
		} else {

			String ua = null;
			if (context != null) {
				ua = new WebView(context).getSettings().getUserAgentString();
			}
			if (ua == null || ua.length() == 0 || ua.equals("Java0")) {
				String osName = System.getProperty("os.name", "Linux");
				StringBuilder buffer = new StringBuilder(128);
				String version = Build.VERSION.RELEASE;
				String model = Build.MODEL;
				String id = Build.ID;

				String os = "Android " + version;
				Locale locale = Locale.getDefault();
				// An empty language falls back to "en", and a country is appended in lower case,
				// e.g. "en-us", or plain "fr" when no country is set.
				String language = locale.getLanguage();
				if (language.length() == 0)
					language = "en";
				language = language.toLowerCase(Locale.US);
				String country = locale.getCountry().toLowerCase(Locale.US);
				if (country.length() > 0)
					language = language + "-" + country;
				buffer.append("Mozilla/5.0 ("
						+ osName
						+ "; U; "
						+ os
						+ "; "
						+ language
						+ "; "
						+ model
						+ " Build/"
						+ id
						+ ") "
						// WebKit
						+ "AppleWebKit/0.0 "
						+ "(KHTML, like Gecko) "
						+ "Version/0.0 "
						+ "Mobile Safari/0.0");
				ua = buffer.toString();
			}

			// For a default agent "X" the cached value is "X (Mobile; 1.21)".
			ua += " (Mobile; 1.21)";
			AdUtils.userAgent = ua;
			userAgent = ua;
		}

		return userAgent;
	}

	/**
	 * Type of the active network from ConnectivityManager, or -1 when no network is active.
	 */
	public static int getActiveNetworkType(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo currentNetwork = connManager.getActiveNetworkInfo();
		return currentNetwork != null ? currentNetwork.getType() : -1;
	}

	/**
	 * True only when board, device and brand all equal the checked values; any one that differs
	 * gives false.
	 */
	public static boolean isEmulator() {
		boolean result = "unknown".equals(Build.BOARD)
				&& "generic".equals(Build.DEVICE)
				&& "generic".equals(Build.BRAND);

		return result;
	}

	public static String getLocalIpAddress() {
		ArrayList<String> ipStringItems = new ArrayList<String>();
		try {
			for (Enumeration<NetworkInterface> enNetI = NetworkInterface
					.getNetworkInterfaces(); enNetI.hasMoreElements();) {
				NetworkInterface netI = enNetI.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = netI
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (inetAddress instanceof Inet4Address) {
						if (!inetAddress.isLoopbackAddress()) {
							return inetAddress.getHostAddress().toString();
						}
					}
				}
			}
		} catch (SocketException ex) {
			AdLog.logDebug("Getting the ip failed(TYPE_MOBILE).");
		}
		return "127.0.0.1";
	}

	/**
	 * Probes three intents (a geo map query, a market search and a tel URI) and records a letter
	 * for each one no activity handles: m, a and t joined by |. Example: "m|t" when only the
	 * market link resolves. The result is cached on the first call, so apps installed later do not
	 * change it.
	 */
	public static String getIntentSupport(Context ctx) {
		if (intentSupport == null) {
			StringBuilder sb = new StringBuilder();
			PackageManager packageManager = ctx.getPackageManager();

			Intent map = new Intent(Intent.ACTION_VIEW,
					Uri.parse("geo:0,0?q=donuts"));
			List<ResolveInfo> mapList = packageManager.queryIntentActivities(
					map, PackageManager.MATCH_DEFAULT_ONLY);
			if (mapList == null || mapList.size() == 0) {
				sb.append("m");
			}

			Intent as = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://search?q=pname:com.google"));
			List<ResolveInfo> asList = packageManager.queryIntentActivities(as,
					PackageManager.MATCH_DEFAULT_ONLY);
			if (asList == null || asList.size() == 0) {
				// The separator goes in only after an earlier letter, so the string never starts
				// with |.
				if (sb.length() > 0) {
					sb.append("|");
				}
				sb.append("a");
			}

			Intent telephone = new Intent(Intent.ACTION_VIEW,
					Uri.parse("tel://123456"));
			List<ResolveInfo> telList = packageManager.queryIntentActivities(
					telephone, PackageManager.MATCH_DEFAULT_ONLY);
			if (telList == null || telList.size() == 0) {
				if (sb.length() > 0) {
					sb.append("|");
				}
				sb.append("t");
			}

			intentSupport = sb.toString();

		}
		return intentSupport;
	}

	/**
	 * 40 dp in pixels for the context's display, e.g. 60 at density 1.5, truncated by the cast.
	 * Falls back to 1 for a null context or a zero result.
	 */
	public static int getDefaultButtonSize(Context context) {
		int size = 1;
		if (context != null) {
			DisplayMetrics metrics = context.getResources()
					.getDisplayMetrics();
			int width = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 40, metrics);
			if (width != 0) {
				size = width;
			}
		}
		return size;
	}

	/**
	 * 获得屏幕对象
	 * 
	 * @return DisplayMetrics
	 */
	public static final DisplayMetrics getDisplayMetrics() {
		// Null until initDisplayMetrics has run.
		return displayMetrics;
	}

	/**
	 * The shorter of the cached height and width in pixels, e.g. 480 for a 480x800 display.
	 */
	public static int getMinScreenSize() {

		int tempScreenSize = displayMetrics.heightPixels;
		if (displayMetrics.heightPixels > displayMetrics.widthPixels) {
			tempScreenSize = displayMetrics.widthPixels;
		}

		return tempScreenSize;
	}

	/**
	 * Cached pixel height. From API level 4 on it passes through scaleDimension, so without
	 * density support 800 at density 1.5 becomes 1200.
	 */
	public static int getScreenHeight(Context context) {
		int _ScreenHeight = displayMetrics.heightPixels;

		if (sdkInt >= Build.VERSION_CODES.DONUT) {
			_ScreenHeight = scaleDimension(context, displayMetrics.density,
					_ScreenHeight);
		}

		return _ScreenHeight;
	}

	/**
	 * Same as getScreenHeight, applied to the width.
	 */
	public static int getScreenWidth(Context context) {
		int _ScreenWidth = displayMetrics.widthPixels;

		if (sdkInt >= Build.VERSION_CODES.DONUT) {
			_ScreenWidth = scaleDimension(context, displayMetrics.density,
					_ScreenWidth);
		}

		return _ScreenWidth;
	}

	/**
	 * Checks the Android manifest for the correct activity configuration.
	 */
	public static boolean checkAdActivityConfig(Context context) {
		// The outcome, pass or fail, is computed once and kept in adActivityChecked for later
		// calls.
		boolean checkPassed = false;
		if (adActivityChecked != null) {
			checkPassed = adActivityChecked;
		} else {

			PackageManager packageManager = context.getPackageManager();

			Intent adActivityIntent = new Intent(context, AdActivity.class);
			ResolveInfo adActivityResolveInfo = packageManager
					.resolveActivity(adActivityIntent,
							PackageManager.MATCH_DEFAULT_ONLY);
			boolean configOk = true;
			// When AdActivity cannot be resolved, a warning is logged and checkPassed stays false.
			if (adActivityResolveInfo == null
					|| adActivityResolveInfo.activityInfo == null) {
				AdLog.logWarning(AdMessages.getMessage(3));
			} else {
				// The keyboard and keyboardHidden flags each log a warning and clear configOk, and
				// the checks go on, so every missing flag gets reported.
				if ((adActivityResolveInfo.activityInfo.configChanges & ActivityInfo.CONFIG_KEYBOARD) == 0) {
					AdLog.logWarning(AdMessages.getMessage(4));
					configOk = false;
				}
				if ((adActivityResolveInfo.activityInfo.configChanges & ActivityInfo.CONFIG_KEYBOARD_HIDDEN) == 0) {
					AdLog.logWarning(AdMessages.getMessage(5));
					configOk = false;
				}

				// Only this branch copies configOk into checkPassed. Passing therefore needs all
				// three configChanges flags, and a missing orientation flag fails whatever the
				// other two are.
				if ((adActivityResolveInfo.activityInfo.configChanges & ActivityInfo.CONFIG_ORIENTATION) == 0) {
					AdLog.logWarning(AdMessages.getMessage(6));
				} else {
					checkPassed = configOk;
				}
			}

			adActivityChecked = checkPassed;
		}
		return checkPassed;
	}

	/**
	 * Passes only when both INTERNET and ACCESS_NETWORK_STATE are granted. Checking stops at the
	 * first denied permission, so only its warning is logged.
	 */
	public static boolean checkPermissions(Context context) {

		boolean isPersmissionOK = false;
		PackageManager packageManager = context.getPackageManager();
		String packageName = context.getPackageName();

		if (packageManager.checkPermission(Manifest.permission.INTERNET,
				packageName) == PackageManager.PERMISSION_DENIED) {
			AdLog.logWarning("INTERNET permissions must be enabled in AndroidManifest.xml.");

		} else if (packageManager
				.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE,
						packageName) == PackageManager.PERMISSION_DENIED) {
			AdLog.logWarning("ACCESS_NETWORK_STATE permissions must be enabled in AndroidManifest.xml.");
		} else {
			isPersmissionOK = true;
		}

		return isPersmissionOK;
	}
}
