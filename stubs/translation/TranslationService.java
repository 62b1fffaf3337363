/*
 * Plain stand-in for the machine-translation service that ESTranslationClient calls, an outside
 * server that cannot be had here. It is not a translator: it hands out an access token at /token
 * and answers /translate?from=..&to=..&token=..&text=.. with the text unchanged (a request with
 * another token is refused), so that a paraphrase round trip gives the player's sentence back.
 * Listens on localhost, port 8282 or the first argument (the translationService setting of
 * etc/emospeech.properties points the client here).
 */
package translation;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class TranslationService {

	private static final String TOKEN = UUID.randomUUID().toString();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8282;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/token", exchange -> reply(exchange, 200, TOKEN));
		server.createContext("/translate", exchange -> {
			Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
			if (!TOKEN.equals(query.get("token"))) {
				reply(exchange, 403, "bad token");
			} else {
				reply(exchange, 200, query.getOrDefault("text", ""));
			}
		});
		server.start();
		System.out.println("Translation service stand-in listening on localhost:" + port);
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> query = new HashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
