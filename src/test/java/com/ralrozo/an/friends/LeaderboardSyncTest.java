/*
 * Runs the game's leaderboard upload and download against a LeaderboardServerStandIn on a free
 * local port. Three system properties point the game at that server; they are set before each test
 * and restored after it. Other players are seeded by posting the same JSON upload the game sends,
 * and winLevelOne plays level 1 to a win with a chosen score. Each test then steps frames in
 * half-second chunks until the expected ranking shows or a step limit runs out. It checks the
 * global ranking, the friends' level ranking, the map badges, or the progress restored on sign-in.
 */
package com.ralrozo.an.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.facebook.login.LoginManager;
import com.ralrozo.an.board.LevelBanner;
import com.ralrozo.an.board.ModeRuns;
import com.ralrozo.an.bonus.MapPoint;
import com.ralrozo.an.friends.server.LeaderboardServerStandIn;
import com.ralrozo.facebook.Friend;
import com.ralrozo.facebook.GraphServer;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.GameProgress;
import com.ralrozo.tappedgeo.IGT_GameActivity;
import com.ralrozo.tappedgeo.MainMenuScreen;
import com.ralrozo.tappedgeo.Play;
import com.ralrozo.tappedgeo.PlayTaps;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * The game's leaderboard sync (LeaderboardSync, LeaderboardSync2) against the leaderboard server
 * stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class LeaderboardSyncTest {

	/**
	 * The leaderboard URL, the reachability host and the reachability port, in the same order as
	 * the values built in startServer.
	 */
	private static final String[] SETTINGS = { "igt.leaderboard.url", "igt.reachability.host", "igt.reachability.port" };
	/**
	 * Each property's value from before the test, or null where it was unset, so that stopServer
	 * can put back exactly what was there.
	 */
	private final String[] previous = new String[SETTINGS.length];
	private LeaderboardServerStandIn server;
	private String url;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the server take any free port; getPort reads the one it got, for the URL and
		// for the reachability port.
		server = new LeaderboardServerStandIn(0);
		server.start();
		url = "http://127.0.0.1:" + server.getPort() + "/fb/android/leaderboard.php";
		String[] values = { url, "127.0.0.1", "" + server.getPort() };
		for (int i = 0; i < SETTINGS.length; i++) {
			// System.setProperty returns the old value, which is kept at the same index.
			previous[i] = System.setProperty(SETTINGS[i], values[i]);
		}
		// Logging out makes every test begin signed out; the signed-in tests sign in again through
		// GraphServer.signIn.
		LoginManager.getInstance().logOut();
		// The rankings an earlier game in this JVM kept; a new process starts without them.
		LeaderboardSync.levelRankings.clear();
		LeaderboardSync.globalRanking.clear();
		LeaderboardSync2.scoresById.clear();
	}

	@After
	public void stopServer() {
		server.close();
		for (int i = 0; i < SETTINGS.length; i++) {
			// A property that was unset before is cleared, not set, since System.setProperty
			// rejects a null value.
			if (previous[i] == null) {
				System.clearProperty(SETTINGS[i]);
			} else {
				System.setProperty(SETTINGS[i], previous[i]);
			}
		}
	}

	/**
	 * Another player's game uploads its scores as the game does: method 7 for an install (fbid
	 * "0"), method 3 for a Facebook player, with level 1's record.
	 */
	private void otherPlayerUploads(String fbId, String installId, String name, long score) throws Exception {
		// Level 1's record as the game uploads it: the given score, 3 stars, and the reach, unlock
		// and complete flags all 1.
		JSONObject levelOne = new JSONObject().put("point", 1).put("mode", 1).put("level", 1).put("score", score)
				.put("star", 3).put("reach_status", 1).put("unlock_status", 1).put("complete_status", 1)
				.put("attempts", 1).put("modediff", 0).put("pointprob", 1);
		// Method 7 is used when fbid is "0", otherwise method 3. The global score and region 1's
		// score both equal the level score, so the seeded player ranks by that one number.
		JSONObject upload = new JSONObject().put("method", fbId.equals("0") ? 7 : 3).put("fbid", fbId)
				.put("installid", installId).put("username", name).put("levelinfo", new JSONObject().put("1", levelOne))
				.put("score", new JSONObject().put("global", score).put("region", new JSONObject().put("1", score)));
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		OutputStream out = connection.getOutputStream();
		// The body is a single form field named request holding the URL-encoded JSON; with
		// setDoOutput on, writing a body makes the connection a POST.
		out.write(("request=" + URLEncoder.encode(upload.toString(), "UTF-8")).getBytes("UTF-8"));
		out.close();
		// Any status other than 200 fails here, before the game starts, so a seeding error shows
		// up apart from the sync checks.
		assertEquals(200, connection.getResponseCode());
		connection.disconnect();
	}

	/**
	 * Plays the map's level 1 to a win with the given score: the board keeps the level's score in
	 * preference 99, and its end check (Board.checkResult) reads the mode's result.
	 */
	static void winLevelOne(Play p, int score) throws Exception {
		PlayTaps.collectFreeSpin(p);
		MainMenuScreen.startLevel();
		// Waits until the board is in state 0 and the level banner has gone, so the score and
		// result set below reach a board that is playing. Unlike the test loops, this wait has no
		// step limit.
		do {
			p.frames(500);
		} while (Board.state != 0 || LevelBanner.mode != 0);
		IGT_GameActivity.preferences.setInt(99, score, true);
		// A result of 1 lets Board.checkResult end the level as a win on a later frame, with the
		// score kept in preference 99, for example 2500.
		Board.levelResult = 1;
	}

	@Test
	public void aWonLevelIsUploadedAndTheRankingsComeBackWithThePlayerAmongTheOthers() throws Exception {
		otherPlayerUploads("0", "42", "Zed", 9000);
		Play p = PlayTaps.startReturning();
		IGT_GameActivity.preferences.setBoolean("rate_it_clicked", true, true); // rated the game before
		winLevelOne(p, 2500);
		// Up to 20 steps, ten seconds of frames, until the global ranking has two entries with the
		// seeded player first, which needs both the upload and the download to have finished.
		for (int i = 0; i < 20 && !(LeaderboardSync.globalRanking.size() == 2
				&& "Zed".equals(LeaderboardSync.globalRanking.get(0).name)); i++) {
			p.frames(500);
		}

		assertEquals(2500, GameProgress.getGlobalScore());
		assertEquals(2, LeaderboardSync.globalRanking.size());
		// The seeded 9000 ranks above the player's 2500, so the player is second. With no Facebook
		// account signed in, the player is known by the device id.
		LeaderEntry first = LeaderboardSync.globalRanking.get(0), me = LeaderboardSync.globalRanking.get(1);
		assertEquals("Zed", first.name);
		assertEquals(9000, first.score);
		assertEquals(LeaderboardSync.getDeviceId(), me.id);
		assertEquals(2, me.rank);
		assertEquals(2500, me.score);
		// The region of level 1 holds two players: the seeded one and this one.
		assertEquals("the region of level 1", 2, LeaderboardSync2.playedPlayers.size());
		assertTrue(LeaderboardSync.isOnline());

		// The result screen's list follows a finger dragged up it.
		ModeRuns.toResultScreen(p);
		// The drag starts at the middle of the list panel. Each of the three events comes 50 ms
		// after the one before and 30 px higher: a down at y, then moves to y - 30 and y - 60.
		float x = Leaderboard.leftPanelRect.centerX(), y = Leaderboard.leftPanelRect.centerY();
		float before = Leaderboard.listScroller.scrollOffset;
		long now = SystemClock.uptimeMillis();
		for (int i = 0; i < 3; i++) {
			MotionEvent e = MotionEvent.obtain(now, now + i * 50, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y - i * 30, 0);
			p.activity.glView.onTouchEvent(e);
			e.recycle();
		}
		// Dragging up must lower scrollOffset below where it started.
		assertTrue(Leaderboard.listScroller.scrollOffset < before);
	}

	@Test
	public void signedInTheFriendsScoresComeBackAndAWonLevelRanksThePlayerAmongThem() throws Exception {
		otherPlayerUploads("1002", "0", "Bob", 4000);
		try (GraphServer facebook = new GraphServer()) {
			Play p = PlayTaps.startReturning();
			GraphServer.signIn(p);
			// Signing in alone fetches the friends' scores, so the friend seeded before the game
			// started is already in scoresById, keyed by Facebook id.
			ScoreEntry bob = LeaderboardSync2.scoresById.get("1002");
			assertEquals("Bob", bob.playerName);
			assertEquals(4000, bob.globalScore);

			winLevelOne(p, 2500);
			List<Friend> ranking = LeaderboardSync.levelRankings.get(1);
			// The list is read again on each step, since a later sync can replace the map entry.
			// In this ranking a Friend's timestamp field carries the score.
			for (int i = 0; i < 20 && !(ranking.size() == 2 && ranking.get(1).timestamp == 2500); i++) {
				p.frames(500);
				ranking = LeaderboardSync.levelRankings.get(1);
			}
			assertEquals(2, ranking.size());
			assertEquals("1002", ranking.get(0).userId);
			assertEquals(4000, ranking.get(0).timestamp);
			// 1001 is the signed-in player, ranked below the friend's 4000 with its own 2500.
			assertEquals("1001", ranking.get(1).userId);
			assertEquals(2500, ranking.get(1).timestamp);
			assertEquals("the result screen's friends strip", ranking, FriendsPanel.friends);
		}
	}

	@Test
	public void signedInTheMapDrawsEachFriendsBadgeAtItsPoint() throws Exception {
		try (GraphServer facebook = new GraphServer()) {
			Play p = PlayTaps.startReturning();
			GraphServer.signIn(p);
			// Sign-in must already have fetched the score entry with id 4000 before the map draws
			// a frame.
			assertTrue("the four worlds at 48, 183, 364 and 805", LeaderboardSync2.scoresById.containsKey("4000"));
			// drawBadges prints what ends its loop.
			ByteArrayOutputStream printed = new ByteArrayOutputStream();
			PrintStream err = System.err;
			// System.err goes to a buffer for one second of frames and is restored in finally, so
			// a failing frame cannot leave stderr redirected for later tests.
			System.setErr(new PrintStream(printed, true));
			try {
				p.frames(1000);
			} finally {
				System.setErr(err);
			}
			// The printed text is the failure message, so a failure shows what drawBadges
			// reported.
			assertFalse(printed.toString(), printed.toString().contains("drawBadges"));
		}
	}

	@Test
	public void signingInOnANewInstallRestoresTheLevelsTheServerKeeps() throws Exception {
		// A record for the player's own id 1001 is uploaded before the game starts, as if from an
		// earlier install.
		otherPlayerUploads("1001", "0", "Ann Lee", 3000);
		try (GraphServer facebook = new GraphServer()) {
			Play p = PlayTaps.startReturning();
			// A new install has no local score before signing in.
			assertEquals(0, GameProgress.getGlobalScore());
			GraphServer.signIn(p);

			MapPoint levelOne = GameProgress.getLevel(1);
			assertTrue(levelOne.completed);
			assertEquals(3000, levelOne.bestScore);
			// A best value of 3 matches the 3 stars in the uploaded record, and the global score
			// rises from 0 to the restored 3000.
			assertEquals(3, levelOne.bestValue);
			assertEquals(3000, GameProgress.getGlobalScore());
		}
	}
}
