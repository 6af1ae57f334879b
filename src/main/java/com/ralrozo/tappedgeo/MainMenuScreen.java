package com.ralrozo.tappedgeo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;

import com.ralrozo.an.adlibrary2.IGT_Ad_RewardVideoAdManager;
import com.ralrozo.an.animation.GateUnlockDialog;
import com.ralrozo.an.animation.Tween;
import com.ralrozo.an.bonus.BonusManager;
import com.ralrozo.an.bonus.EndpointMapScreen;
import com.ralrozo.an.bonus.GameScreen;
import com.ralrozo.an.bonus.LevelMap;
import com.ralrozo.an.bonus.LevelSlotManager;
import com.ralrozo.an.bonus.LuckyWheel;
import com.ralrozo.an.bonus.WheelScreen;
import com.ralrozo.an.effects.ResultScreen;
import com.ralrozo.an.effects.SpellPowers;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.an.menu.GameMenu;
import com.ralrozo.an.menu.Sprite;
import com.ralrozo.an.menu.SpriteListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * The main screen around the level map: the settings (sound, music, notifications, kept in
 * IGT_GameActivity.preferences), the screen state (1 once the map screen is up), the part of the
 * square backdrop that fills the screen, the map HUD (lives, coins, lucky wheel, invite), the
 * settings and pause menu (GameMenu), the loading screen that covers a switch between map and
 * level, and the buttons the dialogs place and draw themselves. GameRenderer.initGame makes the
 * one instance (IGT_GameActivity.mainMenuScreen) that load, update and handleTouch run; everything
 * else is static.
 */
public class MainMenuScreen implements SpriteListener {

	/** The atlas of the menu frames: buttons, coin, heart, wheel. */
	private static final int MENU_ATLAS = -100154333;
	/** Alert headers and banners. */
	private static final int ALERT_ATLAS = -96305483;
	/** Map and result frames: red boxes, leaderboard tabs. */
	private static final int MAP_ATLAS = 1833220346;
	private static final int FRIENDS_ATLAS = -1498971145;

	/** Milliseconds the loading screen takes to cover, and again to uncover, a switch. */
	private static final float LOADING_FADE_MS = 400f;
	/** Milliseconds the HUD takes to pop in. */
	private static final float HUD_POP_MS = 400f;
	/** Milliseconds the HUD offsets take to slide most of the way back. */
	private static final float HUD_SLIDE_MS = 150f;
	/** Milliseconds the hint tab takes to drop in. */
	private static final float TAB_DROP_MS = 300f;

	// Switch actions of openDialog.
	private static final int ACTION_MAP = 1;
	private static final int ACTION_LEVEL = 2;

	/** The wheel's spin packs as drawBuySpinPanel shows them: spins, and their price in coins. */
	private static final int[][] SPIN_PACKS = { { 5, 300 }, { 10, 500 }, { 50, 2000 } };

	/** 1 once the map screen is up; FriendsPanel saves and restores it around a Facebook sync. */
	private static int state;
	/** True while the loading screen covers a switch; the map waits for it to end. */
	public static boolean shown;
	/** Set when synced progress changed the levels; the map slots are reloaded on the next frame. */
	public static boolean levelsDirty;
	/** [0]: the loading screen covers a switch; [1]: it uncovers the result. 1 while running. */
	public static final int[] loadingFlags = new int[2];
	private static final Tween loadingTween = new Tween();
	private static int switchAction, switchState;
	private static boolean switchShowsLoading;

	/** Shared by every glowing Sprite (state 3), which advance it as they draw. */
	public static float glowPhase;
	private static final Random random = new Random();

	/** Lives just bought or won, still on their way to the HUD; it shows the old count until then. */
	public static int pendingReward;

	/**
	 * The part of the 1024x1024 backdrop (bg_loading6) that fills the screen at the device's aspect
	 * without stretching it: u0, v0, u1, v1.
	 */
	public static float regionU, regionV, regionW = 1f, regionH = 1f;

