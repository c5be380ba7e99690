/*
 * Stand-in for the ad server; no part of the library. It answers the library's ad requests
 * with the XML that BannerAdLibrary reads, serves generated PNG banners and click pages, and
 * counts the views in accounting POSTs. Plain JDK Java, run as: java stubs/AdServer.java [port]
 * (port 0 picks a free one). It listens on 127.0.0.1 only; the library's JVM reaches it through
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>, so the code's URLs stay as written.
 * One line a request goes to standard output.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

public class AdServer {
	private static final long DAY = 24L * 60 * 60 * 1000;
	private static final int VIEWS_PER_AD = 3;
	private static final int BANNER_HEIGHT = 30;

	private static final AtomicLong nextAdId = new AtomicLong(1);
	private static final AtomicLong nextUserId = new AtomicLong(1000);

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/wap/reqAd.jsp", AdServer::adRequest);
		server.createContext("/oapi/reqAd.jsp", AdServer::adRequest);
		server.createContext("/ad/image", AdServer::image);
		server.createContext("/ad/click", AdServer::click);
		server.start();
		System.out.println("listening on 127.0.0.1:" + server.getAddress().getPort());
	}

	private static void adRequest(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange);
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		int views = count(body, "action=\"view\"");
		String user = query.getOrDefault("user", "");
		long adspace = parseLong(query.get("adspace"));
		int width = (int) Math.max(parseLong(query.get("width")), 20);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><response>");
		if (adspace <= 0) {
			xml.append("<status>error</status><error><desc>adspace ").append(adspace).append(" is not valid</desc></error>");
		} else {
			if (user.isEmpty()) {
				user = String.valueOf(nextUserId.getAndIncrement());
			}
			xml.append("<status>success</status><user><id>").append(user).append("</id></user><ads>");
			String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
			long now = System.currentTimeMillis();
			int numads = (int) Math.max(parseLong(query.get("numads")), 1);
			for (int i = 0; i < numads; i++) {
				long id = nextAdId.getAndIncrement();
				xml.append("<ad id=\"").append(id).append("\" type=\"IMG\" caching=\"true\"><log-id>L").append(id).append("</log-id>");
				xml.append("<valid start=\"").append(now).append("\" end=\"").append(now + DAY).append("\" max=\"").append(VIEWS_PER_AD).append("\"/>");
				xml.append("<link>").append(host).append("/ad/image?id=").append(id).append("&amp;w=").append(width - 10).append("</link>");
				xml.append("<action type=\"LINK\" target=\"").append(host).append("/ad/click?id=").append(id);
				xml.append("\" acc=\"server\" source=\"stand-in\"/></ad>");
			}
			xml.append("</ads>");
		}
		xml.append("</response>");
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " pub=" + query.get("pub")
				+ " adspace=" + adspace + " user=" + query.getOrDefault("user", "") + " numads=" + query.get("numads")
				+ " offline=" + query.get("offline") + " views=" + views + (query.getOrDefault("user", "").isEmpty() && adspace > 0 ? " new-user=" + user : ""));
		send(exchange, "text/xml", xml.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** A banner of the asked width: a colour of its own with a darker frame. */
	private static void image(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange);
		long id = parseLong(query.get("id"));
		BufferedImage image = new BufferedImage((int) Math.max(parseLong(query.get("w")), 10), BANNER_HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		Color color = Color.getHSBColor((id * 0.17f) % 1f, 0.6f, 0.9f);
		g.setColor(color.darker());
		g.fillRect(0, 0, image.getWidth(), BANNER_HEIGHT);
		g.setColor(color);
		g.fillRect(2, 2, image.getWidth() - 4, BANNER_HEIGHT - 4);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		System.out.println("GET /ad/image id=" + id);
		send(exchange, "image/png", png.toByteArray());
	}

	private static void click(HttpExchange exchange) throws IOException {
		System.out.println("GET /ad/click " + exchange.getRequestURI().getQuery());
		send(exchange, "text/plain", "ad clicked".getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> result = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				result.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return result;
	}

	private static long parseLong(String value) {
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static int count(String text, String part) {
		int n = 0;
		for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
			n++;
		}
		return n;
	}
}
