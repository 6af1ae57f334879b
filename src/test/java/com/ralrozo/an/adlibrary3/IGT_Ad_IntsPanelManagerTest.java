/*
 * Robolectric tests for the custom interstitial event that shows a panel set up by
 * ad_panelints_initV3 inside a layout. Each test builds the panel (or skips that step), calls
 * requestInterstitialAd and showInterstitial, and checks the listener's ordered event list. setUp
 * starts the interstitial handler before each test. The cases cover a panel that loads, opens as a
 * single child view and closes with back, a request made before the panel exists, and requests
 * that must fail.
 */
package com.ralrozo.an.adlibrary3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.ralrozo.an.adlibrary2.Ad_Handler;
import com.ralrozo.tappedgeo.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IGT_Ad_IntsPanelManagerTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final RelativeLayout layout = new RelativeLayout(activity);
	private final IGT_Ad_IntsPanelManager customEvent = new IGT_Ad_IntsPanelManager();
	private final List<String> events = new ArrayList<String>();
	private final CustomEventInterstitialListener listener = new CustomEventInterstitialListener() {
		public void onAdLoaded() {
			events.add("loaded");
		}

		public void onAdFailedToLoad(AdError adError) {
			events.add("failed");
		}

		public void onAdOpened() {
			events.add("opened");
		}

		public void onAdClicked() {
			events.add("clicked");
		}

		public void onAdClosed() {
			events.add("closed");
		}
	};

	@Before
	public void setUp() {
		Ad_Handler.ad_ints_init(activity, "ca-app-pub-test/interstitial", null); // no ad settings server here
	}

	@Test
	public void aReadyPanelIsLoadedShownAndClosedWithBack() {
		// The last argument is the wait, in seconds, after a failure; the third test relies on 30.
		Ad_Handler.ad_panelints_initV3(activity, R.drawable.icon, layout, "tapped geo", 30);
		// "2" is the server parameter, and it is the one this panel is expected to load for; the
		// mediation request and extras are not needed here.
		customEvent.requestInterstitialAd(activity, listener, "2", null, null);
		customEvent.showInterstitial();
		assertEquals(List.of("loaded", "opened"), events);
		assertEquals(1, layout.getChildCount());
		// True means the open panel consumed back and removed its view from the layout.
		assertTrue(Ad_Handler.ad_all_onBackPressed());
		assertEquals(0, layout.getChildCount());
		assertEquals(List.of("loaded", "opened", "closed"), events);
		// With nothing showing, back is no longer consumed and is left to the activity.
		assertFalse(Ad_Handler.ad_all_onBackPressed());
	}

	@Test
	public void aRequestBeforeThePanelExistsFails() {
		customEvent.requestInterstitialAd(activity, listener, "2", null, null);
		assertEquals(List.of("failed"), events);
	}

	@Test
	public void otherPlacesMissingParametersOfflineAndRecentFailuresFail() {
		Ad_Handler.ad_panelints_initV3(activity, R.drawable.icon, layout, "tapped geo", 30);
		// The test expects both requests to fail, and its label ties them to the 30 s window after
		// a failure.
		customEvent.requestInterstitialAd(activity, listener, "7", null, null);
		customEvent.requestInterstitialAd(activity, listener, "1", null, null);
		assertEquals("within 30 s of a failure", List.of("failed", "failed"), events);

		// Setting the wait to 0 means earlier failures no longer block, so the null parameter and
		// the offline case each fail on their own.
		Ad_Handler.ad_panelints_initV3(activity, R.drawable.icon, layout, "tapped geo", 0);
		customEvent.requestInterstitialAd(activity, listener, null, null, null);
		// With no active network info, the device appears offline to ConnectivityManager.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		customEvent.requestInterstitialAd(activity, listener, "1", null, null);
		assertEquals(List.of("failed", "failed", "failed", "failed"), events);
	}
}
