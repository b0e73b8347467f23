package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the mobplate ad network's server (http://api.adserver.example and
 * http://sandbox.adserver.example), which is not rebuilt here. It answers the SDK's signed ad
 * request with a plain ad page holding the SDK's control links (szmsg://adserver.example/...) and
 * the settings the SDK reads from the answer's headers, takes the click pings, serves a landing
 * page for the in-app browser and a file for APK downloads (HEAD, and Range from an offset).
 */
public class MobplateRoutes {

	/** Every request answered, as "METHOD uri" (plus " Range: ..." when asked for a range). */
	public static final List<String> requests = Collections.synchronizedList(new ArrayList<>());

	/** Length of the download file. */
	public static final int FILE_SIZE = 100_000;

	private static final AtomicInteger adIds = new AtomicInteger();

	private static final Pattern JSON_PAIR = Pattern.compile("\"([^\"\\\\]*)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|-?\\d+)");

	public static void add(HttpServer server) {
		server.createContext("/mobile/adRequest", MobplateRoutes::adRequest);
		server.createContext("/mobile/click", exchange -> answer(exchange, 204, null, null));
		server.createContext("/mobile/landing", exchange -> answer(exchange, 200, "text/html",
				"<html><body><h1>Landing page</h1><p>" + exchange.getRequestURI() + "</p></body></html>"));
		server.createContext("/mobile/download/", MobplateRoutes::download);
	}

	/** POST of the signed JSON parameters; answers the ad page with the settings as headers. */
	private static void adRequest(HttpExchange exchange) throws IOException {
		Map<String, String> params = parseJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String slot = params.get("slotname");
		if (!"POST".equals(exchange.getRequestMethod()) || slot == null || slot.trim().isEmpty() || !signed(params)) {
			answer(exchange, 400, "text/plain", "bad ad request");
			return;
		}
		int id = adIds.incrementAndGet();
		String server = "http://" + exchange.getRequestHeaders().getFirst("Host");
		String landing = server + "/mobile/landing?id=" + id;
		String suffix = "&ai=" + id;
		exchange.getResponseHeaders().add("X-Mobplate-Click-Tracking", server + "/mobile/click?id=" + id + "&track=1");
		exchange.getResponseHeaders().add("X-Mobplate-Timeout", "10000");
		exchange.getResponseHeaders().add("X-Mobplate-Transition", "slide");
		if (!"interstitial".equals(params.get("format"))) {
			exchange.getResponseHeaders().add("X-Mobplate-Refresh", "30");
		}
		String page = "<html><head><title>Ad " + id + "</title></head><body>"
				+ "<p>" + (server.contains("sandbox.") ? "Test ad " : "Ad ") + id + " for " + slot + " (" + params.get("format") + ")</p>"
				+ link("click?u=" + encode(server + "/mobile/click?id=" + id) + suffix, "Visit")
				+ link("open?a=webapp&u=" + encode(landing) + suffix, "Open here")
				+ link("open?a=intent&u=" + encode(landing) + suffix, "Open in browser")
				+ link("reloadRequest?" + suffix.substring(1), "Another ad")
				+ link("touch?" + suffix.substring(1), "Touch")
				+ link("download?u=" + encode(server + "/mobile/download/app" + id + ".apk") + "&appn=" + encode("App " + id)
						+ "&apkn=" + encode("com.example.app" + id) + suffix, "Download")
				+ "</body></html>";
		answer(exchange, 200, "text/html; charset=utf-8", page);
	}

	/** The download file: HEAD gives its length, GET the bytes from a Range's first offset on. */
	private static void download(HttpExchange exchange) throws IOException {
		String range = exchange.getRequestHeaders().getFirst("Range");
		if ("HEAD".equals(exchange.getRequestMethod())) {
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(FILE_SIZE));
			answer(exchange, 200, "application/vnd.android.package-archive", null);
			return;
		}
		int from = 0;
		int to = FILE_SIZE - 1;
		Matcher matcher = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range);
		if (matcher.matches()) {
			from = Integer.parseInt(matcher.group(1));
			if (!matcher.group(2).isEmpty()) {
				to = Math.min(to, Integer.parseInt(matcher.group(2)));
			}
			if (from > to) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + FILE_SIZE);
				answer(exchange, 416, null, null);
				return;
			}
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + FILE_SIZE);
		}
		byte[] body = new byte[to - from + 1];
		for (int i = 0; i < body.length; i++) {
			body[i] = (byte) ((from + i) % 251);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + (range != null ? " Range: " + range : ""));
		exchange.sendResponseHeaders(matcher.matches() ? 206 : 200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static void answer(HttpExchange exchange, int code, String type, String body) throws IOException {
		requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
		byte[] bytes = body == null ? null : body.getBytes(StandardCharsets.UTF_8);
		if (type != null) {
			exchange.getResponseHeaders().set("Content-Type", type);
		}
		exchange.sendResponseHeaders(code, bytes == null ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (bytes != null) {
				out.write(bytes);
			}
		}
	}

	private static String link(String control, String text) {
		return "<p><a href=\"szmsg://adserver.example/" + control + "\">" + text + "</a></p>";
	}

	private static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	/** The flat JSON object the SDK sends: string and integer values. */
	private static Map<String, String> parseJson(String json) {
		Map<String, String> params = new TreeMap<>();
		Matcher matcher = JSON_PAIR.matcher(json);
		while (matcher.find()) {
			String value = matcher.group(3) != null ? matcher.group(3).replaceAll("\\\\(.)", "$1") : matcher.group(2);
			params.put(matcher.group(1), value);
		}
		return params;
	}

	/** "sign" must be the Base64 SHA-1 of the other parameters as key=value&amp; in key order. */
	private static boolean signed(Map<String, String> params) {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (!entry.getKey().equals("sign")) {
				text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
			}
		}
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.toString().getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(digest).equals(params.get("sign"));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
