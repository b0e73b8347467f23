package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import javax.imageio.ImageIO;

/**
 * Stands in for the momark ad network's file and picture server: /momark/pictures/RRGGBB.png is
 * a small PNG picture of that colour, made here; /momark/files/NAME is a file of 64 KB to download.
 */
public class MomarkRoutes {

	public static void add(HttpServer server) {
		server.createContext("/momark/pictures/", MomarkRoutes::picture);
		server.createContext("/momark/files/", MomarkRoutes::file);
	}

	private static void picture(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (!name.matches("[0-9a-fA-F]{6}\\.png")) {
			send(exchange, 404, new byte[0]);
			return;
		}
		int colour = Integer.parseInt(name.substring(0, 6), 16);
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 16; x++) {
			for (int y = 0; y < 16; y++) {
				image.setRGB(x, y, colour);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		send(exchange, 200, png.toByteArray());
	}

	private static void file(HttpExchange exchange) throws IOException {
		byte[] body = new byte[64 * 1024];
		for (int i = 0; i < body.length; i++) {
			body[i] = (byte) i;
		}
		send(exchange, 200, body);
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
