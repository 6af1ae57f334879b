// Stands in for Facebook's Graph server, which the Facebook stand-ins (com.facebook.*) and the
// game's picture downloads reach through the setting igt.graph.url: a plain local HTTP server.
// Not the real server. The player is Ann Lee (1001) with the friends Bob (1002) and Cat (1003).
// Point the game at it with -Digt.graph.url=http://127.0.0.1:<port>/; run it with
// (org.json comes from the android-all jar)
//   java -cp target/classes:<android-all jar> com.ralrozo.facebook.server.GraphServerStandIn [port]
package com.ralrozo.facebook.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Answers /me, /me/friends, a player's /picture (a solid colour per player), the app requests in
 * inbox (GET /me/apprequests; DELETE /id takes one away), and takes sent requests and feed posts,
 * which it keeps in received.
 */
public class GraphServerStandIn implements Closeable {

	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	public final List<JSONObject> inbox = Collections.synchronizedList(new ArrayList<JSONObject>());
	private final HttpServer server;
	private int requestIds = 5000;

	/** Listens on the loopback address; port 0 takes a free port (see getPort). */
	public GraphServerStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void start() {
		server.start();
	}

	/** An app request to Ann from a friend, with the game's data ("Life~1~1": a life sent). */
	public void addRequest(String id, String fromId, String fromName, String data) throws Exception {
		inbox.add(new JSONObject().put("id", id + "_1001").put("data", data)
				.put("from", new JSONObject().put("id", fromId).put("name", fromName)));
	}

	private void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		String form = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8");
		received.add(method + " " + path + (form.isEmpty() ? "" : " " + form));
		String reply = null;
		byte[] body = null;
		try {
			if (path.equals("/me")) {
				reply = "{\"id\":\"1001\",\"name\":\"Ann Lee\"}";
			} else if (path.equals("/me/friends")) {
				reply = "{\"data\":[{\"id\":\"1002\",\"name\":\"Bob Stone\"},{\"id\":\"1003\",\"name\":\"Cat Moss\"}]}";
			} else if (path.matches("/\\d+/picture")) {
				body = picture(new int[] {0xE53935, 0x43A047, 0x1E88E5}[Math.floorMod(path.split("/")[1].hashCode(), 3)]);
			} else if (path.equals("/me/apprequests") && method.equals("GET")) {
				reply = new JSONObject().put("data", new JSONArray(new ArrayList<JSONObject>(inbox))).toString();
			} else if (path.equals("/me/apprequests")) {
				String to = form.replaceAll("(^|.*&)to=([^&]*).*", "$2");
				reply = new JSONObject().put("request", "" + requestIds++)
						.put("to", new JSONArray(form.contains("to=") ? to.split(",") : new String[0])).toString();
			} else if (path.equals("/me/feed")) {
				reply = "{\"id\":\"1001_" + received.size() + "\"}";
			} else if (method.equals("DELETE")) {
				synchronized (inbox) {
					for (Iterator<JSONObject> it = inbox.iterator(); it.hasNext(); ) {
						if (it.next().getString("id").startsWith(path.substring(1) + "_")) {
							it.remove();
							reply = "true";
						}
					}
				}
			}
		} catch (Exception e) {
			reply = null;
		}
		if (reply != null) {
			body = reply.getBytes(StandardCharsets.UTF_8);
		}
		// URLConnection.getContent needs a type; on the JVM that hosts the game here an image type
		// would give an AWT image source, where Android gives the stream that the game decodes.
		exchange.getResponseHeaders().set("Content-Type", reply != null ? "application/json" : "application/octet-stream");
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}

	/** A 100x100 PNG of one colour. */
	private static byte[] picture(int rgb) throws IOException {
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 100 * 100; i++) {
			image.setRGB(i % 100, i / 100, rgb);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	/** The sent requests and feed posts, in order. */
	public List<String> posts() {
		List<String> posts = new ArrayList<String>();
		synchronized (received) {
			for (String line : received) {
				if (line.startsWith("POST") || line.startsWith("DELETE")) {
					posts.add(line);
				}
			}
		}
		return posts;
	}

	@Override
	public void close() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		GraphServerStandIn server = new GraphServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		server.start();
		System.out.println("Graph stand-in on http://127.0.0.1:" + server.getPort() + "/");
	}
}
