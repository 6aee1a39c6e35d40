/*
 * Stand-in for the online services the program calls and that cannot be had here: the translation
 * service's data interface (YoudaoTrans) and the maker's update page (CheckUpdate). It is a small
 * HTTP server on a loopback port that the program reaches as its HTTP proxy (http.proxyHost /
 * http.proxyPort, set by the start command). Any other address, the speech-recognition activation
 * among them, gets 404.
 *
 *   /openapi.do?...&q=TEXT  the data-interface reply, computed from TEXT: the translation is TEXT
 *                           marked as translated, the dictionary entry is built from TEXT's words.
 *   /version.html           a version page announcing the version given as the second argument
 *                           (default: this build's own version number), dated today.
 *
 * Usage: java standin.OnlineServicesStandIn PORT [VERSION_NUMBER]
 */
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import org.daltanix.main.DaltaNix;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class OnlineServicesStandIn {

	public static HttpServer start(int port, final int version) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String host = exchange.getRequestURI().getHost() != null ? exchange.getRequestURI().getHost() : exchange.getRequestHeaders().getFirst("Host");
			if (path.equals("/openapi.do")) {
				reply(exchange, 200, "application/json", translate(query(exchange.getRequestURI().getRawQuery(), "q")).toString());
			} else if (path.equals("/version.html") && host != null && host.startsWith("updates.")) {
				reply(exchange, 200, "text/html", "<html><body>\n<p>daltanix-version-number=" + version + "</p>\n<p>daltanix-version-name="
						+ (version / 100) + "." + (version / 10 % 10) + "." + (version % 10) + "</p>\n<p>release-date=" + LocalDate.now() + "</p>\n</body></html>\n");
			} else {
				reply(exchange, 404, "text/plain", "not found");
			}
		});
		server.start();
		return server;
	}

	private static String query(String rawQuery, String key) {
		if (rawQuery == null) return "";
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).equals(key)) {
				return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			}
		}
		return "";
	}

	private static JsonObject translate(String q) {
		JsonObject reply = new JsonObject();
		if (q.trim().isEmpty()) {
			reply.addProperty("errorCode", 30);
			return reply;
		}
		if (q.length() > 200) {
			reply.addProperty("errorCode", 20);
			return reply;
		}
		reply.addProperty("errorCode", 0);
		reply.addProperty("query", q);
		JsonArray translation = new JsonArray();
		translation.add("〔译〕" + q);
		reply.add("translation", translation);
		JsonObject basic = new JsonObject();
		basic.addProperty("phonetic", q.toLowerCase().replaceAll("[^a-z ]", ""));
		JsonArray explains = new JsonArray();
		for (String word : q.trim().split("\\s+")) explains.add(word + "：〔释义〕");
		basic.add("explains", explains);
		reply.add("basic", basic);
		JsonArray web = new JsonArray();
		JsonObject entry = new JsonObject();
		entry.addProperty("key", q);
		JsonArray values = new JsonArray();
		values.add("〔网络释义〕" + q);
		entry.add("value", values);
		web.add(entry);
		reply.add("web", web);
		return reply;
	}

	private static void reply(HttpExchange exchange, int code, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		int version = args.length > 1 ? Integer.parseInt(args[1]) : DaltaNix.VERSION_NUM;
		start(port, version);
		System.out.println("stand-in services on loopback port " + port);
	}
}
