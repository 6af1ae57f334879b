/*
 * Checks ShareManager's timed share rewards per slot. setUp builds a manager with tracking on and
 * collects each reward into a list through the listener. It also registers a resolvable activity
 * for smsto: and mailto: so that share intents have somewhere to go. startedMinutesAgo rewrites a
 * slot's stored start time and refreshes, so tests move through minutes without waiting. Statuses
 * seen here are 1 for ready and 2 while a share runs. Status 3 comes after a completed share, and
 * also for slot 9, which was never set up; status 4 means no rewards remain.
 */
package com.ralrozo.an.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {

	private static final byte SMS = 0, INVITE = 1, EMAIL = 4;
	private static final String LINK = "https://link.example";

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<Integer> rewards = new ArrayList<Integer>();
	private ShareManager manager;

	@Before
	public void setUp() {
		manager = new ShareManager(activity, "Tapped Geo", "Try it", LINK, true, true);
		// rewards::add records each reward amount in the order it is paid.
		ShareManager.setListener(rewards::add);
		for (String scheme : new String[] {"smsto:", "mailto:"}) {
			ResolveInfo app = new ResolveInfo();
			app.activityInfo = new ActivityInfo();
			app.activityInfo.packageName = "messages.example";
			app.activityInfo.name = "messages.example.Compose";
			shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse(scheme)), app);
		}
	}

	/** Puts the slot's start the given minutes in the past; the refresh after it reads that. */
	private void startedMinutesAgo(byte slot, int minutes) {
		activity.getSharedPreferences("IGT_NAME_SHARE", Context.MODE_PRIVATE).edit()
				.putLong("SharePrefKey" + slot + "LTime", System.currentTimeMillis() - minutes * 60000L).commit();
		manager.refresh(activity);
	}

	@Test
	public void aShareIsRewardedOnceItsTimeHasPassedUntilNoneRemain() {
		manager.updateSlot(activity, SMS, 3, 6, 40); // 3 per share, 6 in all, every 40 minutes
		assertEquals(1, manager.getStatus(SMS));
		assertEquals(3, manager.getThreshold(SMS));
		manager.share(activity, LINK, SMS, "Try it");
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Uri.parse("smsto:"), sms.getData());
		assertTrue(sms.getStringExtra("sms_body").contains("Try it"));
		manager.refresh(activity);
		// Less than a minute since the share started, so it is still running.
		assertEquals("sharing for under a minute", 2, manager.getStatus(SMS));

		startedMinutesAgo(SMS, 2);
		manager.refresh(activity);
		assertEquals(3, manager.getStatus(SMS));
		// Two minutes after the start, the share completes and pays its 3 once.
		assertEquals(List.of(3), rewards);
		startedMinutesAgo(SMS, 41);
		manager.refresh(activity);
		// 41 minutes after the start is past the 40-minute wait, so the slot is ready again.
		assertEquals("ready again after 40 minutes", 1, manager.getStatus(SMS));

		manager.share(activity, LINK, SMS, "Try it");
		startedMinutesAgo(SMS, 11);
		manager.refresh(activity);
		assertEquals(List.of(3, 3), rewards);
		// The second reward brings the total to 3 + 3 = 6, the slot's whole allowance, so none
		// remain.
		assertEquals("none left", 4, manager.getStatus(SMS));
	}

	@Test
	public void invitesAndOfflineMailAreNotRewardedAndARunningShareKeepsItsClock() {
		manager.updateSlot(activity, INVITE, 5, 50, 30);
		// The invite is started through the tracker directly, not through share.
		ShareManager.tracker.startShare(activity, INVITE);
		startedMinutesAgo(INVITE, 2);
		manager.refresh(activity);
		assertEquals("an invite is not completed by time", 2, manager.getStatus(INVITE));
		startedMinutesAgo(INVITE, 3);
		manager.refresh(activity);
		// An invite gets no reward; after 3 minutes it goes back to ready instead.
		assertEquals("but made ready again after 3 minutes", 1, manager.getStatus(INVITE));
		assertEquals(List.of(), rewards);

		manager.updateSlot(activity, SMS, 3, 6, 40);
		manager.share(activity, LINK, SMS, "Try it");
		startedMinutesAgo(SMS, 2);
		manager.share(activity, LINK, SMS, "Try it");
		manager.refresh(activity);
		// The second share inside a running one keeps the start from 2 minutes ago, so the share
		// completes on that earlier time.
		assertEquals("sharing again does not restart the clock", 3, manager.getStatus(SMS));

		manager.updateSlot(activity, EMAIL, 3, 6, 40);
		// With no active network, a mail share is not tracked and the slot stays ready.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		manager.share(activity, LINK, EMAIL, "Try it");
		assertEquals("mail sent offline is not tracked", 1, manager.getStatus(EMAIL));
		assertEquals(3, manager.getStatus((byte) 9));

		// With the static tracker cleared and the fifth argument false, updateSlot still leaves
		// slot 2 ready.
		ShareManager.tracker = null; // as at the first start
		ShareManager untracked = new ShareManager(activity, "Tapped Geo", "Try it", LINK, false, true);
		untracked.updateSlot(activity, (byte) 2, 3, 6, 40);
		assertEquals("tracking turned on later", 1, untracked.getStatus((byte) 2));
	}
}
