package com.ralrozo.tappedgeo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.ralrozo.an.adlibrary2.Ad_Handler;
import com.ralrozo.an.animation.IntroScreen;
import com.ralrozo.an.share.ShareManager;
import com.ralrozo.facebook.FacebookManager;
import com.ralrozo.gllibrary.music.MusicService;
import com.ralrozo.gllibrary.music.MusicServiceConnection;
import com.talrolin.slib.BillingManager;
import com.talrolin.slib.IGT_Preference;

import java.util.List;

/**
 * The launcher activity and the program's start. onCreate builds the preference stores, the
 * message handler, the GL view with its renderer (which then loads the game step by step on the GL
 * thread), the intro video view over it, and the outside services: Facebook, billing, sharing and
 * notification jobs. The ads are set up once the renderer asks for it (message 5).
 * <p>
 * Static members hold what the rest of the game reads from anywhere; field initialisers touch no
 * Context, since GameRenderer builds one instance of this class as a plain object.
 */
public class IGT_GameActivity extends Activity implements BillingManager.BillingUpdatesListener {

	public static IGT_Preference preferences;
	public static IGT_Preference globalPreferences;
	/** Screen size in pixels, known before the GL surface is created. */
	public static int measuredWidth, measuredHeight;
	/** Runs on the main thread what the GL thread and the game screens ask for (codes 5 to 12). */
	public static Handler messageHandler;
	public static FirebaseJobDispatcher jobDispatcher;
	public static ShareManager shareManager;
	public static boolean billingReady;
	public static MainMenuScreen mainMenuScreen;
	/** The intro: state 2 while the video plays, 1 once it is over or was seen before. */
	public static IntroScreen introScreen;
	public static boolean startupDone;
	/** True between onResume and onPause; notifications are not posted meanwhile. */
	public static boolean resumed;
	/** The first map frame rate of a session is logged once. */
	public static boolean fpsCheckDue;
	/** Version code the server names as the latest, -1 when unknown. */
	public static int latestVersionCode = -1;

	/**
	 * The licence key of the app is not in the sources. Without it Security.verifyPurchase
	 * refuses every purchase, so nothing is ever granted by billing.
	 */
	private static final String BILLING_PUBLIC_KEY = "";
	/** The update banner is offered at most once a day. */
	private static final long UPDATE_ALERT_INTERVAL = 24L * 60 * 60 * 1000;
	/** Unlimited lives that come with the combo pack. */
	private static final long COMBO_UNLIMITED_LIFE_TIME = 30L * 24 * 60 * 60 * 1000;

	public BillingManager billingManager;
	public GameRenderer renderer;
	public GameSurfaceView glView;
	private RelativeLayout rootLayout;
	private FacebookManager facebookManager;
	private final GameServices gameServices = new GameServices();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getInstance(this);

		preferences = new IGT_Preference(this);
		globalPreferences = new IGT_Preference(this, "global_pref");

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		measuredWidth = metrics.widthPixels;
		measuredHeight = metrics.heightPixels;

		messageHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				handleGameMessage(msg.what);
			}
		};
		jobDispatcher = new FirebaseJobDispatcher(this);
		fpsCheckDue = true;

		// The GL view fills the root; the intro's video container lies over it.
		rootLayout = new RelativeLayout(this);
		glView = new GameSurfaceView(this, this);
		rootLayout.addView(glView, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		introScreen = new IntroScreen();
		introScreen.createViews(this);
		introScreen.attachListeners();
		rootLayout.addView(introScreen.getContainer());
		// The intro plays on the first launch only (message 6); otherwise it counts as over.
		if (preferences.getBoolean("VideoPlayed", false, false)) {
			introScreen.state = 1;
		}
		setContentView(rootLayout);

		shareManager = new ShareManager(this, getString(R.string.app_name),
				"Tackle alien fruit puzzles and help Tom reach his home! Get it FREE by tapping below link...",
				"https://games.example/fb/games/comm/tappedgeo/feedstory/share.php", true, false);
		// The share slots of the invite panel: message, WhatsApp and e-mail each give one life,
		// five in all, and open again a day after a share.
		shareManager.updateSlot(this, (byte) 0, 1, 5, 1440);
		shareManager.updateSlot(this, (byte) 2, 1, 5, 1440);
		shareManager.updateSlot(this, (byte) 4, 1, 5, 1440);

		facebookManager = new FacebookManager();
		facebookManager.initialize(this, getString(R.string.app_name), getPackageName(), rootLayout,
				R.drawable.default_fb);

		billingManager = new BillingManager(this, this, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		glView.onResume();
		MusicService.resume();
		GameRenderer.requestMusicUpdate();
		AndroidNotification.clearNotifications(this);
		new ServerTimeTask().execute();
		// The version check has no address in the sources; a setting can give one.
		String versionUrl = System.getProperty("igt.version.url");
		if (versionUrl != null) {
			new RemoteIntTask().execute(versionUrl);
		}
		if (billingManager != null) {
			billingManager.resumeBilling();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		glView.onPause();
		MusicService.suspend();
		if (MusicServiceConnection.getService() != null) {
			MusicServiceConnection.getService().fadeOut(1);
		}
		if (startupDone && MainMenuScreen.isNotificationOn()) {
			AndroidNotification.scheduleGameNotifications();
			LifeManager.scheduleRegenNotice();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		facebookManager.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		if (Ad_Handler.ad_all_onBackPressed()) {
			return;
		}
		if (introScreen.state == 2) {
			introScreen.pauseForSkipPrompt(this);
			return;
		}
		super.onBackPressed();
	}

	/**
	 * 5: the renderer is initialising, set up the ads; 6: loading reached the social step, start
	 * the first-launch intro; 7: name dialog; 8: the intro starts its video; 9: level locked;
	 * 10/11: the store page did not open; 12: no internet.
	 */
	private void handleGameMessage(int what) {
		switch (what) {
			case 5:
				initAds();
				break;
			case 6:
				if (!preferences.getBoolean("VideoPlayed", false, false)) {
					introScreen.reset();
					introScreen.startVideo();
				}
				break;
			case 7:
				showNameDialog();
				break;
			case 8:
				introScreen.startVideo();
				break;
			case 9:
				Toast.makeText(this, "Level locked", Toast.LENGTH_SHORT).show();
				break;
			case 10:
				Toast.makeText(this, "Could not open the Play Store", Toast.LENGTH_SHORT).show();
				break;
			case 11:
				Toast.makeText(this, "Play Store not installed", Toast.LENGTH_SHORT).show();
				break;
			case 12:
				Toast.makeText(this, "No Internet Connection...", Toast.LENGTH_SHORT).show();
				break;
		}
	}

	/**
	 * The ad unit and the ad-setting addresses are not in the sources: the units stay the
	 * placeholder the reward manager holds, and the addresses come from settings (unset, the ad
	 * helpers keep their stored intervals). A purchase turns the interstitials off.
	 */
	private void initAds() {
		String adUnit = "ca-app-pub-0000000000000000/0000000000";
		Ad_Handler.ad_all_InitialInAppStatus(billingManager.getisAnyPurchaseMade());
		Ad_Handler.ad_ints_init(this, adUnit, System.getProperty("igt.adinfo.url"));
		Ad_Handler.ad_RewardVideo_init(this, adUnit, 5, System.getProperty("igt.videoinfo.url"));
		Ad_Handler.ad_panelints_initV3(this, R.drawable.icon, rootLayout, getString(R.string.app_name), 60);
	}

	private void showNameDialog() {
		new InputDialog(this, R.style.EditTextTintTheme)
				.setColor(R.color.indigo)
				.setTitle("Enter your name")
				.setConfirmButton(R.string.txt_Yes, new InputDialog.InputCallback() {
					@Override
					public void onInput(String input) {
						String name = input.trim();
						if (name.length() > 0) {
							GameProgress.namePrefsEditor.putString("playerName", name);
							GameProgress.namePrefsEditor.commit();
						}
					}
				})
				.show();
	}

	public static boolean isPlayStoreInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.android.vending", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Shows the update banner when the server names a newer version than this one and the
	 * banner was not shown within the last day.
	 */
	public static void showUpdateAlertIfNeeded() {
		Context context = AppContext.getContext();
		int versionCode;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		long shownAt = preferences.getLong("updatealertshowntime", 0L, false);
		if (latestVersionCode > versionCode
				&& System.currentTimeMillis() - shownAt >= UPDATE_ALERT_INTERVAL
				&& !GameRenderer.showUpdateBanner) {
			if (Layers.pauseLayer != null) {
				Layers.pauseLayer.restart(true);
			}
			GameRenderer.updateAlertPending = true;
			GameRenderer.showUpdateBanner = true;
		}
	}

	/**
	 * The interstitial library decides whether its interval has passed.
	 */
	public static void showInterstitialIfDue() {
		Ad_Handler.ad_ints_displayAd();
	}

	// No analytics service is in the build: the events go to the log.
	public static void logShareEvent(String event) {
		Log.i("IGT_Analytics", "share " + event);
	}

	public static void logLevelEvent(int level, int mode, int rewardType) {
		Log.i("IGT_Analytics", "level " + level + " mode " + mode + " reward " + rewardType);
	}

	public static void logRateItEvent(int stars) {
		Log.i("IGT_Analytics", "rate " + stars);
	}

	public static void logFpsMapEvent(int fps) {
		fpsCheckDue = false;
		Log.i("IGT_Analytics", "map fps " + fps);
	}

	public static void logFpsGameEvent(int fps) {
		Log.i("IGT_Analytics", "game fps " + fps);
	}

	public GameServices getGameServices() {
		return gameServices;
	}

	public GameServices getInterstitialAds() {
		return gameServices;
	}

	/**
	 * Google Play Games (achievements and leaderboards). It is not in the build, so no player is
	 * ever signed in: its screens do not open and progress and scores stay with the game's own
	 * records.
	 */
	public class GameServices {
		public void showAchievements() {
			showGamesUnavailable();
		}

		public void showLeaderboards() {
			showGamesUnavailable();
		}

		public void reportProgress(String achievementId, boolean increment, int percent) {
			Log.i("IGT_Games", "achievement " + achievementId + " " + percent + "% not sent: signed out");
		}

		public void submitScore(String leaderboardId, long score) {
			Log.i("IGT_Games", "score " + score + " for " + leaderboardId + " not sent: signed out");
		}

		private void showGamesUnavailable() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(IGT_GameActivity.this, "Google Play Games is not available", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	// Billing

	@Override
	public void onBillingClientSetupFinished() {
		billingReady = true;
		billingManager.addSkuIDs("igt.500coins", true);
		billingManager.addSkuIDs("igt.1250coins", true);
		billingManager.addSkuIDs("igt.2000coins", true);
		billingManager.addSkuIDs("igt.30dayscombo", true);
		billingManager.setSkuDetails(BILLING_PUBLIC_KEY);
	}

	@Override
	public void PurchaseStarted(String sku) {
		Log.i("IGT_Billing", "purchase started " + sku);
	}

	@Override
	public void PurchaseStatusFailed(String message) {
		Log.i("IGT_Billing", "purchase failed: " + message);
	}

	@Override
	public void onPurchasesUpdated(List<Purchase> purchases) {
		Log.i("IGT_Billing", purchases.size() + " verified purchases");
	}

	/**
	 * Grants a consumed pack: coins, and for the combo also 50 of each spell and 30 days of
	 * unlimited lives, timed by the server clock like every unlimited period.
	 */
	@Override
	public void onConsumeFinished(String sku, int result) {
		if ("igt.500coins".equals(sku)) {
			MainMenuScreen.addReward(1, 500);
		} else if ("igt.1250coins".equals(sku)) {
			MainMenuScreen.addReward(1, 1250);
		} else if ("igt.2000coins".equals(sku)) {
			MainMenuScreen.addReward(1, 2000);
		} else if ("igt.30dayscombo".equals(sku)) {
			MainMenuScreen.addReward(1, 15000);
			MainMenuScreen.addReward(101, 50);
			MainMenuScreen.addReward(102, 50);
			MainMenuScreen.addReward(103, 50);
			LifeManager.saveLong("UnLtdLifeTime", AdControl.serverNow() + COMBO_UNLIMITED_LIFE_TIME);
			LifeManager.saveLong("UnLtdLifeTimeLoacal", System.currentTimeMillis() + COMBO_UNLIMITED_LIFE_TIME);
		}
	}
}
