/*
 * Pausing the activity schedules the jobs. run finds a pending job by the tag in its extras, sets
 * up AndroidNotification as a service, calls onStartJob and waits for the job to finish, returning
 * every posted notification. The first test checks that a life notice and then a reminder are
 * posted while the game is paused. On resume the notices go, only the life job stays pending, and
 * running that job then posts nothing. The second test checks the periodic fourteen-day job's
 * interval and flex.
 */
package com.ralrozo.tappedgeo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The daily notification jobs: scheduled through the JobDispatcher stand-in when the game is left,
 * run by the platform's JobScheduler later, and posted by AndroidNotification.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class AndroidNotificationTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/** Runs the pending job of that tag as the JobScheduler would; returns what is posted after it. */
	private List<Notification> run(String tag) throws Exception {
		for (JobInfo job : scheduler.getAllPendingJobs()) {
			if (tag.equals(job.getExtras().getString("tag"))) {
				AndroidNotification service = Robolectric.setupService(AndroidNotification.class);
				// The job's id and extras are passed, so the service sees the tag it was scheduled
				// with; the other arguments are left empty.
				service.onStartJob(new JobParameters(null, "", job.getId(), job.getExtras(), null, null, 0,
						false, false, false, null, null, null));
				// Up to 200 rounds of 50 ms, about ten seconds. Each round also idles the main
				// looper so that work the job posts there runs.
				for (int i = 0; i < 200 && !shadowOf(service).getIsJobFinished(); i++) {
					Thread.sleep(50);
					shadowOf(Looper.getMainLooper()).idle();
				}
				assertTrue(shadowOf(service).getIsJobFinished());
				// Returns every notification now showing, not just this job's, so the callers'
				// counts include earlier notices.
				return shadowOf(notifications).getAllNotifications();
			}
		}
		throw new AssertionError(tag + " is not pending");
	}

	@Test
	public void leavingTheGameSchedulesTheJobsWhichPostTheirNoticeOnlyWhileTheGameIsAway() throws Exception {
		Instrumentation lifecycle = new Instrumentation();
		Play p = PlayTaps.startReturning();
		// Using a life leaves the lives short, so pausing also schedules the refill notice.
		LifeManager.consumeLife();
		lifecycle.callActivityOnPause(p.activity);

		List<Notification> posted = run("life_notification");
		assertEquals(1, posted.size());
		assertEquals("Tapped Geo : Lives refilled", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("tappedGeo_Channel_01", posted.get(0).getChannelId());
		posted = run("game_notification_3");
		assertEquals("a reminder takes the notice's place", 1, posted.size());
		assertEquals("Tapped Geo", posted.get(0).extras.getString(Notification.EXTRA_TITLE));

		lifecycle.callActivityOnResume(p.activity);
		assertEquals("back in the game the notices go", 0, shadowOf(notifications).getAllNotifications().size());
		// The one pending job left is life_notification, which run below still finds instead of
		// throwing.
		assertEquals("and so do the reminders, not the life notice", 1, scheduler.getAllPendingJobs().size());
		assertEquals(0, run("life_notification").size());
	}

	@Test
	public void theFourteenDayReminderRecursWithItsWindowRatherThanAtOnce() throws Exception {
		Play p = PlayTaps.startReturning();
		new Instrumentation().callActivityOnPause(p.activity);
		// Jobs are keyed by the tag's hashCode, so the id is recomputed from the tag.
		JobInfo job = scheduler.getPendingJob("game_notification_14".hashCode());
		assertTrue(job.isPeriodic());
		// 1209610000 ms is fourteen days (1209600000 ms) plus ten seconds. A flex at the 5 %
		// minimum is 60480500 ms, so the first run comes after 1149129500 ms, past the 1123200000
		// ms of thirteen days.
		assertEquals(1209610000L, job.getIntervalMillis());
		// A periodic job first runs within its flex before the interval's end (JobScheduler widens a
		// flex to 5 % of the interval at least).
		assertTrue("flex " + job.getFlexMillis(), job.getIntervalMillis() - job.getFlexMillis() > 13 * 86400000L);
	}
}
