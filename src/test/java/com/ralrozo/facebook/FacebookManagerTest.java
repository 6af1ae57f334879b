/*
 * Checks FacebookManager's login and logout against a plain activity. setUp initializes a fresh
 * manager for it. The test idles the main looper after login so that work posted there has run
 * before the checks, and connection state 2 is the loaded state. After logout the current user id
 * is the empty string.
 */
package com.ralrozo.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookManagerTest {

	private static final int LOADED = 2;

	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		new FacebookManager().initialize(activity, "Tapped Geo", "com.ralrozo.tappedgeo", new RelativeLayout(activity), 1);
	}

	@Test
	public void playerLogsInAndOut() {
		assertFalse(FacebookManager.isLoggedIn());
		FacebookManager.login(activity);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(FacebookManager.isLoggedIn());
		assertEquals(LOADED, FacebookManager.getConnectionState());

		FacebookManager.logout(activity);
		assertFalse(FacebookManager.isLoggedIn());
		assertEquals("", FacebookManager.getCurrentUserId());
	}
}
