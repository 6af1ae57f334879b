/*
 * Singleton controller that loads and shows one interstitial at a time, with a minimum gap between
 * showings. Requests arrive as Handler messages, with 1 meaning show-or-load and 2 meaning load,
 * so the work runs on the handler's thread. After an ad is dismissed it is cleared and another
 * load is queued, which keeps one ad preloaded. The gap in minutes comes from preferences written
 * by the helper's HTTP fetch and is floored at 2. The next allowed time is kept in epoch seconds
 * and moved forward after each show, and bShowIntsAd gates every load and show step.
 */
package com.ralrozo.an.adlibrary2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.ralrozo.an.panel.AdPanel;

public class IGT_Ad_IntsData extends IGT_Ad_IntsDataHelper {

	/**
	 * Static; holds the ready ad and is null before loading, after a failed load or show, and
	 * after dismissal.
	 */
	static InterstitialAd adMobMedInts;
	private String adMobInterstitialId;
	public static boolean bShowIntsAd = true; // indicates whether interstitial
	// ads will be shown or not
	public static long currentAppLaunchTime = System.currentTimeMillis() / 1000L;
	public static IGT_Ad_IntsData intsData = null;

	Context gameActivityContext;
	/**
	 * Epoch seconds before which no ad is shown; the constructor resets it, so the first ad waits
	 * a full interval after launch.
	 */
	public long timeToShowNextAdInSecs = System.currentTimeMillis() / 1000L;
	public long lastAdShownMS;

	Handler intsViewHandler;

	private String key_lastAdMS = "KEY_LASTADMS";

	AdPanel panelDataV3; // V3

	private IGT_Ad_IntsData(Context aGameActivityContext, String rewardId) {
		adMobInterstitialId = rewardId;
		gameActivityContext = aGameActivityContext;
		IGT_Ad_IntsData.currentAppLaunchTime = System.currentTimeMillis() / 1000L;
		// Must precede updateValuesFromPref, which reads through adMonthPref.
		initPreference(aGameActivityContext);
		
				System.out.println("thiint updating value from pref");
				updateValuesFromPref();
				// The fetch runs on another thread, so the next line normally uses the stored
				// interval, not the fetched one.
				getAdInfoFromHttp(aGameActivityContext);
		
		// Falls back to two minutes before now when no show time has been stored yet.
		lastAdShownMS = aGameActivityContext.getSharedPreferences(
				"LASTAD_PREF", 0).getLong(key_lastAdMS,
				System.currentTimeMillis() - 2 * 60 * 1000);

		// For example, with a 3-minute interval the first ad is allowed at now + 180 seconds.
		timeToShowNextAdInSecs = addWithCurrentTime(nTimeIntervalMinForNextAd * 60);

		setAdBgScreenStatus(false);

	}

	/**
	 * Replaces any earlier instance held in the static field.
	 */
	public static void createIntsDataObj(Context aGameActivityContext,
			String rewardId) {
		intsData = new IGT_Ad_IntsData(aGameActivityContext, rewardId);
	}

	public static IGT_Ad_IntsData getIntsDataObj() {
		return intsData;
	}
	private void updateValuesFromPref() {
		// A stored value below 2 is raised to 2; for example, 1 becomes 2.
		nTimeIntervalMinForNextAd=adMonthPref.getInt(key_mins, nDefTimeIntervalMinForNextAd);
		if(nTimeIntervalMinForNextAd<2)
			nTimeIntervalMinForNextAd=2;

		Log.d("Ads","Time Interval = "+nTimeIntervalMinForNextAd);
	}

	public void createPanelobjV3(Context ctx, int id, RelativeLayout ral,
			String keyWrd, int ierrortime) {
		panelDataV3 = new AdPanel(ctx, id, ral, keyWrd, ierrortime);
	}

	public AdPanel getPanelDataObjV3() {
		return panelDataV3;
	}

	public void loadAd() {


		AdRequest adRequest = new AdRequest.Builder().build();

		// Loading is asynchronous; adMobMedInts is set only in the success callback.
		InterstitialAd.load(
				gameActivityContext,
				adMobInterstitialId,
				adRequest,
				new InterstitialAdLoadCallback() {

					@Override
					public void onAdLoaded(InterstitialAd
												   mInterstitialAd) {
						adMobMedInts = mInterstitialAd;

						adMobMedInts.setFullScreenContentCallback(new FullScreenContentCallback() {
							/** Called when the ad failed to show full screen content. */
							public void onAdFailedToShowFullScreenContent(AdError adError) {
								// Set the ad reference to null so you don't show the ad a second time.
								adMobMedInts = null;
								Log.d("Ads", "The ad failed to show");
							}

							/** Called when the ad showed the full screen content. */
							public void onAdShowedFullScreenContent() {
								Log.d("Ads", "The ad Shown");
							}

							/** Called when full screen content is dismissed. */
							public void onAdDismissedFullScreenContent() {
								// Dismissal clears the shown ad and queues a new load through
								// message 2.
								adMobMedInts = null;
								Log.d("Ads", "The ad Dismissed");
								loadIntsByHandler();
							}

							/** Called when an impression is recorded for an ad. */
							@Override
							public void onAdImpression() {
								Log.d("Ads", "The ad Impression registered");
							}

						});

						Log.d("Ads", "onAdLoaded");

					}
					@Override
					public void onAdFailedToLoad(LoadAdError loadAdError) {
						// Handle the error
						Log.i("Ads", loadAdError.getMessage());
						adMobMedInts = null;
					}
				});
	}

