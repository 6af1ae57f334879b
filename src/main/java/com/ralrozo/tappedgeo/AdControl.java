package com.ralrozo.tappedgeo;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;

import com.ralrozo.an.adlibrary2.IGT_Ad_RewardVideoAdManager;
import com.ralrozo.an.animation.AlertLayouts;
import com.ralrozo.an.animation.AnimatedSprite;
import com.ralrozo.an.effects.SpellPowers;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.an.menu.Sprite;
import com.ralrozo.an.menu.SpriteListener;

/**
 * The "get more" overlay. It slides up from below the screen on GameRenderer.scroller (started
 * here or by StorePopup), stays open until closed and slides back down. Three offer rows and two
 * tabs fill it by offerMode: 0 trades coins for lives (offerTable) and offers a life for watching
 * a reward video, 1 sells coin packs and 3 the combo pack through billing. Without coins for a
 * life offer it turns to the coin packs.
 * <p>
 * It takes the touches of the spell purchase panel as well (SpellPowers draws it for
 * selectedItem), and keeps the server time ServerTimeTask fetches while the overlay is shown
 * (adFlag), by which unlimited lives are timed.
 */
public class AdControl {

	/** Fully shown, drawn by draw(). */
	public static boolean open;
	/** Sliding back down, driven by close(). */
	public static boolean closing;
	/** Whether the last server time fetch succeeded. */
	public static boolean serverTimeValid;
	/** Not 0 while the overlay wants the server time refreshed. */
	public static int adFlag;
	/** The spell whose purchase panel is open while SpellPowers is enabled; 100 is none. */
	public static int selectedItem = 100;
	/** 0 lives, 1 coin packs, 3 combo. */
	public static int offerMode;
	/** Seconds since the overlay was opened; the backdrop fades in by it. */
	public static float elapsed;
	/** The x the panel is centred on. */
	public static float scrollTarget = 160f;
	/** Life offers: [i][0] lives, [i][1] their price in coins. */
	public static final int[][] offerTable = { { 5, 200 }, { 20, 500 }, { 100, 1000 } };
	/** When each offer button starts to pop in: three rows, then the two tabs. */
	public static final long[] offerStartTimes = new long[5];
	public static Sprite[] offerButtons;
	/** Watch a video for a life; visible (else dulled, not touchable) while a video is ready. */
	public static Sprite rewardButton;
	private static Sprite closeButton;

	private static final String[] COIN_SKUS = { "igt.500coins", "igt.1250coins", "igt.2000coins" };
	private static final String[] COIN_PRICES = { "$0.99", "$1.99", "$2.99" };
	private static final int[] COIN_AMOUNTS = { 500, 1250, 2000 };
	private static final String COMBO_SKU = "igt.30dayscombo";
	/** Below the screen, and where the panel's top rests. */
	private static final int HIDDEN_Y = 620, OPEN_Y = 126;
	/** Panel coordinates of the rows, the buttons, the tabs and the reward button. */
	private static final float[] ROW_Y = { 95, 150, 205 };
	private static final float BUTTON_X = 205, TAB_Y = 255, REWARD_Y = 305;

	private static float panelTop = HIDDEN_Y;
	private static long serverTime, serverTimeAt;

	/**
	 * Builds the buttons; it runs once the layouts and fonts are loaded.
	 */
	public void init(Context context) {
		offerButtons = new Sprite[5];
		for (int i = 0; i < offerButtons.length; i++) {
			offerButtons[i] = new Sprite(i < 3 ? R.drawable.btn_inapp_buy : R.drawable.btn_green2, i);
			offerButtons[i].setVisible(true);
			offerButtons[i].setListener(new SpriteListener() {
				@Override
				public void onSpriteTapped(Sprite sprite) {
					playButtonSound();
					onOfferTapped(sprite.getLayer());
				}
			});
		}
		rewardButton = new Sprite(R.drawable.btn_green2, 0);
		rewardButton.setListener(new SpriteListener() {
			@Override
			public void onSpriteTapped(Sprite sprite) {
				playButtonSound();
				IGT_Ad_RewardVideoAdManager.ShowRewardVideo();
			}
		});
		closeButton = new Sprite(-100154333, 817908739, "btn_close_2.png", 0);
		closeButton.setVisible(true);
		closeButton.setListener(new SpriteListener() {
			@Override
			public void onSpriteTapped(Sprite sprite) {
				playButtonSound();
				startClosing();
			}
		});
	}

