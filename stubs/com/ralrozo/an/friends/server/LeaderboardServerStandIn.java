// Stands in for the leaderboard web server that com.ralrozo.an.friends.LeaderboardSync posts to:
// a plain local HTTP server that takes the form field "request" (a JSON object with a "method"
// code) and answers in the layouts LeaderboardSync and LeaderboardSync2 parse. Not the real
// server. Point the game at it with -Digt.leaderboard.url=http://127.0.0.1:<port>/ and its
// reachability check with -Digt.reachability.host=127.0.0.1 -Digt.reachability.port=<port>.
// At /time it answers the server time as ServerTimeTask reads it, seconds on the first line:
// -Digt.servertime.url=http://127.0.0.1:<port>/time. Run it with (org.json comes from the android-all jar)
//   java -cp target/classes:<android-all jar> com.ralrozo.an.friends.server.LeaderboardServerStandIn [port]
package com.ralrozo.an.friends.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Adler32;

/**
 * Keeps what players upload (methods 3 and 7: scores, levels, last played points; method 5 also
 * carries the region and global scores) under their Facebook id, or their install id when the
 * Facebook id is "0", and answers from it: 1 the friends' scores of one level, 4 the friends'
 * scores, 5 the global and region ranking ("data" is a JSON string), 6 registers a player, 8 and
 * 10 the level checksums ("data" is a JSON string; 0 for a level the server does not have), 9 the
 * stored levels and scores, 11 an acknowledgement. Anything else gets rescode 1.
 */
public class LeaderboardServerStandIn implements HttpHandler, Closeable {

	static class Player {
		String id;
		String name = "Player";
		int point;
		long global;
		final long[] region = new long[6];
		final long[] mode = new long[13];
		final Map<Integer, JSONObject> levels = new LinkedHashMap<Integer, JSONObject>();
		final String[] lastPlayed = new String[13];
	}

	private final HttpServer server;
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();

