package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * Stands in for the Tinmoo ad server (com.ixtavia.android.ads), which is not rebuilt here.
 * /tinmoo/ads lists the ads in {@link #ads} as {"ads": [...]}: a text ad with its line, a banner
 * with the URL of its picture; /tinmoo/images/NAME.png is a 640 by 100 picture drawn here in a
 * colour of its own; /tinmoo/shown?id=ID answers a shown-ad report with {"show": true} while the ad
 * is served, {"show": false} once it is not.
 */
public class TinmooRoutes {

	/** The ads served, id to type ("Text" or "Banner"), in their order; change it to serve others. */
	public static final Map<String, String> ads = Collections.synchronizedMap(new LinkedHashMap<>());

	static {
		ads.put("t1", "Text");
		ads.put("b1", "Banner");
	}

	public static void add(HttpServer server) {
		server.createContext("/tinmoo/ads", TinmooRoutes::list);
		server.createContext("/tinmoo/images/", TinmooRoutes::picture);
		server.createContext("/tinmoo/shown", TinmooRoutes::shown);
	}

	private static void list(HttpExchange exchange) throws IOException {
		String images = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/tinmoo/images/";
		StringBuilder list = new StringBuilder();
		synchronized (ads) {
			for (Map.Entry<String, String> ad : ads.entrySet()) {
				list.append(list.length() == 0 ? "" : ",").append("{\"id\":\"").append(ad.getKey())
						.append("\",\"type\":\"").append(ad.getValue()).append("\",")
						.append(ad.getValue().equals("Banner")
								? "\"image\":\"" + images + ad.getKey() + ".png\"}"
								: "\"text\":\"Tinmoo text ad " + ad.getKey() + "\"}");
			}
		}
		send(exchange, ("{\"ads\":[" + list + "]}").getBytes("UTF-8"));
	}

	private static void picture(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		BufferedImage image = new BufferedImage(640, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(new java.awt.Color(path.hashCode() & 0xffffff));
		graphics.fillRect(0, 0, 640, 100);
		graphics.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		send(exchange, png.toByteArray());
	}

	private static void shown(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getQuery();
		String id = query != null && query.startsWith("id=") ? query.substring(3) : "";
		send(exchange, ("{\"show\":" + ads.containsKey(id) + "}").getBytes("UTF-8"));
	}

	private static void send(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