	/** The gate offer on the map. */
	public static GateUnlockDialog unlockDialog;
	/** The settings ring on the map and the pause ring in a level. */
	public static GameMenu levelHud;

	/**
	 * The HUD slides from (panelX, panelY) back to panelTarget; setting an offset pushes it out.
	 * hudAnimation pops the HUD in; restarting it pops it in again.
	 */
	public static float panelX, panelY, panelTarget;
	public static final Tween hudAnimation = new Tween();
	/** Inset of the HUD from the top corners. */
	private static int hudMargin;
	/** The HUD bar, its coin counter and the box behind the wheel's spin count. */
	public static Sprite panelSprite, coinCounter, spinCounter;
	/** Where the power bar places the genie, hammer and knife icons. */
	public static final PointF[] powerIconPositions = new PointF[3];

	// Buttons. The dialogs that show them place and draw them every frame.
	/** "+" beside the lives [0], the coins [1] and the wheel's spins [2]. */
	public static Sprite[] tapPlusButtons;
	/** Lucky wheel and invite buttons of the map HUD. */
	public static Sprite firstHudButton, secondHudButton;
	/** Close buttons: 0 achievements, 1 about, 2 mode ladder, 3 wheel, 5 level preview. */
	public static Sprite[] closeButtons;
	/** Small close buttons: 3 power panel, 4 spin panel, 6 reward panel. */
	public static Sprite[] closeButtons2;
	/** Spin packs on the wheel's buy panel and power packs on the power panel. */
	public static Sprite[] buyButtons;
	/** "+" beside each power's count on the power bar. */
	public static Sprite[] powerButtons;
	/** The leaderboard's tabs while logged in and logged out. */
	public static Sprite[] loggedInTabs, loggedOutTabs;
	public static Sprite buyYesButton, buyNoButton, greenEmptyButton, redEmptyButton;
	public static Sprite collectButton, watchVideoButton, playMapButton;
	public static Sprite homeButton, goToMapButton, retryButton;
	public static Sprite redBoxClosedButton, redBoxOpenButton1, redBoxOpenButton2, redBoxOpenButton3;

	static {
		for (int i = 0; i < powerIconPositions.length; i++) {
			// Over the power bar's bases, which sit at x = 120, 200 and 280.
			powerIconPositions[i] = new PointF(120 + i * 80, 432);
		}
	}

	/**
	 * The screen's state is static; load makes its buttons and menu once the GL surface is up.
	 */
	public MainMenuScreen(Context context) {
	}

	/****************************** Settings ******************************/

	public static boolean isSoundOn() {
		return IGT_GameActivity.preferences.getBoolean("soundOn", true, false);
	}

	public static boolean isMusicOn() {
		return IGT_GameActivity.preferences.getBoolean("musicOn", true, false);
	}

	public static boolean isNotificationOn() {
		return IGT_GameActivity.preferences.getBoolean("notificationOn", true, false);
	}

	public static void setSound(boolean on) {
		IGT_GameActivity.preferences.setBoolean("soundOn", on, true);
	}

	public static void setMusic(boolean on) {
		IGT_GameActivity.preferences.setBoolean("musicOn", on, true);
	}

	/**
	 * Switching off also drops the notifications already scheduled; switching on lets the next
	 * pause schedule them again.
	 */
	public static void setNotification(boolean on) {
		IGT_GameActivity.preferences.setBoolean("notificationOn", on, true);
		if (!on) {
			AndroidNotification.cancelNotifications(AppContext.getContext());
		}
	}

	/****************************** State ******************************/

	public static int getState() {
		return state;
	}

	public static void setState(int s) {
		state = s;
	}