	/**
	 * Out of lives: opens the life offers and asks for a reward video.
	 */
	public static void loadAd() {
		IGT_Ad_RewardVideoAdManager.cacheRewardVideo();
		show(0);
	}

	/**
	 * True when the overlay is free and the player has no lives to play with.
	 */
	public static boolean isReady() {
		return !isBusy() && LifeManager.getLives() <= 0
				&& !LifeManager.isUnlimited(System.currentTimeMillis());
	}

	public static void show() {
		show(0);
	}

	public static void show(int mode) {
		if (isBusy()) {
			return;
		}
		offerMode = mode;
		resetOffers();
		GameRenderer.scroller.startScroll((int) scrollTarget, HIDDEN_Y, 0, OPEN_Y - HIDDEN_Y, 500);
	}

	/**
	 * Sets the overlay up for a new slide-in: timing, pop-in order, the reward video's state and
	 * the server time wanted.
	 */
	public static void resetOffers() {
		elapsed = 0f;
		adFlag = 1;
		panelTop = HIDDEN_Y;
		long now = System.currentTimeMillis();
		for (int i = 0; i < offerStartTimes.length; i++) {
			offerStartTimes[i] = now + 500 + i * 100;
		}
		for (int i = 0; i < offerButtons.length; i++) {
			offerButtons[i].release();
		}
		rewardButton.setVisible(IGT_Ad_RewardVideoAdManager.isRewardVideoAvailable()
				&& IGT_Ad_RewardVideoAdManager.getRewardVideoAdStatus());
	}

	public static boolean isTransitioning() {
		return !open && !closing && GameRenderer.scroller != null && !GameRenderer.scroller.isFinished();
	}

	public static boolean isBusy() {
		return open || closing || isTransitioning();
	}

	/** One slide-in step; the overlay is open when the scroll ends. */
	public static void updateTransition() {
		GameRenderer.scroller.computeScrollOffset();
		panelTop = GameRenderer.scroller.getCurrY();
		drawPanel();
		if (GameRenderer.scroller.isFinished()) {
			open = true;
		}
	}

	public static void draw() {
		elapsed += GameRenderer.getElapsedTime() / 1000f;
		drawPanel();
	}

	/** One slide-out step; the overlay is gone when the scroll ends. */
	public static void close() {
		GameRenderer.scroller.computeScrollOffset();
		panelTop = GameRenderer.scroller.getCurrY();
		drawPanel();
		if (GameRenderer.scroller.isFinished()) {
			closing = false;
			adFlag = 0;
		}
	}

	private static void startClosing() {
		open = false;
		closing = true;
		GameRenderer.scroller.forceFinished(true);
		GameRenderer.scroller.startScroll((int) scrollTarget, (int) panelTop, 0, HIDDEN_Y - (int) panelTop, 400);
	}

	public static void setServerTime(long time) {
		serverTime = time;
		serverTimeAt = System.currentTimeMillis();
	}

	/**
	 * The server's clock now when a valid time was fetched, else the device clock.
	 */
	public static long serverNow() {
		if (!serverTimeValid || serverTimeAt == 0) {
			return System.currentTimeMillis();
		}
		return serverTime + (System.currentTimeMillis() - serverTimeAt);
	}

	/**
	 * Touches go to the overlay once it is open, or else to the open spell panel.
	 */
	public void onTouch(float x, float y, int action) {
		if (!isBusy() && SpellPowers.enabled) {
			onSpellPanelTouch(x, y, action);
			return;
		}
		if (!open) {
			return;
		}
		closeButton.onTouch(x, y, action);
		for (int i = 0; i < offerButtons.length; i++) {
			if (i < 3 && i >= rowCount()) {
				continue;
			}
			offerButtons[i].onTouch(x, y, action);
		}
		if (offerMode == 0) {
			rewardButton.onTouch(x, y, action);
		}
	}

