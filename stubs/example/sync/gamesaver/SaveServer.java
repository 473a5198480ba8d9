package example.sync.gamesaver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game's save server at http://sync.example/gamesaver/ (utils/Sync.java), which
 * is not part of the project. A small HTTP server on this machine's loopback: set.php keeps the
 * body it receives (the app's gzipped JSON) per user_id and game_id, get.php sends that body back
 * as it came, or an empty body when there is none. The query string is read for any method. It
 * takes plain and proxy-style requests, so the app's URL reaches it through the JVM's
 * http.proxyHost/http.proxyPort.
 */
public class SaveServer {

	private final HttpServer server;
	private final Map<String, byte[]> saves = new ConcurrentHashMap<String, byte[]>();

	public SaveServer(final int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/gamesaver/set.php", new HttpHandler() {
			@Override
			public void handle(final HttpExchange exchange) throws IOException {
				final InputStream body = exchange.getRequestBody();
				saves.put(key(exchange), body.readAllBytes());
				body.close();
				exchange.sendResponseHeaders(200, -1);
				exchange.close();
			}
		});
		server.createContext("/gamesaver/get.php", new HttpHandler() {
			@Override
			public void handle(final HttpExchange exchange) throws IOException {
				exchange.getRequestBody().readAllBytes();
				final byte[] saved = saves.get(key(exchange));
				if (saved == null || saved.length == 0) {
					exchange.sendResponseHeaders(200, -1);
				} else {
					exchange.sendResponseHeaders(200, saved.length);
					final OutputStream out = exchange.getResponseBody();
					out.write(saved);
					out.close();
				}
				exchange.close();
			}
		});
		server.start();
	}

	/**
	 * The port it listens on (a free one when started with 0).
	 */
	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * "user_id/game_id" from the query, e.g. user_id=1a2b3c&game_id=2 gives "1a2b3c/2".
	 */
	private static String key(final HttpExchange exchange) {
		String user = "", game = "";
		final String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (final String pair : query.split("&")) {
				final int eq = pair.indexOf('=');
				final String name = eq < 0 ? pair : pair.substring(0, eq);
				final String value = eq < 0 ? "" : pair.substring(eq + 1);
				if (name.equals("user_id")) {
					user = value;
				} else if (name.equals("game_id")) {
					game = value;
				}
			}
		}
		return user + "/" + game;
	}
}
