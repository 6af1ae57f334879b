/*
 * Checks that a signed-in player's first win of level 1 posts one feed story to the Graph server,
 * shows a success toast and then turns further posting off.
 */
package com.ralrozo.an.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralrozo.facebook.GraphServer;
import com.ralrozo.tappedgeo.Play;
import com.ralrozo.tappedgeo.PlayTaps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class FeedStoryPosterTest {

	@Test
	public void theFirstWinOfASignedInPlayerPostsTheAreaReachedStory() throws Exception {
		try (GraphServer facebook = new GraphServer()) {
			Play p = PlayTaps.startReturning();
			GraphServer.signIn(p);
			LeaderboardSyncTest.winLevelOne(p, 2500);
			// The loop stops as soon as the server holds a post, giving background work up to 40
			// half-second steps, so the size check of 1 below shows that only one post had been
			// made by then.
			for (int i = 0; i < 40 && facebook.posts().isEmpty(); i++) {
				p.frames(500);
			}

			List<String> posts = facebook.posts();
			assertEquals(1, posts.size());
			assertEquals("POST /me/feed link=https://www.veegames.com/fb/tappedgeo/feedstory/reached/1/Ann Lee", posts.get(0));
			p.frames(1000);
			assertTrue(ShadowToast.showedToast("Posted Successfully"));
			assertFalse("posted once", FeedStoryPoster.postingEnabled);
		}
	}
}