	/**
	 * The spell panel SpellPowers draws for selectedItem: its buttons press and sound as ever (the
	 * plus opens the coin offers); here a release on close shuts the panel and one on a buy row
	 * buys that row's count of the spell for its price in coins, or turns to the coin offers.
	 */
	private static void onSpellPanelTouch(float x, float y, int action) {
		Sprite close = MainMenuScreen.closeButtons2[3];
		boolean closeHit = action == MotionEvent.ACTION_UP && close.pressed && hits(close, x, y);
		int boughtRow = -1;
		for (int i = 0; i < MainMenuScreen.buyButtons.length; i++) {
			Sprite buy = MainMenuScreen.buyButtons[i];
			if (action == MotionEvent.ACTION_UP && buy.pressed && hits(buy, x, y)) {
				boughtRow = i;
			}
			buy.onTouch(x, y, action);
		}
		close.onTouch(x, y, action);
		MainMenuScreen.tapPlusButtons[1].onTouch(x, y, action);

		SpellPowers.Spell spell = SpellPowers.spellsById.get(selectedItem);
		if (boughtRow >= 0 && spell != null) {
			int count = spell.levels[boughtRow][0];
			int price = spell.levels[boughtRow][1];
			if (CoinManager.getCoins() >= price) {
				CoinManager.spendCoins(price);
				SpellPowers.addPower(selectedItem, count);
				closeHit = true;
			} else {
				show(1);
			}
		}
		if (closeHit) {
			SpellPowers.enabled = false;
			selectedItem = 100;
			SpellPowers.spellTween.resetProgress();
		}
	}

	/** Inside the rectangle the button was last drawn in. */
	private static boolean hits(Sprite button, float x, float y) {
		float[] rect = button.vertices;
		return x >= rect[0] && x <= rect[0] + rect[2] && y >= rect[1] && y <= rect[1] + rect[3];
	}

	private static int rowCount() {
		return offerMode == 3 ? 1 : 3;
	}

	private static void onOfferTapped(int index) {
		if (index == 3 || index == 4) {
			switchMode(index == 3 ? 0 : 1);
			return;
		}
		if (offerMode == 0) {
			int coins = CoinManager.getCoins();
			if (coins >= offerTable[index][1]) {
				CoinManager.spendCoins(offerTable[index][1]);
				MainMenuScreen.addReward(2, offerTable[index][0]);
				startClosing();
			} else {
				switchMode(1);
			}
		} else if (IGT_GameActivity.billingReady && AppContext.getActivity().billingManager != null) {
			AppContext.getActivity().billingManager.initiatePurchaseFlow(offerMode == 3 ? COMBO_SKU : COIN_SKUS[index]);
		}
	}

	private static void switchMode(int mode) {
		offerMode = mode;
		long now = System.currentTimeMillis();
		for (int i = 0; i < offerStartTimes.length; i++) {
			offerStartTimes[i] = now + i * 100;
		}
	}

	private static void playButtonSound() {
		if (MainMenuScreen.isSoundOn()) {
			SoundPlayer.playSound(R.raw.button_sud);
		}
	}

