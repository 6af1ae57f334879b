package com.ralrozo.an.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralrozo.an.menu.Sprite;
import com.ralrozo.facebook.FacebookManager;
import com.ralrozo.facebook.GraphServer;
import com.ralrozo.tappedgeo.Play;
import com.ralrozo.tappedgeo.PlayTaps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class FriendsPanelTest {

	private static void tap(Play p, String button) throws Exception {
		PlayTaps.tap(p, ReflectionHelpers.<Sprite>getStaticField(FriendsPanel.class, button));
		p.frames(1000);
	}

	@Test
	public void theFacebookFriendsAreListedAndCheckAllSendsEachALife() throws Exception {
		try (GraphServer facebook = new GraphServer()) {
			Play p = PlayTaps.startReturning();
			GraphServer.signIn(p);
			tap(p, "sendLifeButton");
			assertEquals(1, FriendsPanel.panelMode);
			assertEquals("the friends, not the player", 2, FacebookManager.getFriendMap().size());
			assertEquals("Bob", FacebookManager.getUserById("1002").name);

			tap(p, "checkAllButton");
			tap(p, "sendButton");
			List<String> posts = facebook.posts();
			assertEquals(1, posts.size());
			assertTrue(posts.get(0), posts.get(0).matches("POST /me/apprequests .*to=100[23],100[23]&.*") && posts.get(0).contains("data=Life~1~1"));
			assertTrue(ShadowToast.showedToast("Sent Successfully"));
			assertEquals("the friends it went to", 2, FacebookManager.getSendCount());
		}
	}
}
