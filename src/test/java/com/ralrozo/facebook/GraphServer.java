package com.ralrozo.facebook;

import com.facebook.AccessTokenTracker;
import com.facebook.login.LoginManager;
import com.ralrozo.an.bonus.LuckyWheel;
import com.ralrozo.an.bonus.WheelScreen;
import com.ralrozo.an.friends.FriendsPanel;
import com.ralrozo.an.friends.LeaderboardSync;
import com.ralrozo.an.menu.GameMenu;
import com.ralrozo.facebook.server.GraphServerStandIn;
import com.ralrozo.popup_alerts.StorePopup;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.InviteFriendsScreen;
import com.ralrozo.tappedgeo.MainMenuScreen;
import com.ralrozo.tappedgeo.Layers;
import com.ralrozo.tappedgeo.Play;
import com.ralrozo.tappedgeo.PlayTaps;

import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.List;

/**
 * The Facebook side of the tests: the Graph stand-in on a free port, reached through
 * igt.graph.url. It also leaves the game signed out of Facebook, as a new install is.
 */
public class GraphServer extends GraphServerStandIn {

	private final String previousUrl = System.getProperty("igt.graph.url");

	public GraphServer() throws IOException {
		super(0);
		LoginManager.getInstance().logOut();
		// What the earlier games in this JVM left behind: their token trackers would answer too,
		// and the side panel and loading overlay start closed in a new process.
		ReflectionHelpers.<List<?>>getStaticField(AccessTokenTracker.class, "trackers").clear();
		FriendsPanel.panelState = 0;
		FriendsPanel.panelMode = 0;
		LeaderboardSync.needsRefresh = false;
		start();
		System.setProperty("igt.graph.url", "http://127.0.0.1:" + getPort() + "/");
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
		for (int i = 0; i < 120 && !(FacebookManager.isLoggedIn() && !LeaderboardSync.needsRefresh); i++) {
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
		super.close();
		if (previousUrl == null) {
			System.clearProperty("igt.graph.url");
		} else {
			System.setProperty("igt.graph.url", previousUrl);
		}
	}
}