	/**
	 * The panel with its top at panelTop: title, offer rows, tabs, the reward button on the life
	 * offers, and the close button.
	 */
	private static void drawPanel() {
		AnimatedSprite panel = AlertLayouts.commonAlert;
		GameRenderer.drawBlackTint(Math.min(100f, elapsed * 400f), 0.6f);
		panel.setPosition(scrollTarget, panelTop, 0.5f, 0f);
		SpriteRenderer2.drawAtlasFrame(panel.index, panel.spriteName, false, panel.drawX, panel.drawY, panel.width, panel.height);

		String title = offerMode == 0 ? "More Lives" : offerMode == 3 ? "Combo Offer" : "Coins";
		drawLabel(title, 140, 35, 200, 0.5f);

		long now = System.currentTimeMillis();
		for (int i = 0; i < rowCount(); i++) {
			String item, price;
			if (offerMode == 0) {
				SpriteRenderer2.drawAtlasFrame(-100154333, "heart_2.png", false, panel.xAt(50), panel.yAt(ROW_Y[i]),
						panel.scaledWidthFor(34), panel.scaledHeightFor(34), 0.5f, 0.5f);
				item = "+" + offerTable[i][0] + " Lives";
				price = offerTable[i][1] + " coins";
			} else if (offerMode == 3) {
				item = "30 Days + 15000 + 50";
				price = productPrice(COMBO_SKU, "$44.99");
			} else {
				SpriteRenderer2.drawAtlasFrame(-100154333, "coin.png", false, panel.xAt(50), panel.yAt(ROW_Y[i]),
						panel.scaledWidthFor(30), panel.scaledHeightFor(30), 0.5f, 0.5f);
				item = COIN_AMOUNTS[i] + " Coins";
				price = productPrice(COIN_SKUS[i], COIN_PRICES[i]);
			}
			drawLabel(item, offerMode == 3 ? 105 : 115, ROW_Y[i], 120, 0.35f);
			if (placeButton(offerButtons[i], i, BUTTON_X, ROW_Y[i], 90, 34, now)) {
				drawLabel(price, BUTTON_X, ROW_Y[i], 80, 0.3f);
			}
		}
		if (placeButton(offerButtons[3], 3, 90, TAB_Y, 90, 32, now)) {
			drawLabel("Lives", 90, TAB_Y, 80, 0.32f);
		}
		if (placeButton(offerButtons[4], 4, 190, TAB_Y, 90, 32, now)) {
			drawLabel("Coins", 190, TAB_Y, 80, 0.32f);
		}
		// Without a video ready the button stays, dulled and deaf.
		if (offerMode == 0) {
			rewardButton.setVisible(IGT_Ad_RewardVideoAdManager.isRewardVideoAvailable()
					&& IGT_Ad_RewardVideoAdManager.getRewardVideoAdStatus());
			rewardButton.placeAt(panel.xAt(140), panel.yAt(REWARD_Y), panel.scaledWidthFor(170), panel.scaledHeightFor(36), 0.5f, 0.5f);
			rewardButton.update();
			drawLabel("Watch video: +1 Life", 140, REWARD_Y, 160, 0.32f);
		}
		closeButton.placeAt(panel.xAt(262), panel.yAt(18), panel.scaledWidthFor(32), panel.scaledHeightFor(32), 0.5f, 0.5f);
		closeButton.update();
	}

	/**
	 * Places and draws an offer button, grown in over 200 ms from its start time. Returns whether
	 * it is fully in, so that its label can be drawn.
	 */
	private static boolean placeButton(Sprite button, int index, float x, float y, float width, float height, long now) {
		float grown = Math.min(1f, (now - offerStartTimes[index]) / 200f);
		if (grown <= 0f) {
			return false;
		}
		AnimatedSprite panel = AlertLayouts.commonAlert;
		button.placeAt(panel.xAt(x), panel.yAt(y), panel.scaledWidthFor(width * grown), panel.scaledHeightFor(height * grown), 0.5f, 0.5f);
		button.update();
		return grown >= 1f;
	}

	private static void drawLabel(String text, float x, float y, float width, float size) {
		AnimatedSprite panel = AlertLayouts.commonAlert;
		FontStyles.blankCarterStyle.drawTextAligned(text.hashCode(), text, panel.xAt(x), panel.yAt(y),
				panel.scaledWidthFor(width), panel.scaledHeightFor(30), panel.getScaleFactor(size), -5f, Color.WHITE, 255f, 0);
	}

	private static String productPrice(String sku, String fallback) {
		if (IGT_GameActivity.billingReady && AppContext.getActivity().billingManager != null) {
			return AppContext.getActivity().billingManager.getProductPrice(sku, fallback);
		}
		return fallback;
	}
}
