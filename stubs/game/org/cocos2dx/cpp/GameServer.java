/*
 * Stand-in for the game's server, which is not rebuilt here: on 127.0.0.1:443 over HTTPS (the tests' hosts
 * file and keystore) it answers the login check, and on 127.0.0.1:18080 (the tests' HTTP proxy) it serves
 * the update packages of a folder.
 */
package org.cocos2dx.cpp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

import javax.net.ssl.SSLContext;

public class GameServer {
	private static HttpServer server;
	private static HttpsServer secure;

	public static void start(final File folder) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
		secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		secure.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		HttpHandler handler = new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				URI uri = exchange.getRequestURI();
				File file = new File(folder, uri.getPath());
				byte[] body = null;
				if (uri.getPath().equals("/game/api.php") && exchange instanceof HttpsExchange) {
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
		};
		server.createContext("/", handler);
		secure.createContext("/", handler);
		server.start();
		secure.start();
	}

	public static void stop() {
		server.stop(0);
		secure.stop(0);
	}
}
