package com.ralrozo.an.friends.server;

import static org.junit.Assert.assertEquals;

import com.ralrozo.an.bonus.MapPoint;
import com.ralrozo.an.friends.LeaderboardSync;
import com.ralrozo.facebook.FacebookManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardServerStandInTest {

	private LeaderboardServerStandIn server;

	@Before
	public void start() throws Exception {
		server = new LeaderboardServerStandIn(0);
		server.start();
	}

	@After
	public void stop() {
		server.close();
	}

	/** Posts the form field "request" the way LeaderboardSync does. */
	private JSONObject post(JSONObject request) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort()
				+ "/fb/android/leaderboard.php").openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		OutputStream os = connection.getOutputStream();
		os.write(("request=" + URLEncoder.encode(request.toString(), "UTF-8")).getBytes());
		os.flush();
		InputStream in = connection.getInputStream();
		String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		connection.disconnect();
		return new JSONObject(body);
	}

	@Test
	public void uploadedLevelComesBackWithTheChecksumTheGameComputes() throws Exception {
		MapPoint level = new MapPoint();
		level.pointId = 5;
		level.modeId = 1;
		level.rewardType = 2;
		level.unlocked = true;
		level.locked = true;
		level.bestScore = 300;
		level.bestValue = 2;
		level.lockKeyB = 0;
		level.attempts = 1;
		// The game's checksum starts with the current player's id, "null" when nobody is logged in.
		String fbId = String.valueOf(FacebookManager.getCurrentUserId());
		JSONObject levelObj = new JSONObject().put("point", 5).put("mode", 1).put("level", 2).put("modediff", 0)
				.put("pointprob", 0).put("reach_status", 1).put("unlock_status", 1).put("complete_status", 0)
				.put("score", 300).put("star", 2).put("attempts", 1);
		JSONObject upload = new JSONObject().put("method", 3).put("fbid", fbId).put("installid", "9")
				.put("username", "Ann").put("fbcurrlevel", 5)
				.put("score", new JSONObject().put("global", 300).put("region", new JSONObject().put("1", 300)))
				.put("levelinfo", new JSONObject().put("5", levelObj));
		assertEquals(0, post(upload).getInt("rescode"));

		JSONObject crcReply = post(new JSONObject().put("method", 8).put("fbid", fbId).put("installid", "9"));
		JSONArray crcs = new JSONObject(crcReply.getString("data")).getJSONArray("crc");
		assertEquals(5, crcs.getJSONObject(0).getInt("point"));
		assertEquals(LeaderboardSync.computeLevelChecksum(level), crcs.getJSONObject(0).getLong("crc"));

		JSONObject levels = post(new JSONObject().put("method", "9").put("fbid", fbId).put("installid", "9").put("fbcurrlevel", "5,6"))
				.getJSONObject("data");
		assertEquals(1, levels.getJSONArray("levelinfo").length());
		assertEquals("300", levels.getJSONArray("score").getJSONObject(0).getString("fbglobal"));

		JSONObject ranking = new JSONObject(post(new JSONObject().put("method", 5).put("fbid", "0")
				.put("installid", "77").put("leaderboard", new JSONObject().put("global", 1).put("region", 1)))
				.getString("data"));
		assertEquals("Ann", ranking.getJSONArray("global").getJSONObject(0).getString("name"));
		assertEquals("300", ranking.getJSONArray("region").getJSONObject(0).getString("score"));
	}
}