	/** Listens on the loopback address; port 0 takes a free port (see getPort). */
	public LeaderboardServerStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.createContext("/time", exchange -> {
			byte[] body = (System.currentTimeMillis() / 1000 + "\n").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void start() {
		server.start();
	}

	@Override
	public void close() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String reply;
		try {
			reply = answer(new JSONObject(formField(readAll(exchange.getRequestBody()), "request")));
		} catch (JSONException e) {
			reply = "{\"rescode\":1}";
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	synchronized String answer(JSONObject request) throws JSONException {
		int method = request.getInt("method");
		Player player = player(request);
		JSONObject reply = new JSONObject().put("rescode", 0);
		switch (method) {
			case 1: {
				JSONArray scores = new JSONArray();
				int levelId = request.getInt("fbcurrlevel");
				// Every known player asked for, 0 for one without the level (the game keeps the
				// asking player's own row).
				for (Player friend : known(request.optString("friendids"))) {
					JSONObject level = friend.levels.get(levelId);
					scores.put(new JSONObject().put("id", friend.id).put("score", level == null ? 0 : level.optInt("score")));
				}
				reply.put("data", new JSONObject().put("pointscore", scores));
				break;
			}
			case 3:
			case 7:
				store(player, request);
				break;
			case 4: {
				JSONArray scores = new JSONArray();
				for (Player friend : known(request.optString("friendids"))) {
					scores.put(scoreOf(friend));
				}
				reply.put("data", new JSONObject().put("score", scores));
				break;
			}
			case 5: {
				store(player, request);
				JSONObject data = new JSONObject();
				data.put("global", ranking(-1, player));
				JSONObject board = request.optJSONObject("leaderboard");
				int region = board == null ? 0 : board.optInt("region");
				if (region >= 1 && region <= 6) {
					data.put("region", ranking(region - 1, player));
				} else {
					data.put("region", new JSONArray());
				}
				reply.put("data", data.toString());
				break;
			}
			case 6:
				reply.put("data", new JSONObject());
				break;
			case 8:
				reply.put("data", checksums(request.optString("fbid"), player, new ArrayList<Integer>(player.levels.keySet())));
				break;
			case 9: {
				JSONArray levels = new JSONArray();
				for (int pointId : pointIds(request.optString("fbcurrlevel"))) {
					JSONObject level = player.levels.get(pointId);
					if (level != null) {
						levels.put(level);
					}
				}
				JSONObject endpoints = new JSONObject();
				JSONArray lastPlayed = new JSONArray();
				for (int i = 0; i < 13; i++) {
					endpoints.put("" + (i + 1), 0);
					lastPlayed.put(player.lastPlayed[i] == null ? "0~0~0~0" : player.lastPlayed[i]);
				}
				reply.put("data", new JSONObject().put("levelinfo", levels)
						.put("score", new JSONArray().put(scoreOf(player)))
						.put("endptscore", endpoints).put("lastplayedpts", lastPlayed));
				break;
			}
			case 10:
				reply.put("data", checksums(request.optString("fbid"), player, pointIds(request.optString("fbcurrlevel"))));
				break;
			case 11:
				break;
			default:
				reply.put("rescode", 1);
				break;
		}
		return reply.toString();
	}

	private Player player(JSONObject request) {
		String id = request.optString("fbid", "0");
		if (id.length() == 0 || id.equals("0")) {
			id = request.optString("installid", "0");
		}
		Player player = players.get(id);
		if (player == null) {
			player = new Player();
			player.id = id;
			players.put(id, player);
		}
		return player;
	}

	private void store(Player player, JSONObject request) throws JSONException {
		player.name = request.optString("username", player.name);
		player.point = request.optInt("fbcurrlevel", player.point);
		JSONObject score = request.optJSONObject("score");
		if (score != null) {
			player.global = score.optLong("global", player.global);
			copy(score.optJSONObject("region"), player.region);
			copy(score.optJSONObject("mode"), player.mode);
		}
		JSONObject levels = request.optJSONObject("levelinfo");
		if (levels != null) {
			for (Iterator<String> keys = levels.keys(); keys.hasNext();) {
				JSONObject level = levels.getJSONObject(keys.next());
				player.levels.put(level.getInt("point"), level);
			}
		}
		JSONObject lastPlayed = request.optJSONObject("lastplayedpts");
		for (int i = 0; lastPlayed != null && i < 13; i++) {
			player.lastPlayed[i] = lastPlayed.optString("" + (i + 1), player.lastPlayed[i]);
		}
	}

	private static void copy(JSONObject scores, long[] target) {
		for (int i = 0; scores != null && i < target.length; i++) {
			target[i] = scores.optLong("" + (i + 1), target[i]);
		}
	}

	private List<Player> known(String ids) {
		List<Player> known = new ArrayList<Player>();
		for (String id : ids.split(",")) {
			Player player = players.get(id.trim());
			if (player != null && !known.contains(player)) {
				known.add(player);
			}
		}
		return known;
	}

	private static JSONObject scoreOf(Player player) throws JSONException {
		JSONObject region = new JSONObject();
		JSONObject mode = new JSONObject();
		for (int i = 0; i < 13; i++) {
			if (i < 6) {
				region.put("" + (i + 1), player.region[i]);
			}
			mode.put("" + (i + 1), player.mode[i]);
		}
		return new JSONObject().put("id", player.id).put("point", player.point)
				.put("fbglobal", "" + player.global).put("region", region).put("mode", mode);
	}

	/** Players by global score (regionIndex -1) or by one region's score, best first. */
	private JSONArray ranking(final int regionIndex, Player asking) throws JSONException {
		List<Player> ranked = new ArrayList<Player>(players.values());
		Collections.sort(ranked, new Comparator<Player>() {
			@Override
			public int compare(Player a, Player b) {
				return Long.compare(scoreFor(b, regionIndex), scoreFor(a, regionIndex));
			}
		});
		JSONArray entries = new JSONArray();
		for (int i = 0; i < ranked.size(); i++) {
			Player player = ranked.get(i);
			entries.put(new JSONObject().put("id", player.id).put("name", player.name)
					.put("rank", "" + (i + 1)).put("score", "" + scoreFor(player, regionIndex))
					.put("bmile", "" + (player == asking)));
		}
		return entries;
	}

	private static long scoreFor(Player player, int regionIndex) {
		return regionIndex < 0 ? player.global : player.region[regionIndex];
	}

	/** The checksum LeaderboardSync.computeLevelChecksum gives a stored level for player fbId, or 0. */
	private static String checksums(String fbId, Player player, List<Integer> pointIds) throws JSONException {
		JSONArray crcs = new JSONArray();
		for (int pointId : pointIds) {
			JSONObject level = player.levels.get(pointId);
			long crc = 0;
			if (level != null) {
				String state = fbId + pointId + level.optInt("mode") + level.optInt("level")
						+ level.optInt("unlock_status") + level.optInt("reach_status") + level.optInt("complete_status")
						+ level.optInt("score") + level.optInt("star") + level.optInt("pointprob")
						+ level.optInt("attempts") + "CHECKSUM_SALT";
				Adler32 adler = new Adler32();
				adler.update(state.getBytes(StandardCharsets.UTF_8));
				crc = adler.getValue();
			}
			crcs.put(new JSONObject().put("point", pointId).put("crc", crc));
		}
		return new JSONObject().put("crc", crcs).toString();
	}

	private static List<Integer> pointIds(String csv) {
		List<Integer> ids = new ArrayList<Integer>();
		for (String id : csv.split(",")) {
			if (id.trim().length() > 0) {
				ids.add(Integer.parseInt(id.trim()));
			}
		}
		return ids;
	}

	private static String formField(String form, String name) throws IOException {
		for (String pair : form.split("&")) {
			if (pair.startsWith(name + "=")) {
				return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
			}
		}
		return "{}";
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toString("UTF-8");
	}

	public static void main(String[] args) throws IOException {
		LeaderboardServerStandIn server = new LeaderboardServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		server.start();
		System.out.println("leaderboard stand-in on http://127.0.0.1:" + server.getPort() + "/");
	}
}
