/*
 * Stand-in for the game's server, which is not rebuilt here: on 127.0.0.1:18080 (the tests' HTTP proxy)
 * it answers the login check and serves the update packages of a folder.
 */
package org.cocos2dx.cpp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public class GameServer {
	public static HttpServer start(final File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				URI uri = exchange.getRequestURI();
				File file = new File(folder, uri.getPath());
				byte[] body = null;
				if (uri.getPath().equals("/game/api.php")) {
					String query = "&" + uri.getQuery();
					boolean ok = query.matches(".*&uid=[^&].*") && query.matches(".*&sid=[^&].*");
					body = ("{\"state\":\"" + (ok ? "0" : "1") + "\"}").getBytes();
				} else if (file.isFile()) {
					body = Files.readAllBytes(file.toPath());
				}
				exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				if (body != null) {
					exchange.getResponseBody().write(body);
				}
				exchange.close();
			}
		});
		server.start();
		return server;
	}
}
