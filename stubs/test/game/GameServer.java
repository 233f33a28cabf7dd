// Stand-in for the game's server (not in this project): its current time and one-use redeem codes, on 127.0.0.1:80.
package game;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GameServer {
	private static HttpServer server;

	/** Starts the server; each argument CODE=N is a redeem code worth N, good once. */
	public static void main(String[] codes) throws IOException {
		Map<String, String> coins = new ConcurrentHashMap<>();
		for (String code : codes) {
			int at = code.lastIndexOf('=');
			if (at > 0) {
				coins.put(code.substring(0, at), code.substring(at + 1));
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/gamesetting/tools/getfulltime.php",
				exchange -> answer(exchange, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
		server.createContext("/gamesetting/promo/redeem.php", exchange -> {
			String code = "";
			for (String param : exchange.getRequestURI().getRawQuery().split("&")) {
				if (param.startsWith("code=")) {
					code = URLDecoder.decode(param.substring(5), UTF_8);
				}
			}
			String worth = coins.remove(code);
			answer(exchange, "[param1," + (worth == null ? "0" : worth) + "]");
		});
		server.start();
	}

	public static void stop() {
		server.stop(0);
	}

	private static void answer(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
