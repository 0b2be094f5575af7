/*
 * Stand-in for the ad server, not the real ad service: for trying the SDK on this machine and for
 * its tests. It serves a small HTML ad for each ad unit id it is started with; an empty id gets
 * 400 and any other id 404, with no ad.
 *
 *     java stubs/AdServer.java [port [adUnitId ...]]
 */
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

public class AdServer {
	public static HttpServer start(int port, String... adUnitIds) throws IOException {
		final List<String> known = Arrays.asList(adUnitIds);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/ad", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			String id = query != null && query.startsWith("id=") ? query.substring(3) : "";
			int status = id.isEmpty() ? 400 : known.contains(id) ? 200 : 404;
			byte[] body = new byte[0];
			if (status == 200) {
				body = ("<html><body><p>Ad for " + id + "</p><a href=\"#\" onclick=\"mraid.open('http://localhost:"
						+ exchange.getLocalAddress().getPort() + "/landing?id=" + id + "')\">Visit the advertiser</a> "
						+ "<button onclick=\"mraid.close()\">Close</button></body></html>")
						.getBytes(StandardCharsets.UTF_8);
			}
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
		start(port, args.length > 1 ? Arrays.copyOfRange(args, 1, args.length)
				: new String[] { "demo-banner", "demo-interstitial" });
	}
}
