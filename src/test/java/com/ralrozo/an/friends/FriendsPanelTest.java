/*
 * Checks the send-life panel for a signed-in player. The panel lists the two friends returned by
 * the Graph server, and the game stores each friend's profile picture in its SQLite table. A
 * check-all and send then goes out as one app request to every checked friend. The tap helper
 * reads a FriendsPanel button from its static field by name, presses it, then runs a second of
 * frames so the panel has reacted before the next step.
 */
package com.ralrozo.an.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.ralrozo.an.menu.Sprite;
import com.ralrozo.facebook.FacebookManager;
import com.ralrozo.facebook.GraphServer;
import com.ralrozo.tappedgeo.Play;
import com.ralrozo.tappedgeo.PlayTaps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the pictures' real pixels
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class FriendsPanelTest {

	private static void tap(Play p, String button) throws Exception {
		PlayTaps.tap(p, ReflectionHelpers.<Sprite>getStaticField(FriendsPanel.class, button));
		p.frames(1000);
	}

	/** The middle pixel of the picture the game keeps for a friend. */
	private static int picture(String id) {
		// The database is opened by the file name the game writes to, and the stored JPEG blob is
		// decoded so that one sampled pixel can tell which picture was saved.
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("igt_Fb_DataBase", 0, null);
		Cursor row = db.rawQuery("SELECT profilePic FROM igt_facebook_table WHERE id = ?", new String[] {id});
		row.moveToFirst();
		byte[] jpeg = row.getBlob(0);
		row.close();
		db.close();
		return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getPixel(50, 50);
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
			int bob = picture("1002");
			// The bounds, red above 200 and green below 100, accept a red picture with some JPEG
			// colour drift instead of needing one exact value.
			assertTrue("Bob's picture, red, from the Graph server", Color.red(bob) > 200 && Color.green(bob) < 100);

			// An id in the friend map with no Friend behind it is passed over, not sent to.
			FacebookManager.getFriendMap().put("1009", "1009");
			tap(p, "checkAllButton");
			tap(p, "sendButton");
			List<String> posts = facebook.posts();
			assertEquals(1, posts.size());
			// The two friend ids may come in either order, so each place allows 1002 or 1003. The
			// & right after them means no third id, such as the added 1009, was sent.
			// data=Life~1~1 is what a sent life carries.
			assertTrue(posts.get(0), posts.get(0).matches("POST /me/apprequests .*to=100[23],100[23]&.*") && posts.get(0).contains("data=Life~1~1"));
			assertTrue(ShadowToast.showedToast("Sent Successfully"));
			assertEquals("the friends it went to", 2, FacebookManager.getSendCount());
		}
	}
}