	/**
	 * The backdrop is square and the screen is not, so only the middle strip that matches the
	 * screen's aspect is shown: a 1080x1920 screen shows u 0.22..0.78 of the full height.
	 */
	public static void updateScreenBounds() {
		float aspect = (float) IGT_GameActivity.measuredWidth / IGT_GameActivity.measuredHeight;
		if (aspect <= 1f) {
			regionU = (1f - aspect) / 2f;
			regionW = (1f + aspect) / 2f;
			regionV = 0f;
			regionH = 1f;
		} else {
			regionU = 0f;
			regionW = 1f;
			regionV = (1f - 1f / aspect) / 2f;
			regionH = (1f + 1f / aspect) / 2f;
		}
	}

	/**
	 * Sets the HUD's inset from the top corners of the screen and pops the HUD in. Runs when loading
	 * ends.
	 */
	public static void updateScreenCorners(int margin) {
		hudMargin = margin;
		hudAnimation.restart(true);
	}

	/****************************** Loading ******************************/

	/** The invite panel's textures. */
	public static void loadShareTextures() {
		SpriteRenderer2.loadResourceTexture(R.drawable.share_getlife, 64, 64);
		SpriteRenderer2.loadResourceTexture(R.drawable.share_fb, 64, 64);
		SpriteRenderer2.loadResourceTexture(R.drawable.share_whatsup, 64, 64);
		SpriteRenderer2.loadResourceTexture(R.drawable.share_msg, 64, 64);
		SpriteRenderer2.loadResourceTexture(R.drawable.share_mail, 64, 64);
		SpriteRenderer2.loadResourceTexture(R.drawable.share_other, 64, 64);
	}

	/** The game's atlases, the screen tints, the banners' picture and the lucky wheel. */
	public static void loadMenuTextures() {
		for (int id : new int[] {MENU_ATLAS, MAP_ATLAS, FRIENDS_ATLAS, 17827667, 68770819}) {
			SpriteRenderer2.loadAtlas(id, "Atlas/atlas" + id + ".png", "Atlas/atlas" + id + "Json.json");
		}
		SpriteRenderer2.loadAtlas(ALERT_ATLAS, "Atlas/alerts1.png", "Atlas/alerts1Json.json");
		SpriteRenderer2.loadAtlas(-95381962, "Atlas/alerts2.png", "Atlas/alerts2Json.json");
		SpriteRenderer2.loadAtlas(-1770283475, "Atlas/game.png", "Atlas/gameJson.json");
		SpriteRenderer2.loadResourceTexture(R.drawable.tint, 320, 480);
		SpriteRenderer2.loadResourceTexture(R.drawable.tint_black, 320, 480);
		SpriteRenderer2.loadResourceTexture(R.drawable.cr, 320, 480);
		SpriteRenderer2.loadResourceTexture(R.drawable.holding_boy, 100, 100);
		LuckyWheel.loadTextures();
	}

