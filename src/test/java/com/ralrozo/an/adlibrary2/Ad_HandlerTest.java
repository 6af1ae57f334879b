/*
 * Robolectric tests that drive the ad handler against a local HTTP server serving a one-line
 * settings string. Each test passes the served address to an init call, waits for the fetch with
 * awaitSettingsAndIdle, then runs the main looper so ad loads and shows take place. Listeners
 * record what happens in the shared events list, and the whole list is compared, so both order and
 * count matter. tearDown stops the server and turns ad-free status off again, because that status
 * is set through a static call and would otherwise carry into later tests.
 */
package com.ralrozo.an.adlibrary2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Ad_HandlerTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Count of one: the first request served opens it, and later requests leave it open.
	 */
	private final CountDownLatch settingsServed = new CountDownLatch(1);
	private final List<String> events = new ArrayList<String>();
	private HttpServer server;

	@After
	public void tearDown() {
		if (server != null) {
			server.stop(0);
		}
		Ad_Handler.ad_all_InitialInAppStatus(false);
	}

	/** Serves the ad settings line on this machine; returns its address. */
	private String serveSettings(String line) throws Exception {
		// Port 0 lets the system pick a free port, which is read back when the address is built;
		// on the loopback address the server is reachable only from this machine.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// The context is "/", so the "/ads.php" path in the returned address still reaches this
		// handler.
		server.createContext("/", exchange -> {
			byte[] body = line.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
			// Counted down only after the body is written and the exchange closed, so an open
			// latch means the whole line has been sent.
			settingsServed.countDown();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/ads.php";
	}

	/** Waits for the settings to be read and stored, then runs the main thread's queue (ad loads, shows). */
	private void awaitSettingsAndIdle() throws Exception {
		assertTrue(settingsServed.await(5, TimeUnit.SECONDS));
		// The latch proves only that the response went out, not that the handler has stored it;
		// the pause gives the fetch time to finish before queued work runs.
		Thread.sleep(200);
		idle();
	}

	private static void idle() {
		// Robolectric's main looper is paused, so posted ad loads and shows run only when it is
		// idled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aRewardedVideoPaysOnceThenWaitsTheServersInterval() throws Exception {
		IGT_Ad_RewardVideoAdManager.setVideoRewardListner(new IGT_Ad_RewardVideoAdManager.VideoRewardListener() {
			public void rewardForVideoAd(RewardItem rewardItem) {
				events.add("reward");
			}

			public void rewardedVideoAdClosed() {
				events.add("closed");
			}
		});
		// four fields: the fourth is the interval in minutes
		Ad_Handler.ad_RewardVideo_init(activity, "ca-app-pub-test/rewarded", 5, serveSettings("1 0 1 7"));
		awaitSettingsAndIdle();
		assertTrue(IGT_Ad_RewardVideoAdManager.isRewardVideoAvailable());
		assertTrue(IGT_Ad_RewardVideoAdManager.getRewardVideoAdStatus());

		IGT_Ad_RewardVideoAdManager.ShowRewardVideo();
		idle();
		assertEquals(List.of("reward", "closed"), events);
		assertFalse(IGT_Ad_RewardVideoAdManager.getRewardVideoAdStatus());
		// An interval of 7 minutes is 420 s, which reads as "7m 0s"; "6m 59s" allows for one
		// second passing before the check.
		assertTrue(IGT_Ad_RewardVideoAdManager.getRemainingTime(), IGT_Ad_RewardVideoAdManager.getRemainingTime().matches("6m 59s|7m 0s"));
		assertTrue("the next video is loaded", IGT_Ad_RewardVideoAdManager.isRewardVideoAvailable());
	}

	@Test
	public void anInterstitialShowsWhenDueAfterTheServersIntervalAndNeverWhenAdFree() throws Exception {
		Ad_Handler.ad_ints_setIgtAdListener(() -> events.add("shown"));
		// an interval under 2 minutes is raised to 2
		Ad_Handler.ad_ints_init(activity, "ca-app-pub-test/interstitial", serveSettings("1 1"));
		awaitSettingsAndIdle();
		IGT_Ad_IntsData ads = IGT_Ad_IntsData.getIntsDataObj();
		// No ad shows yet, because the first deadline has not been reached.
		Ad_Handler.ad_ints_displayAd();
		idle();
		assertEquals("not before the first interval", List.of(), events);

		long now = System.currentTimeMillis() / 1000L;
		// Setting the deadline one second in the past makes an ad due without waiting for the real
		// interval.
		ads.timeToShowNextAdInSecs = now - 1;
		Ad_Handler.ad_ints_displayAd();
		idle();
		assertEquals(List.of("shown"), events);
		// From "1 1", the interval is raised to 2 minutes, so the next deadline is now + 120 s; a
		// delta of 2 allows for the clock moving during the call.
		assertEquals(now + 2 * 60, ads.timeToShowNextAdInSecs, 2.0);

		ads.timeToShowNextAdInSecs = now - 1;
		// The deadline is still in the past, so only the ad-free status can stop this show.
		Ad_Handler.ad_all_InitialInAppStatus(true);
		Ad_Handler.ad_ints_displayAd();
		idle();
		assertEquals("ad-free", List.of("shown"), events);
		Ad_Handler.ad_all_InitialInAppStatus(false);
		// With ad-free off and the deadline still past, a second show proves another ad was loaded
		// after the first one closed.
		Ad_Handler.ad_ints_displayAd();
		idle();
		assertEquals("a new ad was loaded after the first closed", List.of("shown", "shown"), events);
	}

	@Test
	public void withoutAddressesNoSettingsAreFetched() throws Exception {
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		PrintStream stderr = System.err;
		// The null addresses are checked through stderr: a URL built from null would print a
		// MalformedURLException there.
		System.setErr(new PrintStream(errors, true));
		try {
			Ad_Handler.ad_ints_init(activity, "ca-app-pub-test/interstitial", null);
			Ad_Handler.ad_RewardVideo_init(activity, "ca-app-pub-test/rewarded", 5, null);
			// Gives any background fetch time to fail and print before stderr is restored.
			Thread.sleep(500);
		} finally {
			System.setErr(stderr);
		}
		assertFalse(errors.toString(), errors.toString().contains("MalformedURLException"));
	}
}
