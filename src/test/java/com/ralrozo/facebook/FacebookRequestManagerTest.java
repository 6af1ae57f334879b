/*
 * Checks accepting Facebook app requests from the friends panel's inbox. Two requests are seeded
 * on the Graph server before sign-in, one sending a life and one asking for a life. After
 * check-all and accept, the test expects one extra life, a DELETE for each request, and a life
 * sent back to the player who asked. It also expects an inbox that reads empty when fetched again.
 */
package com.ralrozo.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralrozo.an.friends.FriendsPanel;
import com.ralrozo.an.menu.Sprite;
import com.ralrozo.tappedgeo.LifeManager;
import com.ralrozo.tappedgeo.Play;
import com.ralrozo.tappedgeo.PlayTaps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class FacebookRequestManagerTest {

	/**
	 * Reads a FriendsPanel button from its static field by name, taps it, then runs a second of
	 * frames so the panel has reacted.
	 */
	private static void tap(Play p, String button) throws Exception {
		PlayTaps.tap(p, ReflectionHelpers.<Sprite>getStaticField(FriendsPanel.class, button));
		p.frames(1000);
	}

	@Test
	public void acceptingTheInboxTakesTheSentLifeAndSendsTheAskedOne() throws Exception {
		try (GraphServer facebook = new GraphServer()) {
			facebook.addRequest("9001", "1002", "Bob Stone", "Life~1~1");
			facebook.addRequest("9002", "1003", "Cat Moss", "Life~2~1");
			Play p = PlayTaps.startReturning();
			GraphServer.signIn(p);
			assertEquals("the inbox badge", 2, FacebookManager.getRequestCount());
			// The asking request's pictureUrl field holds this text.
			assertEquals("asked you a Life", FacebookManager.getPendingRequests().get(1).pictureUrl);

			int lives = LifeManager.getLives();
			tap(p, "inboxButton");
			assertEquals(3, FriendsPanel.panelMode);
			tap(p, "checkAllButton");
			tap(p, "acceptButton");
			// Two more seconds let the deletes and the reply reach the server before its posts are
			// read.
			p.frames(2000);

			// Only the request that sends a life adds one; the asking request sends a life out
			// instead.
			assertEquals("Bob's life", lives + 1, LifeManager.getLives());
			String posts = facebook.posts().toString();
			assertTrue(posts, posts.contains("DELETE /9001") && posts.contains("DELETE /9002"));
			// [^,]* bars a comma before to=, and &data follows 1003 directly, so the reply goes to
			// that one id alone.
			assertTrue("a life sent back to Cat: " + posts, posts.matches(".*POST /me/apprequests [^,]*to=1003&data=Life~1~1.*"));
			assertEquals("the inbox fetched again", 0, FacebookManager.getRequestCount());
		}
	}
}
