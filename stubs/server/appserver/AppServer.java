/*
 * Stand-in for the app's servers, which are not to be had: home page, device registration, the
 * traffic report, marker queries, marker and row images, the recognition stream, the voice search
 * upload and its result page, the places' pages, an MJPEG stream and the cell/Wi-Fi location
 * lookup. Each answer is computed from the request. The recogniser is not rebuilt: it answers
 * from the feature frames it received.
 *
 *     java stubs/server/appserver/AppServer.java [port]
 *
 * Started on its own it serves on port 8080 of this machine until stopped; tests start it in
 * process on a free port.
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class AppServer implements HttpHandler {

	private final HttpServer server;
	private final Map<String, Integer> hits = new ConcurrentHashMap<>();
	private final Map<String, String> lastQuery = new ConcurrentHashMap<>();
	private final Map<String, byte[]> lastBody = new ConcurrentHashMap<>();
	private final List<String[]> places = new ArrayList<>();

	public AppServer(int port) throws IOException {
		for (String line : Files.readAllLines(Paths.get("stubs/server/markers.txt"), StandardCharsets.UTF_8)) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				places.add(line.split(","));
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public static void main(String[] args) throws IOException {
		AppServer server = new AppServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("serving on " + server.url());
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	// how often a path was asked for
	public int hits(String path) {
		return hits.getOrDefault(path, 0);
	}

	public String lastQuery(String path) {
		return lastQuery.get(path);
	}

	public byte[] lastBody(String path) {
		return lastBody.get(path);
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		Map<String, String> params = parse(query);
		hits.merge(path, 1, Integer::sum);
		lastQuery.put(path, query == null ? "" : query);
		byte[] body = exchange.getRequestBody().readAllBytes();
		lastBody.put(path, body);
		try {
			if (path.equals("/")) {
				home(exchange);
			} else if (path.equals("/register")) {
				// the uid is made from what identifies the device, and this registration's number
				String seed = params.getOrDefault("imei", "") + params.getOrDefault("provider", "") + hits(path);
				reply(exchange, 200, "text/plain", "u" + Integer.toHexString(seed.hashCode() & 0x7fffffff));
			} else if (path.equals("/traffic")) {
				reply(exchange, 200, "text/plain", "counted " + params.get("uid") + " on " + params.get("platform") + " " + params.get("version"));
			} else if (path.equals("/markers")) {
				markers(exchange, params);
			} else if (path.startsWith("/images/")) {
				image(exchange, path, params);
			} else if (path.equals("/stt")) {
				recognize(exchange, params, body);
			} else if (path.equals("/cvs")) {
				voiceSearch(exchange, body);
			} else if (path.equals("/mjpeg")) {
				mjpeg(exchange, params);
			} else if (path.equals("/loc")) {
				locate(exchange, new String(body, StandardCharsets.UTF_8));
			} else if (path.equals("/search")) {
				reply(exchange, 200, "text/html; charset=utf-8", "<html><head><title>Search</title></head><body><p>You asked for "
						+ params.getOrDefault("q", "").replace("<", "&lt;") + " in " + params.getOrDefault("domain", "").replace("<", "&lt;") + "</p></body></html>");
			} else if (path.matches("/place/\\d{1,4}") && Integer.parseInt(path.substring(7)) < places.size()) {
				String[] place = places.get(Integer.parseInt(path.substring(7)));
				reply(exchange, 200, "text/html; charset=utf-8", "<html><head><title>" + place[3] + "</title></head><body><h3>" + place[3]
						+ "</h3><p>" + place[4] + "</p></body></html>");
			} else {
				reply(exchange, 404, "text/plain", "no such page: " + path);
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			exchange.close();
		}
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> params = new LinkedHashMap<>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}

	private static String encode(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8);
	}

	private static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
		reply(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, data.length);
		exchange.getResponseBody().write(data);
	}

	private void home(HttpExchange exchange) throws IOException {
		String agent = exchange.getRequestHeaders().getFirst("User-Agent");
		// the viewer opens the stream's address as it is given, so it is given whole
		String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
		StringBuilder markers = new StringBuilder();
		for (String[] place : places.subList(0, 3)) {
			markers.append(markers.length() > 0 ? "|" : "").append(place[0]).append(',').append(place[1]).append(",red,,,")
					.append(encode(place[3])).append(',').append(encode(place[4]));
		}
		reply(exchange, 200, "text/html", "<html><head><title>VoiceGO! home</title></head><body>"
				+ "<p>Welcome, " + (agent == null ? "guest" : agent.replace("<", "&lt;")) + "</p>"
				+ "<p><a href=\"cybAI:mapView?title=Taipei&markers=" + encode(markers.toString()) + "&qurl=/markers\">Map of Taipei</a></p>"
				+ "<p><a href=\"cybAI:mjpeg?url=" + encode(host + "/mjpeg") + "&title=Camera\">Camera</a></p>"
				+ "<p><a href=\"cybAI:voiceSearch?url=/search&domain=general\">Voice search</a></p>"
				+ "<p><input id=\"q\"/><a href=\"cybAI:speech?text_id=q&domain=general\">Speak</a></p>"
				+ "</body></html>");
	}

	// markers= with each place inside center +- span/2, fields encoded, then the whole text encoded
	private void markers(HttpExchange exchange, Map<String, String> params) throws IOException {
		String[] center = params.getOrDefault("center", "0,0").split(",");
		String[] span = params.getOrDefault("span", "0,0").split(",");
		double lat = Double.parseDouble(center[0]), lng = Double.parseDouble(center[1]);
		double halfLat = Double.parseDouble(span[0]) / 2, halfLng = Double.parseDouble(span[1]) / 2;
		String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < places.size(); i++) {
			String[] place = places.get(i);
			if (Math.abs(Double.parseDouble(place[0]) - lat) > halfLat || Math.abs(Double.parseDouble(place[1]) - lng) > halfLng) {
				continue;
			}
			boolean icon = place[2].equals("icon");
			String[] fields = { place[0], place[1], icon ? "" : place[2], icon ? host + "/images/pin" + i + ".png" : "",
					"/place/" + i, place[3], place[4], place[5].equals("-") ? "" : "/images/" + place[5] + ".png", "place" + i };
			StringBuilder entry = new StringBuilder();
			for (String field : fields) {
				entry.append(entry.length() > 0 ? "," : "").append(encode(field));
			}
			text.append(text.length() > 0 ? "|" : "").append(entry);
		}
		reply(exchange, 200, "text/plain", encode("markers=" + text));
	}

	// a square in a colour taken from the image's name, fresh for max-age seconds (default an hour)
	private static void image(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(path.hashCode() | 0xff000000, true));
		g.fillRect(0, 0, 16, 16);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		exchange.getResponseHeaders().set("Cache-Control", "max-age=" + params.getOrDefault("max-age", "3600"));
		reply(exchange, 200, "image/png", png.toByteArray());
	}

	// frames loud enough to be speech: a feature is a frame's log energy in half decibels
	private static int heard(byte[] features) {
		int count = 0;
		for (byte feature : features) {
			if ((feature & 0xff) >= 80) {
				count++;
			}
		}
		return count;
	}

	// Chinese numerals, and the word for frame with two characters that look like it
	private static final String NUMERALS = "\u3007\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\u4e03\u516b\u4e5d";
	private static final String FRAME = "\u5e40\u6968\u5075";

	// how many frames came, in Chinese: "102" frames is "\u4e00\u3007\u4e8c\u5e40"
	private static String said(int frames) {
		StringBuilder text = new StringBuilder();
		for (char digit : String.valueOf(frames).toCharArray()) {
			text.append(NUMERALS.charAt(digit - '0'));
		}
		return text.append(FRAME.charAt(0)).toString();
	}

	// the text says how many feature frames came; each of its characters gets candidates that
	// look or sound like it. Nothing heard fails.
	private static void recognize(HttpExchange exchange, Map<String, String> params, byte[] features) throws IOException {
		if (heard(features) == 0) {
			reply(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result stat=\"failed\"/>");
			return;
		}
		String text = said(features.length);
		int count = Math.max(1, Math.min(3, Integer.parseInt(params.getOrDefault("num_cand", "3"))));
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result stat=\"ok\" domain=\"")
				.append(params.get("vr_domain")).append("\"><nbest>").append(text).append("</nbest><cand_set>");
		for (char c : text.toCharArray()) {
			String alike = NUMERALS.indexOf(c) >= 0 ? NUMERALS : FRAME;
			xml.append("<cand>");
			for (int i = 0; i < count; i++) {
				xml.append(i > 0 ? "|" : "").append(alike.charAt((alike.indexOf(c) + i) % alike.length()));
			}
			xml.append("</cand>");
		}
		reply(exchange, 200, "text/xml; charset=utf-8", xml.append("</cand_set></result>").toString());
	}

	// the script opens cvs-url with what was heard; a recording with nothing heard is an error
	private static void voiceSearch(HttpExchange exchange, byte[] body) throws IOException {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		Map<String, String> fields = new LinkedHashMap<>();
		Matcher field = Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"[^\"]*\"\r\nContent-Type: [^\r]*)?\r\n\r\n(.*?)\r\n--", Pattern.DOTALL).matcher(text);
		while (field.find()) {
			fields.put(field.group(1), field.group(2));
		}
		byte[] features = fields.getOrDefault("cvs-vr-data", "").getBytes(StandardCharsets.ISO_8859_1);
		int frames = features.length;
		if (heard(features) == 0) {
			reply(exchange, 200, "text/plain", "error=No speech was received");
			return;
		}
		String url = fields.getOrDefault("cvs-url", "/");
		reply(exchange, 200, "application/javascript", "window.location.href='" + url + (url.contains("?") ? "&" : "?") + "q="
				+ encode(said(frames)) + "&domain=" + encode(fields.getOrDefault("cvs-vr-domain", "")) + "';");
	}

	// frames (default 100) JPEG frames, 10 a second, each with a bar as long as its number; then the stream ends
	private static void mjpeg(HttpExchange exchange, Map<String, String> params) throws IOException {
		int frames = Integer.parseInt(params.getOrDefault("frames", "100"));
		exchange.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=frame");
		exchange.sendResponseHeaders(200, 0);
		OutputStream out = exchange.getResponseBody();
		for (int i = 0; i < frames; i++) {
			BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 20, i % 64 + 1, 8);
			g.dispose();
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			ImageIO.write(image, "jpeg", jpeg);
			out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.size() + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			jpeg.writeTo(out);
			out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
			out.flush();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	// a place near Taipei, moved by the cell and the access points that were seen, accurate to whole meters
	private static void locate(HttpExchange exchange, String request) throws IOException {
		Matcher seen = Pattern.compile("\"(?:mac_address|cell_id)\"\\s*:\\s*\"?([^\",}]*)").matcher(request);
		int sum = 0, count = 0;
		while (seen.find()) {
			sum += seen.group(1).hashCode() & 0xffff;
			count++;
		}
		if (count == 0) {
			reply(exchange, 200, "application/json", "{}");
			return;
		}
		double lat = 25.0 + (sum % 1000) / 10000.0, lng = 121.5 + (sum / 1000 % 1000) / 10000.0;
		reply(exchange, 200, "application/json", "{\"location\":{\"latitude\":" + lat + ",\"longitude\":" + lng
				+ ",\"accuracy\":" + (2000 / count) + "}}");
	}
}