	/** Makes the buttons and the settings menu. Runs at startup step 11, on the GL thread. */
	public void load(Context ctx) {
		tapPlusButtons = menuButtons("plus_tick.png", FRIENDS_ATLAS, 3);
		firstHudButton = menuButton("btn_luckywheel.png", MENU_ATLAS, 0);
		secondHudButton = resourceButton(R.drawable.share_getlife, 0);
		closeButtons = menuButtons("btn_close.png", MENU_ATLAS, 6);
		closeButtons2 = menuButtons("btn_close_2.png", MENU_ATLAS, 7);
		buyButtons = new Sprite[3];
		for (int i = 0; i < buyButtons.length; i++) {
			buyButtons[i] = resourceButton(R.drawable.btn_inapp_buy, i);
		}
		powerButtons = menuButtons("plus_tick.png", FRIENDS_ATLAS, 3);
		loggedInTabs = new Sprite[] { menuButton("btn_fbtab1.png", MAP_ATLAS, 0),
				menuButton("btn_fbtab2.png", MAP_ATLAS, 1), menuButton("btn_fbtab3.png", MAP_ATLAS, 2) };
		loggedOutTabs = new Sprite[] { menuButton("btn_world_tab.png", MAP_ATLAS, 0),
				menuButton("btn_region_tab.png", MAP_ATLAS, 1) };
		buyYesButton = resourceButton(R.drawable.btn_buy_yes, 0);
		buyNoButton = resourceButton(R.drawable.btn_buy_no, 0);
		greenEmptyButton = resourceButton(R.drawable.btn_green2, 0);
		redEmptyButton = resourceButton(R.drawable.btn_buy_no, 1);
		collectButton = resourceButton(R.drawable.btn_green2, 1);
		watchVideoButton = resourceButton(R.drawable.btn_green2, 2);
		playMapButton = resourceButton(R.drawable.btn_green2, 3);
		homeButton = menuButton("home.png", MENU_ATLAS, 0);
		goToMapButton = menuButton("home.png", MENU_ATLAS, 1);
		retryButton = menuButton("retry.png", MENU_ATLAS, 0);
		redBoxClosedButton = menuButton("red_box_closed.png", MAP_ATLAS, 0);
		redBoxOpenButton1 = menuButton("red_box_open.png", MAP_ATLAS, 0);
		redBoxOpenButton2 = menuButton("red_box_open.png", MAP_ATLAS, 1);
		redBoxOpenButton3 = menuButton("red_box_open.png", MAP_ATLAS, 2);
		panelSprite = menuButton("bar_tap.png", MENU_ATLAS, 0);
		coinCounter = menuButton("coin.png", MENU_ATLAS, 0);
		spinCounter = menuButton("bar_tap.png", MENU_ATLAS, 1);

		levelHud = new GameMenu();
		levelHud.init(ctx);
	}

	/** An atlas frame button; the id is the frame name's hash, as for the other atlas Sprites. */
	private Sprite menuButton(String frame, int atlas, int layer) {
		Sprite sprite = new Sprite(atlas, frame.hashCode(), frame, layer);
		sprite.setVisible(true);
		sprite.setListener(this);
		return sprite;
	}

	private Sprite[] menuButtons(String frame, int atlas, int count) {
		Sprite[] sprites = new Sprite[count];
		for (int i = 0; i < count; i++) {
			sprites[i] = menuButton(frame, atlas, i);
		}
		return sprites;
	}

	private Sprite resourceButton(int drawable, int layer) {
		Sprite sprite = new Sprite(drawable, layer);
		sprite.setVisible(true);
		sprite.setListener(this);
		return sprite;
	}

