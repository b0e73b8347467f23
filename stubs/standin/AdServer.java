package standin;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * Stand-in for the ad networks' servers, which are not rebuilt here: one plain HTTP server on
 * this machine that answers the bundled SDKs. The SDKs keep their own server URLs; the JVM's
 * proxy setting (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT) sends them here, and the
 * contexts match on the path alone.
 */
public class AdServer {

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		MomarkRoutes.add(server);
		TinmooRoutes.add(server);
		MobplateRoutes.add(server);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		start(port);
		System.out.println("stand-in ad server on 127.0.0.1:" + port);
	}
}
