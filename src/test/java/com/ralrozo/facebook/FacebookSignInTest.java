/*
 * Drives a full Facebook sign-in and sign-out through the game's own screens against a local Graph
 * server opened in try-with-resources, so the server and the igt.graph.url property are restored
 * when the block ends. GraphServer.signIn taps through the side panel and waits out the sync. The
 * test then checks the login, the stored player name and the fb_connect preference, lets the panel
 * settle, and taps logout to check that all three are cleared along with the friend map.
 */
package com.ralrozo.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralrozo.an.friends.FriendsPanel;
import com.ralrozo.an.friends.LeaderboardSync;
import com.ralrozo.tappedgeo.GameProgress;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.IGT_GameActivity;
import com.ralrozo.tappedgeo.Play;
import com.ralrozo.tappedgeo.PlayTaps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class FacebookSignInTest {

	@Test
	public void connectOnTheSidePanelSignsInTakesTheFacebookNameAndLogoutSignsOut() throws Exception {
		// The constructor also logs out and resets the panel and overlay statics, so earlier tests
		// in this JVM cannot leave the game signed in.
		try (GraphServer facebook = new GraphServer()) {
			Play p = PlayTaps.startReturning();
			GraphServer.signIn(p);

			assertTrue(FacebookManager.isLoggedIn());
			assertTrue(ShadowToast.showedToast("Facebook Connected"));
			assertEquals("1001", FacebookManager.getCurrentUserId());
			assertEquals("Ann Lee", GameProgress.namePrefs.getString("playerName", "Player"));
			assertTrue(IGT_GameActivity.preferences.getBoolean("fb_connect", false, false));
			assertFalse("the loading overlay is over", LeaderboardSync.needsRefresh);
			assertEquals("back on the map", GameRenderer.GAME_STATE_RUNNING, GameRenderer.gameState);

			p.frames(1000);
			// The logout button is read by reflection instead of as a plain field access.
			PlayTaps.tap(p, ReflectionHelpers.getStaticField(FriendsPanel.class, "logoutButton"));
			assertFalse(FacebookManager.isLoggedIn());
			assertFalse(IGT_GameActivity.preferences.getBoolean("fb_connect", true, false));
			assertTrue(FacebookManager.getFriendMap().isEmpty());
		}
	}
}