	/**
	 * Opens an asset; null when it cannot be opened, after printing the trace.
	 */
	public static InputStream openAsset(String path) {
		InputStream stream = null;
		try {
			stream = AppContext.getContext().getAssets().open(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return stream;
	}

	/****************************** Frame ******************************/

	/**
	 * One frame of the map screen (GAME_STATE_RUNNING): the HUD and the gate offer while the map is
	 * up, the daily free spin, then the settings menu over them.
	 */
	public void update() {
		// The level map, and the endless ladder over it when a dock opened it.
		AppContext.getRenderer().gestureHandler.draw();
		GameRenderer.endpointMapScreen.draw();
		if (levelsDirty) {
			levelsDirty = false;
			LevelSlotManager.setRefreshPending(true);
		}
		if (state == 1) {
			drawHud();
			unlockDialog.draw();
		}
		// The level panel of a level picked on the map, until it has slid out again.
		if (GameScreen.isLevelWon) {
			GameScreen.drawProgressBars();
		}
		if (LuckyWheel.freeSpinAlertVisible) {
			LuckyWheel.drawFreeSpinAlert(new float[] { firstHudButton.width, firstHudButton.height });
		}
		if (LuckyWheel.particlesActive) {
			LuckyWheel.drawGiftAnimation();
		}
		levelHud.update();
	}

	private static void drawHud() {
		float step = Math.min(1f, GameRenderer.getElapsedTime() / HUD_SLIDE_MS);
		panelX += (panelTarget - panelX) * step;
		panelY += (panelTarget - panelY) * step;
		float pop = hudAnimation.ease(HUD_POP_MS, 1, 0f, 1f, 1, Tween.TYPE_BACK_OUT);
		float x = panelX;
		float y = panelY + hudMargin;
		// The coin counter swells when coins land or are collected (Layers.buttonLayer).
		float bump = 1f;
		if (Layers.buttonLayer.isLooping()) {
			bump = Layers.buttonLayer.ease(300f, 1, 1.4f, 1f, 1, Tween.TYPE_QUAD_OUT);
			if (Layers.buttonLayer.isDone()) {
				Layers.buttonLayer.resetProgress();
			}
		}

		panelSprite.placeAt(160 + x, 22 + y, 320 * pop, 44 * pop, 0.5f, 0.5f);
		panelSprite.update();

		// Lives: the count leaves out pendingReward until its hearts have landed.
		SpriteRenderer2.drawAtlasFrame(MENU_ATLAS, "heart_2.png", false, 30 + x + hudMargin, 22 + y, 26 * pop, 26 * pop, 0.5f, 0.5f);
		String lives = LifeManager.isUnlimited(System.currentTimeMillis()) ? "--"
				: "" + (LifeManager.getLives() - pendingReward);
		FontStyles.merkinNumberStyle.drawTextBlock(5, lives, 60 + x, 22 + y, 40, 24, 0.45f * pop, 0f, Color.WHITE, 255f, 0);
		tapPlusButtons[0].placeAt(92 + x, 22 + y, 18 * pop, 18 * pop, 0.5f, 0.5f);
		tapPlusButtons[0].update();

		// Coins, where the board's coins and the rewards fly to.
		coinCounter.placeAt(135 + x, 22 + y, 26 * pop * bump, 26 * pop * bump, 0.5f, 0.5f);
		coinCounter.update();
		FontStyles.merkinNumberStyle.drawTextBlock(10, "" + CoinManager.getCoins(), 180 + x, 22 + y, 70, 24, 0.45f * pop, 0f, Color.WHITE, 255f, 0);
		tapPlusButtons[1].placeAt(222 + x, 22 + y, 18 * pop, 18 * pop, 0.5f, 0.5f);
		tapPlusButtons[1].update();

		secondHudButton.placeAt(255 + x, 24 + y, 30 * pop, 30 * pop, 0.5f, 0.5f);
		secondHudButton.update();
		// The daily gift flies to the wheel button and the free spin alert rings it.
		firstHudButton.placeAt(290 + x - hudMargin, 24 + y, 32 * pop, 32 * pop, 0.5f, 0.5f);
		firstHudButton.update();
	}

	/**
	 * Touches not taken by the overlays before it: the open banner's buttons, the free spin's
	 * collect button, the settings or pause menu, About's close button, and on the map the HUD
	 * buttons.
	 */
	public void handleTouch(float x, float y, int action) {
		if (GameRenderer.showUpdateBanner || GameRenderer.showLevelUpBanner) {
			buyYesButton.onTouch(x, y, action);
			buyNoButton.onTouch(x, y, action);
			return;
		}
		if (LuckyWheel.freeSpinAlertVisible && !LuckyWheel.particlesActive) {
			collectButton.onTouch(x, y, action);
			return;
		}
		levelHud.onTouch(x, y, action);
		// The level panel of the map: play, or close back to the map.
		if (GameScreen.isLevelWon && GameRenderer.getGameState() == GameRenderer.GAME_STATE_RUNNING) {
			playMapButton.onTouch(x, y, action);
			closeButtons[5].onTouch(x, y, action);
		}
		// The result screen's buttons: retry, and the map (home once the bonus is open).
		if (ResultScreen.active && ResultScreen.phase == 6
				&& GameRenderer.getGameState() == GameRenderer.GAME_STATE_LEVEL_RUNNING) {
			retryButton.onTouch(x, y, action);
			(LevelMap.bonusUnlocked || Board.levelResult != 1 ? homeButton : goToMapButton).onTouch(x, y, action);
		}
		// The result screen's gift: the red box opens its panel, where a watched video (see
		// GameRenderer.rewardForVideoAd) turns the offer into three boxes to pick one from.
		if (ResultScreen.active && ResultScreen.phase == 6 && !GameScreen.bonusCollected) {
			redBoxClosedButton.onTouch(x, y, action);
		} else if (ResultScreen.active && GameScreen.showClaimPanel && !GameScreen.claimMode) {
			redBoxOpenButton1.onTouch(x, y, action);
			redBoxOpenButton2.onTouch(x, y, action);
			redBoxOpenButton3.onTouch(x, y, action);
		} else if (ResultScreen.active && GameScreen.bonusCollected) {
			watchVideoButton.onTouch(x, y, action);
			closeButtons2[6].onTouch(x, y, action);
		}
		if (WheelScreen.getState() == 17) {
			closeButtons[1].onTouch(x, y, action);
		}
		// The wheel (or its spin packs over it) and the achievement list.
		if (WheelScreen.getState() == 15 && LuckyWheel.buyPanelVisible) {
			closeButtons2[4].onTouch(x, y, action);
			for (Sprite buy : buyButtons) {
				buy.onTouch(x, y, action);
			}
		} else if (WheelScreen.getState() == 15) {
			closeButtons[3].onTouch(x, y, action);
		} else if (WheelScreen.getState() == 16) {
			closeButtons[0].onTouch(x, y, action);
		}
		if (state == 1 && GameRenderer.getGameState() == GameRenderer.GAME_STATE_RUNNING
				&& !GameMenu.menuOpen && WheelScreen.getState() == 0 && !unlockDialog.canUnlock) {
			tapPlusButtons[0].onTouch(x, y, action);
			tapPlusButtons[1].onTouch(x, y, action);
			firstHudButton.onTouch(x, y, action);
			secondHudButton.onTouch(x, y, action);
		}
	}

	@Override
	public void onSpriteTapped(Sprite sprite) {
		if (isSoundOn()) {
			SoundPlayer.playSound(R.raw.button_sud);
		}
		if (sprite == tapPlusButtons[0]) {
			// More lives: the life offers and the reward video.
			AdControl.show(0);
		} else if (sprite == tapPlusButtons[1]) {
			// More coins: the coin offers.
			AdControl.show(1);
		} else if (sprite == firstHudButton) {
			LuckyWheel.resetWheel();
			WheelScreen.setState(15, 0);
			Layers.menuLayer.setOpen(true);
		} else if (sprite == secondHudButton) {
			InviteFriendsScreen.panelAnimator.restart(true);
			InviteFriendsScreen.inviteVisible = true;
		} else if (sprite == closeButtons[1]) {
			// About slides out; AboutPopup.draw ends its screen once it is gone.
			Layers.menuLayer.setOpen(false);
		} else if (sprite == collectButton) {
			LuckyWheel.startParticles();
		} else if (sprite == homeButton || sprite == goToMapButton) {
			// After a win the player walks on to the next open level once the map is back.
			GameScreen.pendingReset = Board.levelResult == 1;
			openDialog(true, false, 1, ACTION_MAP);
		} else if (sprite == retryButton) {
			openDialog(true, false, 1, ACTION_LEVEL);
		} else if (sprite == redBoxClosedButton) {
			// A new offer: its options' order and amounts are drawn before the panel shows them.
			BonusManager.shuffleWheelOptions();
			BonusManager.pickCoinAmount();
			BonusManager.pickHeartCount();
			BonusManager.pickWheelValue();
			GameScreen.setRewardVisible(true, false);
		} else if (sprite == watchVideoButton) {
			IGT_Ad_RewardVideoAdManager.ShowRewardVideo();
		} else if (sprite == closeButtons2[6]) {
			ResultScreen.slideTimer.reset();
			GameScreen.setRewardVisible(false, false);
		} else if (sprite == redBoxOpenButton1 || sprite == redBoxOpenButton2 || sprite == redBoxOpenButton3) {
			// The picked box pays its reward; the panel shows it until the next pulse is due.
			GameScreen.shuffleRewards(sprite.getLayer(), (int) sprite.posX, (int) sprite.posY);
			GameScreen.claimMode = true;
			BonusManager.resetTweens();
		} else if (sprite == playMapButton) {
			// The panel slides out and, as a bonus round, starts the level behind it.
			GameScreen.startLevel(false, true);
		} else if (sprite == closeButtons[5]) {
			GameScreen.startLevel(false, false);
		} else if (sprite == buyYesButton) {
			if (GameRenderer.showUpdateBanner) {
				openStorePage();
				Layers.pauseLayer.setOpen(false);
			} else {
				AppContext.getActivity().finish();
			}
		} else if (sprite == buyNoButton) {
			if (GameRenderer.showUpdateBanner) {
				Layers.pauseLayer.setOpen(false);
			} else {
				Layers.hudLayer.setOpen(false);
			}
		} else if (sprite == greenEmptyButton) {
			// Leave the level after all, home or retry as chosen in the pause menu.
			boolean home = Board.pendingLeftUnlock;
			closeLeaveOverlay();
			if (home) {
				openDialog(true, false, 1, ACTION_MAP);
			} else {
				openDialog(true, false, 1, ACTION_LEVEL);
			}
		} else if (sprite == redEmptyButton) {
			closeLeaveOverlay();
		} else if (sprite == closeButtons[3]) {
			// The wheel slides out; drawLuckyWheel ends its screen once it is gone.
			Layers.menuLayer.setOpen(false);
		} else if (sprite == closeButtons[0]) {
			// The achievement list slides out; AchievementManager.draw ends its screen.
			Layers.iconLayer.setOpen(false);
		} else if (sprite == closeButtons2[4]) {
			LuckyWheel.transition.restart(false);
		} else if (WheelScreen.getState() == 15 && LuckyWheel.buyPanelVisible) {
			buySpins(sprite);
		}
	}

	/** A spin pack of the wheel's buy panel, paid in coins; short of coins, the coin offers open. */
	private static void buySpins(Sprite sprite) {
		for (int i = 0; i < buyButtons.length; i++) {
			if (sprite == buyButtons[i] && CoinManager.getCoins() >= SPIN_PACKS[i][1]) {
				LuckyWheel.buySpin(SPIN_PACKS[i][1], SPIN_PACKS[i][0]);
			} else if (sprite == buyButtons[i]) {
				AdControl.show(1);
			}
		}
	}

	private static void closeLeaveOverlay() {
		Board.pendingLeftUnlock = false;
		Board.pendingRightUnlock = false;
		Layers.overlayLayer.setOpen(false);
	}

	private static void openStorePage() {
		IGT_GameActivity activity = AppContext.getActivity();
		String page = "market://details?id=" + activity.getPackageName();
		if (!IGT_GameActivity.isPlayStoreInstalled(activity)) {
			page = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
		}
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(page)));
	}