	public void infoAdMobMedInts(Context baseContext) {

		try {
			if (bShowIntsAd) {
				// A Handler built without a Looper binds to the calling thread's looper and throws
				// if that thread has none; the catch below then turns interstitials off.
				intsViewHandler = new Handler() {

					@Override
					public void handleMessage(Message msg) {
						if (msg.what == 1) {
							showOrLoadAdMobMedInts();
						}
						if (msg.what == 2) {
							loadAdmobMedInts();
						}

					}

				};

				loadIntsByHandler();
			}
		} catch (Exception e) {
			// The flag is static, so any setup failure turns interstitials off for the rest of the
			// process.
			bShowIntsAd = false;
			e.printStackTrace();
		}

	}

	private void putLastAdShownTimeInPref() {
		SharedPreferences.Editor editor = gameActivityContext.getSharedPreferences(
				"LASTAD_PREF", 0).edit();
		editor.putLong(key_lastAdMS, System.currentTimeMillis());
		// commit writes synchronously; the next construction reads this value back into
		// lastAdShownMS.
		editor.commit();
	}

	public void loadIntsByHandler() {
		if (bShowIntsAd) {
			Message msg2 = new Message();
			msg2.what = 2;
			// Does nothing until infoAdMobMedInts has created the handler.
			if (intsViewHandler != null)
				intsViewHandler.sendMessage(msg2);
		}
	}

	public void loadAdmobMedInts() {
		if (bShowIntsAd) {
			Log.d("Ads","Load Ad From Handler");
			loadAd();
		}
	}

	public void showOrLoadIntsByHandler() {
		Message msg1 = new Message();
		msg1.what = 1;
		if (intsViewHandler != null)
			intsViewHandler.sendMessage(msg1);
	}

	/**
	 * When no ad is loaded, a load is queued instead, and this show request is not repeated once
	 * that load finishes.
	 */
	public void showOrLoadAdMobMedInts() {
		if (bShowIntsAd) {
			Log.d("Ads","Show Ad From Handler");
			if (adMobMedInts != null) {
				Log.d("Ads","adMobMedInts not null");
				// The clock was set back since launch
				if (currentAppLaunchTime > (System.currentTimeMillis() / 1000L)) {
					timeToShowNextAdInSecs = (System.currentTimeMillis() / 1000L)
							- ((nTimeIntervalMinForNextAd + 5) * 60);
					currentAppLaunchTime = (System.currentTimeMillis() / 1000L);

					Log.d("Ads","nextAD secs = "+ timeToShowNextAdInSecs);
				}

				Log.d("Ads","" + isTimeToShowAd());
				if (isTimeToShowAd()) {
					Log.d("Ads","onAdDisplay");

					// Requires the stored context to be an Activity.
					adMobMedInts.show((Activity) gameActivityContext);
					igtIntsAdListener.IntsAdDisplayed();
					// For example, an ad shown at 1000 seconds with a 3-minute interval allows the
					// next one at 1180.
					timeToShowNextAdInSecs = addWithCurrentTime(nTimeIntervalMinForNextAd * 60);
					Log.d("Ads","onAdDisplay = "+ timeToShowNextAdInSecs +" interval = "+ nTimeIntervalMinForNextAd);
					putLastAdShownTimeInPref();
				}
			} else {
				loadIntsByHandler();
			}
		}
	}

	public boolean hasInternetConn() {

		ConnectivityManager connectivityManager = (ConnectivityManager) gameActivityContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null
				&& activeNetworkInfo.isConnectedOrConnecting();
	}

	private long addWithCurrentTime(int sec) {
		long time = System.currentTimeMillis() / 1000L;
		time += sec;
		return time;
	}

	protected boolean isTimeToShowAd() {
		Log.d("Ads",timeToShowNextAdInSecs + " "+ (System.currentTimeMillis() / 1000L));
		// True once now reaches the stored time; for a stored 1180 and a current 1180, 1180 - 1180
		// = 0 ≤ 0.
		return ((timeToShowNextAdInSecs - (System.currentTimeMillis() / 1000L)) <= 0);
	}

}
