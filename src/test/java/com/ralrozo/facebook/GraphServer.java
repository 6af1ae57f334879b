package com.ralrozo.facebook;

import com.facebook.AccessTokenTracker;
import com.facebook.login.LoginManager;
import com.ralrozo.an.bonus.LuckyWheel;
import com.ralrozo.an.bonus.WheelScreen;
import com.ralrozo.an.friends.FriendsPanel;
import com.ralrozo.an.friends.LeaderboardSync;
import com.ralrozo.an.menu.GameMenu;
import com.ralrozo.popup_alerts.StorePopup;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.InviteFriendsScreen;
import com.ralrozo.tappedgeo.MainMenuScreen;
import com.ralrozo.tappedgeo.Layers;
import com.ralrozo.tappedgeo.Play;
import com.ralrozo.tappedgeo.PlayTaps;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;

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

/**
 * The Facebook side of the tests, on this machine: a Graph server that the Facebook stand-in
 * reaches through igt.graph.url. The player is Ann Lee (1001) with the friends Bob (1002) and Cat
 * (1003); inbox holds her app requests (DELETE takes one away), and what the game sends (requests,
 * feed posts) is kept in received. It also leaves the game signed out of Facebook, as a new
 * install is.
 */
public class GraphServer implements Closeable {

	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	public final List<JSONObject> inbox = Collections.synchronizedList(new ArrayList<JSONObject>());
	private final HttpServer server;
	private final String previousUrl = System.getProperty("igt.graph.url");
	private int requestIds = 5000;

	public GraphServer() throws IOException {
		LoginManager.getInstance().logOut();
		// What the earlier games in this JVM left behind: their token trackers would answer too,
		// and the side panel and loading overlay start closed in a new process.
		ReflectionHelpers.<List<?>>getStaticField(AccessTokenTracker.class, "trackers").clear();
		FriendsPanel.panelState = 0;
		FriendsPanel.panelMode = 0;
		LeaderboardSync.needsRefresh = false;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
		System.setProperty("igt.graph.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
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
		try {
			if (path.equals("/me")) {
				reply = "{\"id\":\"1001\",\"name\":\"Ann Lee\"}";
			} else if (path.equals("/me/friends")) {
				reply = "{\"data\":[{\"id\":\"1002\",\"name\":\"Bob Stone\"},{\"id\":\"1003\",\"name\":\"Cat Moss\"}]}";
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
		byte[] body = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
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

	/**
	 * Signs in as a player does on the map: the side strip's Facebook button opens the panel,
	 * its connect button logs in; then the loading overlay runs until the sync is over.
	 */
	public static void signIn(Play p) throws Exception {
		PlayTaps.collectFreeSpin(p);
		// The free spin alert takes every touch until its gift has flown.
		for (int i = 0; i < 100 && (FriendsPanel.panelState != 0 || LuckyWheel.freeSpinAlertVisible); i++) {
			p.frames(200);
		}
		PlayTaps.tap(p, FriendsPanel.fMenuButton);
		for (int i = 0; i < 50 && !(FriendsPanel.panelState == 2 && Layers.squashLayer.isDone()); i++) {
			p.frames(200);
		}
		PlayTaps.tap(p, FriendsPanel.connectButton);
		for (int i = 0; i < 60 && !(FacebookManager.isLoggedIn() && !LeaderboardSync.needsRefresh); i++) {
			p.frames(500);
		}
		if (!FacebookManager.isLoggedIn() || LeaderboardSync.needsRefresh) {
			throw new AssertionError("not signed in: panel " + FriendsPanel.panelState + ", alert "
					+ LuckyWheel.freeSpinAlertVisible + ", store " + StorePopup.shouldShowAlert + ", wheel "
					+ WheelScreen.getState() + ", invite " + InviteFriendsScreen.inviteVisible + ", menu " + GameMenu.menuOpen
					+ ", screen " + GameRenderer.gameState + "/" + MainMenuScreen.getState());
		}
	}

	@Override
	public void close() {
		server.stop(0);
		if (previousUrl == null) {
			System.clearProperty("igt.graph.url");
		} else {
			System.setProperty("igt.graph.url", previousUrl);
		}
	}
}