	/****************************** Flow ******************************/

	/** Starts the selected level (GateRenderer.getSelectedLevelId()) from the map. */
	public static void startLevel() {
		AppContext.getRenderer().showLevel(false, false);
	}

	/**
	 * Switches between level and map behind the loading screen (drawn only withLoading): it covers
	 * the screen, at once when instant, then on the GL thread action 1 goes back to the map or
	 * action 2 starts the selected level again, the screen state becomes menuState, and the loading
	 * screen uncovers the result.
	 */
	public static void openDialog(boolean withLoading, boolean instant, int menuState, int action) {
		switchAction = action;
		switchState = menuState;
		switchShowsLoading = withLoading;
		shown = true;
		loadingTween.resetProgress();
		if (instant) {
			loadingTween.progress = 1f;
		}
		loadingFlags[0] = 1;
	}

	private static void finishSwitch() {
		if (switchAction == ACTION_MAP) {
			GameRenderer.setGameState(GameRenderer.GAME_STATE_RUNNING);
			EndpointMapScreen.mapActive = false;
			GameFlow.chainActive = false;
			LevelSlotManager.setRefreshPending(true);
			GameRenderer.requestMusicUpdate();
		} else if (switchAction == ACTION_LEVEL) {
			startLevel();
		}
		state = switchState;
	}

	/**
	 * The loading screen of a switch, on the GL thread: covering, it fades the backdrop in and then
	 * makes the switch; uncovering, it fades the backdrop out again.
	 */
	public static void drawLoadingScreen(boolean covering) {
		float alpha;
		if (covering) {
			alpha = loadingTween.ease(LOADING_FADE_MS, 1, 0f, 1f, 1, Tween.TYPE_LINEAR);
			if (loadingTween.isDone()) {
				loadingFlags[0] = 0;
				finishSwitch();
				loadingTween.resetProgress();
				loadingFlags[1] = 1;
			}
		} else {
			alpha = loadingTween.ease(LOADING_FADE_MS, 1, 1f, 0f, 1, Tween.TYPE_LINEAR);
			if (loadingTween.isDone()) {
				loadingFlags[1] = 0;
				shown = false;
			}
		}
		if (!switchShowsLoading) {
			return;
		}
		SpriteRenderer2.drawSprite(R.drawable.bg_loading6, 0f, 0f, 320f, 480f,
				regionU, regionV, regionW, regionH, alpha);
		FontStyles.blankCarterStyle.drawTextAligned(15, "Loading...", 160f, 240f, 320f, 60f, 0.5f, -4f,
				Color.WHITE, 255f * alpha, 0);
	}

	/**
	 * The tutorial's hint tab (GameFlow.messageLine1 and 2), dropping in from the top once
	 * GameFlow.chainActive is set.
	 */
	public static void drawChainTab() {
		float drop = Math.min(1f, (System.currentTimeMillis() - GameFlow.messageStart) / TAB_DROP_MS);
		float y = -30f + 120f * drop;
		SpriteRenderer2.drawAtlasFrame(ALERT_ATLAS, "alert_header.png", false, 160f, y, 280f, 60f, 0.5f, 0.5f);
		FontStyles.blankCarterStyle.drawTextAligned(GameFlow.messageLine1.hashCode(), GameFlow.messageLine1, 160f, y - 9f, 260f, 24f, 0.4f, -4f,
				Color.WHITE, 255f, 0);
		FontStyles.blankCarterStyle.drawTextAligned(GameFlow.messageLine2.hashCode(), GameFlow.messageLine2, 160f, y + 11f, 260f, 24f, 0.4f, -4f,
				Color.WHITE, 255f, 0);
	}

	/****************************** Rewards ******************************/

	/**
	 * Credits a reward: kind 1 coins, 2 lives, 3 spins, 101 genies, 102 hammers, 103 knives
	 * (spins and powers are SpellPowers counts).
	 */
	public static void addReward(int kind, int amount) {
		switch (kind) {
		case 1:
			CoinManager.addCoins(amount);
			break;
		case 2:
			LifeManager.addLives(amount);
			break;
		default:
			SpellPowers.addPower(kind, amount);
			break;
		}
	}

	/**
	 * A board coin was collected and flies to the coin counter, which credits it when it lands
	 * (CoinManager.updateCoins); this only bumps the counter.
	 */
	public static void addCoinEffect(int kind, int amount) {
		if (kind == 1 && amount > 0) {
			Layers.buttonLayer.restart(true);
		}
	}

	/** The flying rewards have landed: the HUD shows the full counts again. */
	public static void refreshHud() {
		pendingReward = 0;
	}

	/** 0 to n - 1, for the menu's own animations (the board keeps its own seeded random). */
	public static int randomInt(int n) {
		return random.nextInt(n);
	}
}
