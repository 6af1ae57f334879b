/*
 * Draws the level map's overlays and runs the panels shown around a level. The map pass in onTap
 * fades animators in or out by zoom, marks level slots with reward sprites and star bands, and
 * places friend photos, gates and map objects. It then draws the player marker, which is either
 * swapping between two points, jumping along a sampled Bezier curve, or standing still. startLevel
 * arms bannerTween and barTween so that drawProgressBars slides the level panel and friends bar in
 * or out, with drawPlayerPreview and drawAlertBanner filling the panel; a separate reward panel is
 * filled by resetRewards and shuffleRewards, opened by setRewardVisible and drawn by
 * drawRewardScreen. Nearly all state is static and shared by these methods, and the constructor
 * and init must both run first because they create the arrays, tweens and points the rest reads.
 */
package com.ralrozo.an.bonus;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import com.ralrozo.an.adlibrary2.IGT_Ad_RewardVideoAdManager;
import com.ralrozo.an.animation.AlertLayouts;
import com.ralrozo.an.animation.EasedValue;
import com.ralrozo.an.animation.SpriteAnimator;
import com.ralrozo.an.animation.Tween;
import com.ralrozo.an.board.BringMeDownMode;
import com.ralrozo.an.board.CatchTheFlagMode;
import com.ralrozo.an.board.FreezingCandyMode;
import com.ralrozo.an.board.GemManiaModes;
import com.ralrozo.an.board.GemModeLogic;
import com.ralrozo.an.board.LevelLoader;
import com.ralrozo.an.board.MiningGems;
import com.ralrozo.an.board.ReducingCandyMode;
import com.ralrozo.an.board.RevealItMode;
import com.ralrozo.an.board.SnowFallMode;
import com.ralrozo.an.board.SpiderMode;
import com.ralrozo.an.board.WordManiaGame;
import com.ralrozo.an.board.ButterflyMode;
import com.ralrozo.an.effects.ResultScreen;
import com.ralrozo.facebook.FacebookManager;
import com.ralrozo.an.friends.FriendsPanel;
import com.ralrozo.an.friends.Leaderboard;
import com.ralrozo.an.friends.LeaderboardSync;
import com.ralrozo.an.friends.LeaderboardSync2;
import com.ralrozo.an.friends.ScoreEntry;
import com.ralrozo.an.gllibrary.math.Easing;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.an.map.Projector;
import com.ralrozo.an.map.Viewport;
import com.ralrozo.an.menu.GameMenu;
import com.ralrozo.tappedgeo.AppContext;
import com.ralrozo.tappedgeo.AdControl;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.FontStyles;
import com.ralrozo.tappedgeo.FruitLayout;
import com.ralrozo.tappedgeo.GameProgress;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.IGT_GameActivity;
import com.ralrozo.tappedgeo.Layers;
import com.ralrozo.tappedgeo.LifeManager;
import com.ralrozo.tappedgeo.MainMenuScreen;
import com.ralrozo.tappedgeo.R;
import com.ralrozo.tappedgeo.SoundPlayer;

import java.util.Map;
import java.util.Random;

/**
 * Implements Viewport.Callback, and its onTap carries the whole map overlay pass. Instance and
 * static members share the same static state, so only one screen's worth of state exists at a
 * time.
 */
public class GameScreen implements Viewport.Callback
{
	/**
	 * Creates the random source and the three reward arrays that resetRewards, shuffleRewards and
	 * drawRewardScreen index with 0..2. The arrays are static, so building a second GameScreen
	 * replaces the ones the first one filled.
	 */
	public GameScreen()
	{
		random = new Random();
		// The BonusManager instance is not stored; only what its constructor does takes effect.
		new BonusManager();
		this.rewardTypes = new int[3];
		this.rewardSlots = new int[3];
		this.rewardRevealed = new boolean[3];
		BonusManager.enabled = true;
	}

	/**
	 * Creates every tween and point that beginSwap, onTap, drawProgressBars, startLevel and
	 * updatePathAnimation use without null checks, so it has to run before any of them. The three
	 * entries of tweens are the three phases of the jump, played in order by updatePathAnimation.
	 */
	public void init()
	{
		startPoint = new PointF();
		endPoint = new PointF();
		swapTween = new Tween();
		bannerTween = new Tween();
		barTween = new Tween();
		tweens = new Tween[3];
		this.alertBannerTween = new Tween();
		rewardTween = new Tween();
		for (int i = 0; i < 3; i++) {
			tweens[i] = new Tween();
		}
		// gateManager is static, so assigning it through this makes it shared by all instances.
		this.gateManager = new GateManager();
	}

	/**
	 * Copies both map positions into the shared startPoint and endPoint and remembers the target
	 * id for drawTapHint. When both points have the same id there is nothing to travel: the level
	 * is selected at once and swapTween restarts with true.
	 */
	public static void beginSwap(MapPoint oldPos,MapPoint newPos) {
		startPoint.x = oldPos.posX;
		startPoint.y = oldPos.posY;
		endPoint.x = newPos.posX;
		endPoint.y = newPos.posY;
		targetId = newPos.pointId;
		if (oldPos.pointId == newPos.pointId) {
			isSwapping = false;
			LevelSlotManager.selectLevel(targetId, true);
			swapTween.restart(true);

		} else {
			// drawTapHint reads swapTween.isLooping() to choose between shrinking the marker at
			// startPoint and growing it at endPoint. Starting with restart(false) makes the shrink
			// come first; when the shrink finishes drawTapHint calls restart(true) for the grow
			// and selects targetId at the end.
			isSwapping = true;
			swapTween.restart(false);

		}
		return;
	}

	@Override
	public void onTap()
	{
		// Each animator has its own zoom threshold, converted to world units through the gesture
		// handler: ready at 0.15, animTimer and blinkTimer at 0.5, the gift glow at 0.7. Setting
		// forward only chooses the direction; the value itself moves when updateWithDurations
		// runs.
		ready.forward = Viewport.getScale() >  AppContext.getRenderer().gestureHandler.toWorldX(0.15F);
		ready.updateWithDurations(10.0F, 15, 16);
		if (Viewport.getScale() > AppContext.getRenderer().gestureHandler.toWorldX(0.5F))
		{
			animTimer.forward = true;
			blinkTimer.forward = true;
		} else {
			animTimer.forward = false;
			blinkTimer.forward = false;
		}
		GiftBox.glow.forward = Viewport.getScale() > AppContext.getRenderer().gestureHandler.toWorldX(0.7F);
		LevelSlotManager.dockSet.drawDocks();
		// Reward markers are drawn before the reset check and the star bands, and the player
		// marker and finish banner are drawn after everything else in this pass.
		updateTapEffects();
		// pendingReset is handled only while the main menu is hidden and the endpoint map screen
		// is closed. It is cleared in the same step, so the unlock and the tween resets run once
		// per time the flag is set.
		if ((!MainMenuScreen.shown) && (pendingReset)) {
			if (!GameRenderer.endpointMapScreen.open) {
				LevelMap.unlockAdjacent();
				bannerTween.resetLooping(false);
				barTween.resetLooping(false);
				pendingReset = false;
			}
		}
		// This threshold is the gesture handler's offsetY field, not a toWorldX conversion like
		// the ones above. Below it no star bands, gift glow or friend photos are drawn.
		if (Viewport.getScale() > AppContext.getRenderer().gestureHandler.offsetY) {
			updateTrailEffects();
			giftBox.drawGlow();
			// Friend photos need a leaderboard that is not waiting to refresh and whose sync is
			// allowed.
			if ((!LeaderboardSync.needsRefresh) && (LeaderboardSync.syncAllowed)) {
				drawBadges();
			}
		}
		RegionPainter.paintRegions();
		this.gateManager.drawGates();
		MapObjectLayout.drawMapObjects();
		// isJumping is set by beginLevelPath and beginPathTo and cleared by updatePathAnimation
		// once the last jump phase ends. While it is set, drawTapHint is not called, so the idle,
		// swap or tutorial marker is replaced by the jumping one.
		if (isJumping) {
			updatePathAnimation();
		} else {
			drawTapHint();
		}
		// LevelMap.bonusUnlocked is cleared by drawLevelFinishBanner when its exit slide
		// completes, which stops this call.
		if (LevelMap.bonusUnlocked) {
			drawLevelFinishBanner();
		}
	}

	/**
	 * No work is done here; the map pass keeps its state in static fields driven from onTap.
	 */
	@Override
	public void onFinish()
	{
	}

	/**
	 * Draws the reward sprite of each visible slot whose level has a reward. It advances animTimer
	 * and returns while the timer is inactive, so nothing appears until the zoom has passed
	 * animTimer's threshold.
	 */
	private void updateTapEffects()
	{
		EasedValue timer = animTimer;
		timer.updateWithDurations(10.0f, 15, 16);
		if (!timer.isActive()) {
			return;
		}

		// The loop is fixed at 510 slots, so LevelSlotManager.levelSlots must hold at least that
		// many entries.
		for (int i = 0; i < 510; ++i) {
			MapPoint slot = LevelSlotManager.levelSlots[i];

			// Skip inactive or locked items
			if (!slot.dirty || slot.kind == 100) {
				// Slots that are not dirty or have kind 100 draw nothing.
				continue;
			}

			int offsetX = slot.posX;
			int offsetY = slot.posY;

			// There is no null check here, unlike updateTrailEffects, so every dirty slot of
			// another kind must have its pointId in savedPointsById. progressState is reused: each
			// updateRect overwrites the projected rect read by the following calls.
			MapPoint level = LevelMap.savedPointsById.get(slot.pointId);
			// Projects a 50 by 50 box placed 25 to the right and 10 below the slot; every reward
			// case below draws into this box.
			level.progressState.updateRect(
					offsetX + 25,
					offsetY + 10,
					50.0f,
					50.0f,
					0.5f,
					1.0f
			);

			float alpha = 1.0f;

			// A level without a reward stops after the projection; nothing is drawn for it.
			if (!level.hasReward) {
				continue;
			}

			// rewardValue 1 to 4 picks the sprite; any other value draws nothing. Cases 1, 2 and 3
			// use stateArray[0] with different frame ids, and case 4 uses stateArray[1].
			switch (level.rewardValue) {
				case 1: {
					// Each draw happens only when GateRenderer.intersectsRect returns true for the
					// projected box.
					boolean inView = GateRenderer.intersectsRect(
							level.progressState.outX,
							level.progressState.outY,
							level.progressState.outWidth,
							level.progressState.outHeight,
							0.5f,
							alpha
					);
					if (inView) {
						level.stateArray[0].drawSixteenFrameLoop(
								-952759878,
								false,
								level.progressState.outX,
								level.progressState.outY,
								level.progressState.outWidth,
								level.progressState.outHeight,
								timer.getValue(),
								0.5f,
								alpha,
								10.0f
						);
					}

					// Case 1 adds a second, smaller 25 by 25 layer at 35 right and 12 down from
					// the level point, taken from level.posX and posY rather than the slot's.
					level.progressState.updateRect(
							level.posX + 35,
							level.posY + 12,
							25.0f,
							25.0f,
							0.5f,
							alpha
					);

					if (GateRenderer.intersectsRect(
							level.progressState.outX,
							level.progressState.outY,
							level.progressState.outWidth,
							level.progressState.outHeight,
							0.5f,
							alpha
					)) {
						// The strip call takes an empty label and a trailing count of 8, the same
						// as in case 4.
						level.stateArray[1].drawLabeledStrip(
								-1529694100,
								"",
								false,
								level.progressState.outX,
								level.progressState.outY,
								level.progressState.outWidth,
								level.progressState.outHeight,
								timer.getValue(),
								0.5f,
								alpha,
								10.0f,
								true,
								8
						);
					}
					break;
				}

				case 2: {
					boolean inView = GateRenderer.intersectsRect(
							level.progressState.outX,
							level.progressState.outY,
							level.progressState.outWidth,
							level.progressState.outHeight,
							0.5f,
							alpha
					);
					if (inView) {
						level.stateArray[0].drawSixteenFrameLoop(
								-1032254056,
								false,
								level.progressState.outX,
								level.progressState.outY,
								level.progressState.outWidth,
								level.progressState.outHeight,
								timer.getValue(),
								0.5f,
								alpha,
								10.0f
						);
					}
					break;
				}

				case 3: {
					boolean inView = GateRenderer.intersectsRect(
							level.progressState.outX,
							level.progressState.outY,
							level.progressState.outWidth,
							level.progressState.outHeight,
							0.5f,
							alpha
					);
					if (inView) {
						level.stateArray[0].drawSixteenFrameLoop(
								1992447242,
								false,
								level.progressState.outX,
								level.progressState.outY,
								level.progressState.outWidth,
								level.progressState.outHeight,
								timer.getValue(),
								0.5f,
								alpha,
								10.0f
						);
					}
					break;
				}

				case 4: {
					boolean inView = GateRenderer.intersectsRect(
							level.progressState.outX,
							level.progressState.outY,
							level.progressState.outWidth,
							level.progressState.outHeight,
							0.5f,
							alpha
					);
					if (inView) {
						level.stateArray[1].drawLabeledStrip(
								870057531,
								"",
								false,
								level.progressState.outX,
								level.progressState.outY,
								level.progressState.outWidth,
								level.progressState.outHeight,
								timer.getValue(),
								0.5f,
								alpha,
								10.0f,
								true,
								8
						);
					}
					break;
				}


			}
		}
	}

	/**
	 * Draws a star band under each completed level, using the same slot filter and timer gate as
	 * updateTapEffects. Levels are fetched with GameProgress.getLevel, and a null result skips the
	 * slot.
	 */
	private void updateTrailEffects() {
		EasedValue timer;
		MapPoint slot;
		int x;
		int y;
		MapPoint currentLevel;
		timer = animTimer;
		timer.updateWithDurations(10.0F, 15, 16);
		if (timer.isActive()) {
			for (int i = 0; i < 510; i++) {
				slot = LevelSlotManager.levelSlots[i];
				if (slot.dirty) {
					if (slot.kind != 100) {
						x = slot.posX;
						y = slot.posY;
						currentLevel = GameProgress.getLevel(slot.pointId);
						if (currentLevel != null) {
							// Projects a 40 by 20 box at the slot point with a vertical anchor of
							// 1.5.
							currentLevel.progressState.updateRect(x, y, 40.0F, 20.0F, 0.5F, 1.5F);
							if (currentLevel.completed) {
								// bestValue 1 to 3 picks one third of star_point.png: the four
								// numbers after the size differ only in the second and fourth
								// values, 0.66 to 1.0 for one star, 0.33 to 0.66 for two and 0.0
								// to 0.33 for three. Other values draw nothing.
								switch (currentLevel.bestValue) {
									case 1:
										SpriteRenderer2.drawAtlasFrame(-100154333, "star_point.png", false, currentLevel.progressState.outX,
												currentLevel.progressState.outY, currentLevel.progressState.outWidth, currentLevel.progressState.outHeight,
												0.0F, 0.66F, 1.0F, 1.0F,
												timer.getValue(), 0.5F, 1.5F);
										break;
									case 2:
										SpriteRenderer2.drawAtlasFrame(-100154333, "star_point.png", false, currentLevel.progressState.outX,
												currentLevel.progressState.outY, currentLevel.progressState.outWidth, currentLevel.progressState.outHeight,
												0.0F, 0.33F, 1.0F, 0.66F,
												timer.getValue(), 0.5F, 1.5F);
										break;
									case 3:
										SpriteRenderer2.drawAtlasFrame(-100154333, "star_point.png", false, currentLevel.progressState.outX,
												currentLevel.progressState.outY, currentLevel.progressState.outWidth, currentLevel.progressState.outHeight,
												0.0F, 0.0F, 1.0F, 0.33F,
												timer.getValue(), 0.5F, 1.5F);

										break;
								}
							}

						}
					}
				}
			}


		}
	}

	/**
	 * Draws the reward panel. alertBannerTween moves it: while looping it slides from above the
	 * screen (10 minus half the panel height) down to 230, otherwise it slides back up. Opacity
	 * comes from bannerY through Easing.interpolate over the same endpoints, so the tint follows
	 * the panel's position rather than a timer of its own.
	 */
	public static void drawRewardScreen()
	{
		float interpolation = 5F;
		float bannerY;
		float bannerOpacity;

		if (alertBannerTween.isLooping()) {
			bannerY = alertBannerTween.easeFixed(10.0F, 10.0F - AlertLayouts.fbAlertShort.height / 2.0F, 230, interpolation, 1);
			bannerOpacity = Easing.interpolate(10.0F - AlertLayouts.fbAlertShort.height / 2.0F, 230.0F, 0.0F, 100.0F, bannerY);
		} else {
			bannerY = alertBannerTween.easeFixed(10.0F, 230, 10.0F - AlertLayouts.fbAlertShort.height / 2.0F, interpolation, 0);
			bannerOpacity = Easing.interpolate(230.0F, 10.0F - AlertLayouts.fbAlertShort.height / 2.0F, 100.0F, 0.0F, bannerY);
			// Once the slide-out has finished, all three panel flags are cleared, closing the
			// panel for both view and claim mode.
			if (alertBannerTween.isDone()) {
				bonusCollected = false;
				showClaimPanel = false;
				claimMode = false;
			}
		}

		// The tint is drawn before the panel, with opacity on a 0 to 100 scale.
		GameRenderer.drawTint(bannerOpacity, 0.6F);


		// Draw banner background
		AlertLayouts.fbAlertShort.setPosition(160.0F, bannerY, 0.5F, 0.5F);
		SpriteRenderer2.drawAtlasFrame(AlertLayouts.fbAlertShort.index, AlertLayouts.fbAlertShort.spriteName, false,
				AlertLayouts.fbAlertShort.posX, AlertLayouts.fbAlertShort.posY, AlertLayouts.fbAlertShort.width, AlertLayouts.fbAlertShort.height,
				0.5F, 0.5F);

		// Draw title
		float[] titlePos = SpriteRenderer2.drawAtlasFrame(-96305483, "levelup_banner.png", true,
				AlertLayouts.fbAlertShort.xAt(140.0F), AlertLayouts.fbAlertShort.drawY, 138.0F, 45.0F, 0.5F, 0.5F);
		// The returned array of the title frame supplies the text box: indices 2 and 3 are used as
		// its width and height.
		FontStyles.blankStyle.drawTextAligned(R.string.txt_Rewards,
				AppContext.getContext().getString(R.string.txt_Rewards),
				AlertLayouts.fbAlertShort.xAt(140.0F), AlertLayouts.fbAlertShort.drawY - 7.0F, titlePos[2], titlePos[3],
				AlertLayouts.fbAlertShort.getScaleFactor(0.4F), -7.0F, -1, 255.0F, 0);

		// Draw close button
		MainMenuScreen.closeButtons2[6].placeFlipped(false,
				AlertLayouts.fbAlertShort.xAt(255.0F), AlertLayouts.fbAlertShort.yAt(13.0F),
				AlertLayouts.fbAlertShort.scaledWidthFor(30.0F), AlertLayouts.fbAlertShort.scaledHeightFor(30.0F), 0.5F, 0.5F);

		// With showClaimPanel false, the panel is a preview showing the watch button, either a
		// countdown or a pulsing prompt, and three slots whose third is a question mark. With it
		// true, the panel shows the three boxes to pick from.
		if (!showClaimPanel) {
			// View mode - show watch video option or countdown
			MainMenuScreen.watchVideoButton.placeFlipped(false,
					AlertLayouts.fbAlertShort.xAt(140.0F), AlertLayouts.fbAlertShort.yAt(120.0F),
					AlertLayouts.fbAlertShort.scaledWidthFor(75.0F), AlertLayouts.fbAlertShort.scaledHeightFor(30.0F), 0.5F, 0.5F);
			// The two checks keep the button's visibility matching ad readiness in both directions
			// every frame this branch runs.
			if (MainMenuScreen.watchVideoButton.isVisible()) {
				if (!IGT_Ad_RewardVideoAdManager.getRewardVideoAdStatus()) {
					// Hide button if ad not ready
					MainMenuScreen.watchVideoButton.setVisible(false);
				}
			}
			if (!MainMenuScreen.watchVideoButton.isVisible()) {
				if (IGT_Ad_RewardVideoAdManager.getRewardVideoAdStatus()) {
					// Show button if ad becomes ready
					MainMenuScreen.watchVideoButton.setVisible(true);
				}
			}

			// Countdown text or call to action
			if (!IGT_Ad_RewardVideoAdManager.getRewardVideoAdStatus()) {
				// Show countdown
				FontStyles.alphabetScriptStyle.drawTextBlock(10, "" + IGT_Ad_RewardVideoAdManager.getRemainingTime(),
						AlertLayouts.fbAlertShort.xAt(140.0F), AlertLayouts.fbAlertShort.yAt(149.0F),
						AlertLayouts.fbAlertShort.scaledWidthFor(100.0F), AlertLayouts.fbAlertShort.scaledHeightFor(80.0F),
						AlertLayouts.fbAlertShort.getScaleFactor(0.4F), -5.0F, -1, 255.0F, 0);
			} else {
				// Pulse effect when ad is ready
				pulseValue += pulseStep;
				// pulseValue moves by pulseStep each frame and is passed as the text alpha.
				// Clamping at 200 or 0 and flipping the step makes it bounce: 196 plus 4 reaches
				// 200, the step becomes -4, and the next frame gives 196 again.
				if (pulseValue >= 200) {
					pulseValue = 200;
					pulseStep = -4;
				} else if (pulseValue <= 0) {
					pulseValue = 0;
					pulseStep = 4;
				}
				FontStyles.poetsenLowerStyle.drawTextAligned(
						R.string.txt_WatchClaimReward,
						AppContext.getContext().getString(R.string.txt_WatchClaimReward),
						AlertLayouts.fbAlertShort.xAt(140.0F), AlertLayouts.fbAlertShort.yAt(150.0F),
						AlertLayouts.fbAlertShort.scaledWidthFor(260.0F), AlertLayouts.fbAlertShort.scaledHeightFor(60.0F),
						AlertLayouts.fbAlertShort.getScaleFactor(0.36F), -7.0F, -1, pulseValue, 0);
			}
			// update is called after placeFlipped, so the button uses this frame's position.
			MainMenuScreen.watchVideoButton.update();
			// Draw dock background
			SpriteRenderer2.drawAtlasFrame(1833220346, "giftdock.png", false,
					AlertLayouts.fbAlertShort.xAt(20.0F), AlertLayouts.fbAlertShort.yAt(20.0F),
					AlertLayouts.fbAlertShort.scaledWidthFor(240.0F), AlertLayouts.fbAlertShort.scaledHeightFor(70.0F));

			// In preview mode the close button updates on every frame; in the claim branch it
			// updates only while claimMode is set.
			MainMenuScreen.closeButtons2[6].update();

			// Draw reward slots
			BonusManager.drawSlot(BonusManager.getWheelOption1(), -1, false,
					AlertLayouts.fbAlertShort.xAt(62.0F), AlertLayouts.fbAlertShort.yAt(55.0F),
					AlertLayouts.fbAlertShort.scaledWidthFor(50.0F), AlertLayouts.fbAlertShort.scaledHeightFor(50.0F));

			BonusManager.drawSlot(BonusManager.getWheelOption2(), -1, false,
					AlertLayouts.fbAlertShort.xAt(140.0F), AlertLayouts.fbAlertShort.yAt(55.0F),
					AlertLayouts.fbAlertShort.scaledWidthFor(50.0F), AlertLayouts.fbAlertShort.scaledHeightFor(50.0F));

			// Draw question mark slot
			SpriteRenderer2.drawAtlasFrame(1833220346, "ques.png", false,
					AlertLayouts.fbAlertShort.xAt(220.0F), AlertLayouts.fbAlertShort.yAt(55.0F),
					AlertLayouts.fbAlertShort.scaledWidthFor(50.0F), AlertLayouts.fbAlertShort.scaledHeightFor(50.0F),
					0.5F, 0.5F);
		} else {
			// Claim mode - show the gift boxes to pick from
			SpriteRenderer2.drawAtlasFrame(1833220346, "giftdock.png", false,
					AlertLayouts.fbAlertShort.xAt(20.0F), AlertLayouts.fbAlertShort.yAt(40.0F),
					AlertLayouts.fbAlertShort.scaledWidthFor(240.0F), AlertLayouts.fbAlertShort.scaledHeightFor(70.0F));

			// The message comes from the first slot with rewardRevealed false. After
			// shuffleRewards only the picked slot is false, so its type is shown; right after
			// resetRewards all three are false and slot 0 holds 4, which showRewardMessage
			// ignores.
			if (claimMode) {
				// Show current reward being claimed
				for (int i = 0; i < 3; i++) {
					if (!rewardRevealed[i]) {
						showRewardMessage(rewardSlots[i]);
						break;
					}
				}
				// When the time reaches BonusManager.nextShakeTime, the slide timer resets and the
				// panel starts sliding out. nextShakeTime then moves 200000 ms ahead so this block
				// does not fire again on the following frames.
				if (System.currentTimeMillis() >= BonusManager.nextShakeTime) {
					ResultScreen.slideTimer.resetProgress();
					setRewardVisible(false, false);
					BonusManager.nextShakeTime = System.currentTimeMillis() + 200000;
				}
			} else {
				// Draw call to action
				FontStyles.blankCarterStyle.drawTextAligned(R.string.txt_ClaimReward,
						AppContext.getContext().getString(R.string.txt_ClaimReward),
						AlertLayouts.fbAlertShort.xAt(140.0F), AlertLayouts.fbAlertShort.yAt(135.0F),
						180.0F, 45.0F, AlertLayouts.fbAlertShort.getScaleFactor(0.42F), -4.0F, -1, 255.0F, 0);
			}

			// Draw claim buttons
			MainMenuScreen.redBoxOpenButton1.placeFlipped(false,
					AlertLayouts.fbAlertShort.xAt(60.0F), AlertLayouts.fbAlertShort.yAt(75.0F),
					AlertLayouts.fbAlertShort.scaledWidthFor(50.0F), AlertLayouts.fbAlertShort.scaledHeightFor(50.0F), 0.5F, 0.5F);

			MainMenuScreen.redBoxOpenButton2.placeFlipped(false,
					AlertLayouts.fbAlertShort.xAt(138.0F), AlertLayouts.fbAlertShort.yAt(75.0F),
					AlertLayouts.fbAlertShort.scaledWidthFor(50.0F), AlertLayouts.fbAlertShort.scaledHeightFor(50.0F), 0.5F, 0.5F);

			MainMenuScreen.redBoxOpenButton3.placeFlipped(false,
					AlertLayouts.fbAlertShort.xAt(215.0F), AlertLayouts.fbAlertShort.yAt(75.0F),
					AlertLayouts.fbAlertShort.scaledWidthFor(50.0F), AlertLayouts.fbAlertShort.scaledHeightFor(50.0F), 0.5F, 0.5F);

			// The close button updates only while a reward is being claimed.
			if (claimMode) {
				MainMenuScreen.closeButtons2[6].update();
			}

			// Draw reward items (revealed or hidden)
			BonusManager.drawSlot(rewardSlots[0], 0, rewardRevealed[0],
					MainMenuScreen.redBoxOpenButton1.width, MainMenuScreen.redBoxOpenButton1.height,
					AlertLayouts.fbAlertShort.scaledWidthFor(56.0F), AlertLayouts.fbAlertShort.scaledHeightFor(56.0F));

			BonusManager.drawSlot(rewardSlots[1], 1, rewardRevealed[1],
					MainMenuScreen.redBoxOpenButton2.width, MainMenuScreen.redBoxOpenButton2.height,
					AlertLayouts.fbAlertShort.scaledWidthFor(56.0F), AlertLayouts.fbAlertShort.scaledHeightFor(56.0F));

			BonusManager.drawSlot(rewardSlots[2], 2, rewardRevealed[2],
					MainMenuScreen.redBoxOpenButton3.width, MainMenuScreen.redBoxOpenButton3.height,
					AlertLayouts.fbAlertShort.scaledWidthFor(56.0F), AlertLayouts.fbAlertShort.scaledHeightFor(56.0F));
		}
	}

	/**
	 * Writes the claim message for a reward type: 1 shows BonusManager.coinAmount coins and 2
	 * shows heartCount lives. Type 3 depends on wheelValue: 1 means one wheel spin, and any other
	 * value is shown as that many coins. Any other type, including the 4 that resetRewards stores,
	 * draws nothing.
	 */
	public static void showRewardMessage(int rewardType)
	{
		switch (rewardType) {
			case 1:
				FontStyles.blankCarterStyle.drawTextBlock(40, "Congrats you got " + BonusManager.coinAmount + " Coins",
						AlertLayouts.fbAlertShort.xAt(140.0F), AlertLayouts.fbAlertShort.yAt(135.0F),
						250.0F, 45.0F, AlertLayouts.fbAlertShort.getScaleFactor(0.42F), -4.0F, -1,255.0F, 0);
				break;
			case 2:
				FontStyles.blankCarterStyle.drawTextBlock(40,  "Congrats you got " + BonusManager.heartCount + " Life",
						AlertLayouts.fbAlertShort.xAt(140.0F), AlertLayouts.fbAlertShort.yAt(135.0F),
						250.0F, 45.0F, AlertLayouts.fbAlertShort.getScaleFactor(0.42F), -4.0F, -1, 255.0F, 0);
				break;
			case 3:
				if (BonusManager.wheelValue == 1) {
					FontStyles.blankCarterStyle.drawTextBlock(40,  "Congrats you got " + 1 + " LuckyWheel Spin",
							AlertLayouts.fbAlertShort.xAt( 140.0F), AlertLayouts.fbAlertShort.yAt(135.0F),
							250.0F, 45.0F, AlertLayouts.fbAlertShort.getScaleFactor(0.42F), -4.0F, -1, 255.0F, 0);
				} else {
					FontStyles.blankCarterStyle.drawTextBlock(40, "Congrats you got " + BonusManager.wheelValue + " Coins",
							AlertLayouts.fbAlertShort.xAt(140.0F), AlertLayouts.fbAlertShort.yAt(135.0F),
							250.0F, 45.0F, AlertLayouts.fbAlertShort.getScaleFactor(0.42F), -4.0F, -1,255.0F, 0);
				}
				break;
		}
	}

	/**
	 * Puts every slot back to the placeholder type 4, hidden, and reloads the three wheel options
	 * into rewardTypes. It must run before shuffleRewards, which reads rewardTypes.
	 */
	public static void resetRewards()
	{
		for (int i = 0; i < rewardSlots.length; i++) {
			rewardSlots[i] = 4;
			rewardRevealed[i] = false;
		}

		rewardTypes[0] = BonusManager.getWheelOption1();
		rewardTypes[1] = BonusManager.getWheelOption2();
		rewardTypes[2] = BonusManager.getWheelOption3();
	}

	/**
	 * Fills all three slots with a rotation of rewardTypes that begins at a random index. The slot
	 * the player picked, slotIndex, gets rewardTypes[r], stays hidden and is the only one queued
	 * with BonusManager; the next two slots, wrapping after 2, get the next two types and are
	 * marked revealed. Example: slotIndex 1 and r 2 give slot 1 = types[2] (queued), slot 2 =
	 * types[0], slot 0 = types[1]. slotIndex must be 0..2.
	 */
	public static void shuffleRewards(int slotIndex, int quantity, int rewardType)
	{
		int shuffleIndex = random.nextInt(3);
		rewardSlots[slotIndex] = rewardTypes[shuffleIndex];
		rewardRevealed[slotIndex] = false;
		// The quantity and rewardType arguments go to queueReward unchanged; the type stored in
		// the slot comes from rewardTypes.
		BonusManager.queueReward(rewardTypes[shuffleIndex], quantity, rewardType);
		shuffleIndex++;
		if (shuffleIndex > 2) {
			shuffleIndex = 0;
		}
		slotIndex++;
		if (slotIndex > 2) {
			slotIndex = 0;
		}
		rewardSlots[slotIndex] = rewardTypes[shuffleIndex];
		rewardRevealed[slotIndex] = true;
		shuffleIndex++;
		if (shuffleIndex > 2) {
			shuffleIndex = 0;
		}
		slotIndex++;
		if (slotIndex > 2) {
			slotIndex = 0;
		}
		rewardSlots[slotIndex] = rewardTypes[shuffleIndex];
		rewardRevealed[slotIndex] = true;
	}

	/**
	 * Starts the collect animation only if LuckyWheel.rewardType equals the requested value after
	 * setRewardType. Otherwise nothing else changes.
	 */
	public static void showCollectEffect(int LuckyWheelreward, int panelX, int panelY, int curveX, int curveY)
	{
		LuckyWheel.setRewardType(LuckyWheelreward);
		if (LuckyWheel.rewardType == LuckyWheelreward) {
			MainMenuScreen.addReward(panelX, panelY);
			LuckyWheel.rewardAnimating = true;
			LuckyWheel.rewardCount = 1;
			GiftBox.collected = false;
			// The path starts 40 above the given curve point and also passes the point offset by
			// 50 on both axes, followed by fixed numbers.
			LuckyWheel.setRewardPath(curveX, curveY - 40, curveX + 50, curveY + 50, 160, 50, 135, 40);
			// The loop runs once and clears only rewardProgress[0], matching the rewardCount of 1
			// set above.
			for (int i = 0; i < 1; i++) {
				LuckyWheel.rewardProgress[i] = 0.0F;
			}
		}
	}

	/**
	 * Sets the direction of alertBannerTween for drawRewardScreen: true slides the panel in, false
	 * slides it out, and when the exit finishes drawRewardScreen clears bonusCollected,
	 * showClaimPanel and claimMode.
	 */
	public static void setRewardVisible(boolean visible, boolean save) {
		alertBannerTween.resetLooping(visible);
		// Opening also sets bonusCollected, hides the watch button if no ad is ready, and plays
		// the sound when sound is on.
		if (visible) {
			bonusCollected = visible;

			if (MainMenuScreen.watchVideoButton.isVisible()) {
				if (!IGT_Ad_RewardVideoAdManager.getRewardVideoAdStatus()) {
					// Hide button if no ad is available
					MainMenuScreen.watchVideoButton.setVisible(false);
				}
			}

			if (MainMenuScreen.isSoundOn()) {
				SoundPlayer.playSound(R.raw.targetfinishkings);
			}
		}
	}

	/**
	 * Draws the level panel (squareAlertMedium) and the friends bar below it. The panel follows
	 * bannerTween the same way the reward panel follows alertBannerTween, sliding between above
	 * the screen and 230.
	 */
	public static void drawProgressBars()
	{
		float interpolation = 5F;
		float bannerY;
		float bannerOpacity;

		if (bannerTween.isLooping()) {
			bannerY = bannerTween.easeFixed(10.0F, 10.0F - AlertLayouts.squareAlertMedium.height / 2.0F, 230, interpolation, 1);
			bannerOpacity = Easing.interpolate(10.0F - AlertLayouts.squareAlertMedium.height / 2.0F, 230.0F, 0.0F, 100.0F, bannerY);
		} else {
			bannerY = bannerTween.easeFixed(10.0F, 230, 10.0F - AlertLayouts.squareAlertMedium.height / 2.0F, interpolation, 0);
			bannerOpacity = Easing.interpolate(230.0F, 10.0F - AlertLayouts.squareAlertMedium.height / 2.0F, 100.0F, 0.0F, bannerY);
			// When the exit finishes, isLevelWon is cleared. For a bonus round set by startLevel,
			// an FPS event is logged if one is due, and a dialog opens with its panel reset to x 0
			// and y 80.
			if (bannerTween.isDone()) {
				bannerTween.resetLooping(false);
				isLevelWon = false;
				if (isBonusRound) {
					if (IGT_GameActivity.fpsCheckDue) {
						IGT_GameActivity.logFpsMapEvent(GameRenderer.getAverageFps());
					}
					MainMenuScreen.openDialog(true, false, 1, 2);
					MainMenuScreen.panelY = 80;
					MainMenuScreen.panelX = 0;
					MainMenuScreen.panelTarget = 0;
					MainMenuScreen.panelSprite.update();
				}
			}
		}

		GameRenderer.drawTint(bannerOpacity, 0.6F);

		float barY;
		// The bar moves only after the panel has arrived. While barTween loops and bannerTween is
		// done it eases from 470 (30 + 440) to 160; while barTween is not looping it eases from
		// 160 to -150; in the remaining case it waits at 470. The value is passed as the bar's
		// horizontal position.
		if ((bannerTween.isDone()) && (barTween.isLooping())) {
			barY = barTween.easeFixed(15.0F, 30.0F + 440.0F, 160, interpolation, 19);
		} else if (!barTween.isLooping()) {
			barY = barTween.easeFixed(15.0F, 160, -150.0F, interpolation, 18);

			// The bar's looping flag is reset only after both the bar and the panel have finished
			// leaving.
			if ((barTween.isDone()) && (bannerTween.isDone())) {
				barTween.resetLooping(false);
			}
		} else {
			barY = 30.0F + 440.0F;
		}

		AlertLayouts.squareAlertMedium.setPosition(160.0F, bannerY, 0.5F, 0.5F);

		// The bar is 5% wider than the panel's scaled width, and its height keeps a 280 to 80
		// ratio to that width. With a scaled width of 280 the bar is 294 wide and 80 tall.
		float barWidth = AlertLayouts.squareAlertMedium.getScaledWidth() + AlertLayouts.squareAlertMedium.getScaledWidth() * 0.05F;
		float barHeight = AlertLayouts.squareAlertMedium.getScaledWidth() * 80.0F / 280.0F;
		// The bar's top (anchor 0.5, 0.0) is 0.47 of the panel height below 230, the panel's
		// resting center, so it does not follow the panel's slide.
		float[] barPos = SpriteRenderer2.drawAtlasFrame(-96305483, "bar.png", true,
				barY, AlertLayouts.squareAlertMedium.height * 0.47F + 230, barWidth, barHeight, 0.5F, 0.0F);

		// Logged out, a connect button is centered on the bar with 100/280 of its width and half
		// its height. Logged in, the friends list appears only once the bar has arrived, the
		// leaderboard is not waiting to refresh and the info dock is on, and barBounds is rebuilt
		// as a full-width 0 to 320 strip over the bar.
		if (!FacebookManager.isLoggedIn()) {
			FriendsPanel.connectButton.placeFlipped(false, barPos[0] + barPos[2] * 0.5F, barPos[1] + barPos[3] * 0.5F,
					barPos[2] * 100 / 280, barPos[3] * 40 / 80, 0.5F, 0.5F);
			FriendsPanel.connectButton.update();
		} else if ((!LeaderboardSync.needsRefresh) && (barTween.isDone()) && (Leaderboard.showInfoDock)) {
			barBounds = new RectF(0.0F, barPos[1], 320.0F, barPos[1] + barPos[3]);
			FriendsPanel.drawFriendsList(barPos);
		}

		MainMenuScreen.closeButtons[5].placeFlipped(false,
				AlertLayouts.squareAlertMedium.xAt(247.0F), AlertLayouts.squareAlertMedium.yAt(7.0F),
				AlertLayouts.squareAlertMedium.scaledWidthFor(30.0F), AlertLayouts.squareAlertMedium.scaledHeightFor(30.0F), 0.5F, 0.5F);
		float shakeOffset = 0.0F;
		// While the play button is not pressed, its size wobbles: the tween eases an angle from 0
		// to 180, and 4 times its sine adds 0 to 4 to the 40 by 40 size, peaking at 44 at 90
		// degrees. Resetting when done repeats the wobble.
		if (!MainMenuScreen.playMapButton.pressed) {
			shakeOffset = (float) Math.sin(Math.toRadians(wobbleTween.ease(1700.0F, 1.0F, 0.0F, 180.0F, 1.0F, 30))) * 4.0F;
			if (wobbleTween.isDone()) {
				wobbleTween.resetProgress();
			}
		}

		MainMenuScreen.playMapButton.placeFlipped(false,
				AlertLayouts.squareAlertMedium.xAt(130.0F), AlertLayouts.squareAlertMedium.yAt(220.0F),
				AlertLayouts.squareAlertMedium.scaledWidthFor(shakeOffset + 40.0F), AlertLayouts.squareAlertMedium.scaledHeightFor(shakeOffset + 40.0F), 0.5F, 0.5F);
		// The panel frame and dock background are drawn after the play button is placed, and the
		// button's update call comes after the preview.
		SpriteRenderer2.drawAtlasFrame(AlertLayouts.squareAlertMedium.index, AlertLayouts.squareAlertMedium.spriteName, false,
				AlertLayouts.squareAlertMedium.posX, AlertLayouts.squareAlertMedium.posY, AlertLayouts.squareAlertMedium.width, AlertLayouts.squareAlertMedium.height,
				0.5F, 0.5F);
		SpriteRenderer2.drawAtlasFrame(-96305483, "dock_bg.png", false,
				AlertLayouts.squareAlertMedium.xAt(131.0F), AlertLayouts.squareAlertMedium.yAt(207.0F),
				AlertLayouts.squareAlertMedium.scaledWidthFor(230.0F), AlertLayouts.squareAlertMedium.scaledHeightFor(80.0F), 0.5F, 0.5F);
		// The preview is centered at x 160 and follows the panel's current y.
		drawPlayerPreview(160, (int) (bannerY));
		MainMenuScreen.playMapButton.setVisible(true);
		MainMenuScreen.playMapButton.update();
		MainMenuScreen.closeButtons[5].update();
	}

	/**
	 * Hands the current level (GateRenderer.getSelectedLevelId()) to its mode's handler by modeId 1..13,
	 * then draws its stars. getLevel must not return null here. An unknown modeId skips the
	 * handler but still gets stars.
	 */
	private static void drawPlayerPreview(int barX, int barY) {
		float glowIntensity;
		MapPoint levelPoint = GameProgress.getLevel(GateRenderer.getSelectedLevelId());
		// With barX 160, the bounds are 95 and 225, and the label row sits 80 below the panel
		// center.
		int labelY = barY + 80;
		int leftBound = barX - 65;
		int rightBound = barX + 65;
		if (bannerTween.isDone()) {
			glowIntensity = (float) Math.sin(Math.toRadians(introTween.ease(700.0F, 1.0F, 0.0F, 180.0F, 1.0F, 30)));
		}

		// Each handler receives the level point and GameProgress.getPointsParts for the same
		// selected id.
		switch (levelPoint.modeId) {
			case 1:
				LevelLoader.startLevel(levelPoint,GameProgress.getPointsParts(GateRenderer.getSelectedLevelId()));
				break;
			case 2:
				ButterflyMode.saveLevelRecord(levelPoint,GameProgress.getPointsParts(GateRenderer.getSelectedLevelId()));
				break;
			case 3:
				GemManiaModes.drawLevelPreview(levelPoint,GameProgress.getPointsParts(GateRenderer.getSelectedLevelId()));
				break;
			case 4:
				WordManiaGame.saveLevelResult(levelPoint,GameProgress.getPointsParts(GateRenderer.getSelectedLevelId()));
				break;
			case 5:
				MiningGems.startModeLevel(levelPoint,GameProgress.getPointsParts(GateRenderer.getSelectedLevelId()));
				break;
			case 6:
				SnowFallMode.registerLevel(levelPoint,GameProgress.getPointsParts(GateRenderer.getSelectedLevelId()));
				break;
			case 7:
				FreezingCandyMode.startLevel(levelPoint,GameProgress.getPointsParts(GateRenderer.getSelectedLevelId()));
				break;
			case 8:
				BringMeDownMode.applySettings(levelPoint,GameProgress.getPointsParts(GateRenderer.getSelectedLevelId()));
				break;
			case 9:
				GemModeLogic.saveLevel(levelPoint,GameProgress.getPointsParts(GateRenderer.getSelectedLevelId()));
				break;
			case 10:
				RevealItMode.showLevelPreview(levelPoint,GameProgress.getPointsParts(GateRenderer.getSelectedLevelId()));
				break;
			case 11:
				ReducingCandyMode.saveLevelResult(levelPoint,GameProgress.getPointsParts(GateRenderer.getSelectedLevelId()));
				break;
			case 12:
				CatchTheFlagMode.rewardForLevel(levelPoint,GameProgress.getPointsParts(GateRenderer.getSelectedLevelId()));
				break;
			case 13:
				SpiderMode.recordResult(levelPoint,GameProgress.getPointsParts(GateRenderer.getSelectedLevelId()));
				break;
		}

		// Stars come from bestValue; drawAlertStars places them from its own fixed layout.
		drawAlertStars(levelPoint.bestValue, leftBound, rightBound,
				160.0F, labelY, 0.0F, 0.0F);
		if (levelPoint.completed) {
		}
	}

	/**
	 * Fills the level panel for a mode: a header, the mode name, and mode-specific labels and
	 * values, followed by a row of up to three character bases. mode indexes modeNames and
	 * alertScales, which both have 14 entries, so it must be 0..13; mode 0 draws the name and no
	 * labels.
	 */
	public static void drawAlertBanner(int mode, int rewardAmount, int requiredActions, int leftCreature,
									   int timeLimit, int rightCreature, String positionInfo) {
		// A 2 by 2 grid in panel units: rows 0 and 1 hold the left label and value at x 65, rows 2
		// and 3 the right label and value at x 195, with y values 182 and 202.
		int[][] iconPositions = {
				{65, 135 + 47},
				{65, 155 + 47},
				{65 + 130, 135 + 47},
				{65 + 130, 155 + 47}
		};
		// alertShake is cleared on each call and becomes non-zero only after the panel has
		// arrived. It is 0.1 times the sine of introTween's 0 to 180 degree angle, and it drops
		// back to 0 when introTween finishes.
		alertShake = 0.0f;
		float shakeAmount = 0.0f;
		if (bannerTween.isDone()) {
			shakeAmount = (float) Math.sin(Math.toRadians(
					introTween.ease(700.0f, 1.0f, 0.0f, 180.0f, 1.0f, 30))) * 0.1f;
			alertShake = shakeAmount;
			if (introTween.isDone()) {
				alertShake = 0.0f;
			}
		}
		float[] titlePos = SpriteRenderer2.drawAtlasFrame(-96305483, "alert_header.png", true,
				AlertLayouts.squareAlertMedium.xAt(130.0F), AlertLayouts.squareAlertMedium.drawY, 138.0F, 45.0F,
				0.5F, 0.85F);
		// While the shake is non-zero the name's box is 1.8 times the header frame instead of 0.9
		// times. The shake is added to the mode's base scale: mode 1 at the peak uses 0.53 + 0.1 =
		// 0.63.
		float scaleMultiplier = 0.9f;
		if (alertShake != 0.0f) {
			scaleMultiplier = 1.8f;
		}
		FontStyles.blankStyle.drawTextBlock(20, "" + modeNames[mode],
				AlertLayouts.squareAlertMedium.xAt(130.0F), AlertLayouts.squareAlertMedium.drawY - titlePos[3] * 0.3f,
				titlePos[2] * scaleMultiplier, titlePos[3] * scaleMultiplier,
				AlertLayouts.squareAlertXl.getScaleFactor(alertScales[mode] + alertShake),
				-7.0f, -1, 255.0f, 0);
		// Modes 6 and 7 share case 1's layout, as do 11 and 13. Modes 3, 8 and 10 show no target
		// value, 9 shows a fixed string, 4 shows positionInfo, 5 a two-line label, 2 three life
		// icons, and 12 a single centered line. Any other mode draws no labels.
		switch (mode) {
			case 1:
				FontStyles.scoreTitleStyle.drawTextAligned(R.string.txt_Alert_Target, AppContext.getContext().getString(R.string.txt_Alert_Target),
						AlertLayouts.squareAlertMedium.xAt(iconPositions[0][0]), AlertLayouts.squareAlertMedium.yAt(iconPositions[0][1] + 5),
						AlertLayouts.squareAlertMedium.width * 0.4F, AlertLayouts.squareAlertMedium.height * 0.2F,
						AlertLayouts.squareAlertMedium.getScaleFactor(0.43F), -4.0F, Color.rgb(168, 251, 94), 255.0F, 0);
				FontStyles.blankStyle.drawTextBlock(10, "" + rewardAmount,
						AlertLayouts.squareAlertMedium.xAt(iconPositions[1][0]), AlertLayouts.squareAlertMedium.yAt(iconPositions[1][1] + 5),
						AlertLayouts.squareAlertMedium.width * 0.4F, AlertLayouts.squareAlertMedium.height * 0.2F,
						AlertLayouts.squareAlertMedium.getScaleFactor(0.45F), -6.0F, -1, 255.0F, 0);
				FontStyles.scoreTitleStyle.drawTextAligned(R.string.txt_Alert_Taps, AppContext.getContext().getString(R.string.txt_Alert_Taps),
						AlertLayouts.squareAlertMedium.xAt(iconPositions[2][0]), AlertLayouts.squareAlertMedium.yAt(iconPositions[2][1] + 5),
						AlertLayouts.squareAlertMedium.width * 0.4F, AlertLayouts.squareAlertMedium.height * 0.2F,
						AlertLayouts.squareAlertMedium.getScaleFactor(0.43F), -4.0F, Color.rgb(168, 251, 94), 255.0F, 0);
				FontStyles.blankStyle.drawTextBlock(10, "" + requiredActions,
						AlertLayouts.squareAlertMedium.xAt(iconPositions[3][0]), AlertLayouts.squareAlertMedium.yAt(iconPositions[3][1] + 5),
						AlertLayouts.squareAlertMedium.width * 0.4F, AlertLayouts.squareAlertMedium.height * 0.2F,
						AlertLayouts.squareAlertMedium.getScaleFactor(0.45F), -6.0F, -1, 255.0F, 0);
				break;
			case 2:
				FontStyles.scoreTitleStyle.drawTextAligned(R.string.txt_Alert_Target, AppContext.getContext().getString(R.string.txt_Alert_Target),
						AlertLayouts.squareAlertMedium.xAt(iconPositions[0][0]), AlertLayouts.squareAlertMedium.yAt(iconPositions[0][1] + 5),
						AlertLayouts.squareAlertMedium.width * 0.4F, AlertLayouts.squareAlertMedium.height * 0.2F,
						AlertLayouts.squareAlertMedium.getScaleFactor(0.43F), -4.0F, Color.rgb(168, 251, 94), 255.0F, 0);
				FontStyles.blankStyle.drawTextBlock(10, "" + rewardAmount,
						AlertLayouts.squareAlertMedium.xAt(iconPositions[1][0]), AlertLayouts.squareAlertMedium.yAt(iconPositions[1][1] + 5),
						AlertLayouts.squareAlertMedium.width * 0.4F, AlertLayouts.squareAlertMedium.height * 0.2F,
						AlertLayouts.squareAlertMedium.getScaleFactor(0.45F), -6.0F, -1, 255.0F, 0);
				FontStyles.scoreTitleStyle.drawTextAligned(R.string.txt_Alert_Life, AppContext.getContext().getString(R.string.txt_Alert_Life),
						AlertLayouts.squareAlertMedium.xAt(iconPositions[2][0]), AlertLayouts.squareAlertMedium.yAt(iconPositions[2][1] + 5),
						AlertLayouts.squareAlertMedium.width * 0.4F, AlertLayouts.squareAlertMedium.height * 0.2F,
						AlertLayouts.squareAlertMedium.getScaleFactor(0.43F), -4.0F, Color.rgb(168, 251, 94), 255.0F, 0);
				// Three life icons next to each other
				for (int s = -1; s <= 1; s++) {
					// s runs from -1 to 1 in steps of the 24-unit icon width, so with a column x
					// of X the icons sit at X-24, X and X+24.
					SpriteRenderer2.drawSpriteScaled(1103368431, true,
							new float[]{AlertLayouts.squareAlertMedium.xAt(iconPositions[3][0]) + s * 24,
									AlertLayouts.squareAlertMedium.yAt(iconPositions[3][1] + 5), 24.0F, 24.0F, 0.0F, 0.0F, 0.25F, 1.0F, 0.5F, 0.5F});
				}
				break;
			case 3:
				FontStyles.scoreTitleStyle.drawTextAligned(R.string.txt_Alert_Target,  AppContext.getContext().getString(R.string.txt_Alert_Target),
						AlertLayouts.squareAlertMedium.xAt(iconPositions[0][0]), AlertLayouts.squareAlertMedium.yAt(iconPositions[0][1] + 5),
						AlertLayouts.squareAlertMedium.width * 0.4F, AlertLayouts.squareAlertMedium.height * 0.2F,
						AlertLayouts.squareAlertMedium.getScaleFactor(0.43F), -4.0F, Color.rgb(168, 251, 94), 255.0F, 0);
				FontStyles.scoreTitleStyle.drawTextAligned(R.string.txt_Alert_Taps, AppContext.getContext().getString(R.string.txt_Alert_Taps),
						AlertLayouts.squareAlertMedium.xAt(iconPositions[2][0]), AlertLayouts.squareAlertMedium.yAt(iconPositions[2][1] + 5),
						AlertLayouts.squareAlertMedium.width * 0.4F, AlertLayouts.squareAlertMedium.height * 0.2F,
						AlertLayouts.squareAlertMedium.getScaleFactor(0.43F), -4.0F, Color.rgb(168, 251, 94), 255.0F, 0);
				FontStyles.blankStyle.drawTextBlock(10, "" + requiredActions,
						AlertLayouts.squareAlertMedium.xAt(iconPositions[3][0]), AlertLayouts.squareAlertMedium.yAt(iconPositions[3][1] + 5),
						AlertLayouts.squareAlertMedium.width * 0.4F, AlertLayouts.squareAlertMedium.height * 0.2F,
						AlertLayouts.squareAlertMedium.getScaleFactor(0.45F), -6.0F, -1, 255.0F, 0);
				break;
			case 4:
				FontStyles.scoreTitleStyle.drawTextAligned(R.string.txt_Alert_Collect,  AppContext.getContext().getString(R.string.txt_Alert_Collect),
						AlertLayouts.squareAlertMedium.xAt(iconPositions[0][0]), AlertLayouts.squareAlertMedium.yAt(iconPositions[0][1] + 5),
						AlertLayouts.squareAlertMedium.width * 0.4F, AlertLayouts.squareAlertMedium.height * 0.2F,
						AlertLayouts.squareAlertMedium.getScaleFactor(0.43F), -4.0F, Color.rgb(168, 251, 94), 255.0F, 0);
				// Mode 4 shows the caller's positionInfo string in place of a number, at scale 0.5
				// instead of 0.45.
				FontStyles.blankStyle.drawTextBlock(10, "" + positionInfo,
						AlertLayouts.squareAlertMedium.xAt(iconPositions[1][0]), AlertLayouts.squareAlertMedium.yAt(iconPositions[1][1] + 5),
						AlertLayouts.squareAlertMedium.width * 0.4F, AlertLayouts.squareAlertMedium.height * 0.2F,
						AlertLayouts.squareAlertMedium.getScaleFactor(0.5F), -3.0F, -1, 255.0F, 0);
				FontStyles.scoreTitleStyle.drawTextAligned(R.string.txt_Alert_Taps, AppContext.getContext().getString(R.string.txt_Alert_Taps),
						AlertLayouts.squareAlertMedium.xAt(iconPositions[2][0]), AlertLayouts.squareAlertMedium.yAt(iconPositions[2][1] + 5),
						AlertLayouts.squareAlertMedium.width * 0.4F, AlertLayouts.squareAlertMedium.height * 0.2F,
						AlertLayouts.squareAlertMedium.getScaleFactor(0.43F), -4.0F, Color.rgb(168, 251, 94), 255.0F, 0);
				FontStyles.blankStyle.drawTextBlock(10, "" + requiredActions,
						AlertLayouts.squareAlertMedium.xAt(iconPositions[3][0]), AlertLayouts.squareAlertMedium.yAt(iconPositions[3][1] + 5),
						AlertLayouts.squareAlertMedium.width * 0.4F, AlertLayouts.squareAlertMedium.height * 0.2F,
						AlertLayouts.squareAlertMedium.getScaleFactor(0.5F), -6.0F, -1, 255.0F, 0);
				break;
			case 5:
				FontStyles.scoreTitleStyle.drawTextAligned(R.string.txt_Alert_Find,  AppContext.getContext().getString(R.string.txt_Alert_Find),
						AlertLayouts.squareAlertMedium.xAt(iconPositions[0][0]), AlertLayouts.squareAlertMedium.yAt(iconPositions[0][1] + 5),
						AlertLayouts.squareAlertMedium.width * 0.4F, AlertLayouts.squareAlertMedium.height * 0.2F,
						AlertLayouts.squareAlertMedium.getScaleFactor(0.43F), -4.0F, Color.rgb(168, 251, 94), 255.0F, 0);
				FontStyles.scoreTitleStyle.drawTextAligned(R.string.txt_Alert_HiddenFruits,  AppContext.getContext().getString(R.string.txt_Alert_HiddenFruits),
						AlertLayouts.squareAlertMedium.xAt(iconPositions[0][0]), AlertLayouts.squareAlertMedium.yAt(iconPositions[0][1] + 20 + 5),
						AlertLayouts.squareAlertMedium.width * 0.4F, AlertLayouts.squareAlertMedium.height * 0.2F,
						AlertLayouts.squareAlertMedium.getScaleFactor(0.43F), -4.0F, Color.rgb(168, 251, 94), 255.0F, 0);
				FontStyles.scoreTitleStyle.drawTextAligned(R.string.txt_Alert_Taps,  AppContext.getContext().getString(R.string.txt_Alert_Taps),
						AlertLayouts.squareAlertMedium.xAt(iconPositions[2][0]), AlertLayouts.squareAlertMedium.yAt(iconPositions[2][1] + 5),
						AlertLayouts.squareAlertMedium.width * 0.4F, AlertLayouts.squareAlertMedium.height * 0.2F,
						AlertLayouts.squareAlertMedium.getScaleFactor(0.43F), -4.0F, Color.rgb(168, 251, 94), 255.0F, 0);
				FontStyles.blankStyle.drawTextBlock(10, "" + requiredActions,
						AlertLayouts.squareAlertMedium.xAt(iconPositions[3][0]), AlertLayouts.squareAlertMedium.yAt(iconPositions[3][1] + 5),
						AlertLayouts.squareAlertMedium.width * 0.4F, AlertLayouts.squareAlertMedium.height * 0.2F,
						AlertLayouts.squareAlertMedium.getScaleFactor(0.5F), -6.0F, -1, 255.0F, 0);
				break;
			case 6:
			case 7:
				FontStyles.scoreTitleStyle.drawTextAligned(R.string.txt_Alert_Target, AppContext.getContext().getString(R.string.txt_Alert_Target),
						AlertLayouts.squareAlertMedium.xAt(iconPositions[0][0]), AlertLayouts.squareAlertMedium.yAt(iconPositions[0][1] + 5),
						AlertLayouts.squareAlertMedium.width * 0.4F, AlertLayouts.squareAlertMedium.height * 0.2F,
						AlertLayouts.squareAlertMedium.getScaleFactor(0.43F), -4.0F, Color.rgb(168, 251, 94), 255.0F, 0);
				FontStyles.blankStyle.drawTextBlock(10, "" + rewardAmount,
						AlertLayouts.squareAlertMedium.xAt(iconPositions[1][0]), AlertLayouts.squareAlertMedium.yAt(iconPositions[1][1] + 5),
						AlertLayouts.squareAlertMedium.width * 0.4F, AlertLayouts.squareAlertMedium.height * 0.2F,
						AlertLayouts.squareAlertMedium.getScaleFactor(0.45F), -6.0F, -1, 255.0F, 0);
				FontStyles.scoreTitleStyle.drawTextAligned(R.string.txt_Alert_Taps, AppContext.getContext().getString(R.string.txt_Alert_Taps),
						AlertLayouts.squareAlertMedium.xAt(iconPositions[2][0]), AlertLayouts.squareAlertMedium.yAt(iconPositions[2][1] + 5),
						AlertLayouts.squareAlertMedium.width * 0.4F, AlertLayouts.squareAlertMedium.height * 0.2F,
						AlertLayouts.squareAlertMedium.getScaleFactor(0.43F), -4.0F, Color.rgb(168, 251, 94), 255.0F, 0);
				FontStyles.blankStyle.drawTextBlock(10, "" + requiredActions,
						AlertLayouts.squareAlertMedium.xAt(iconPositions[3][0]), AlertLayouts.squareAlertMedium.yAt(iconPositions[3][1] + 5),
						AlertLayouts.squareAlertMedium.width * 0.4F, AlertLayouts.squareAlertMedium.height * 0.2F,
						AlertLayouts.squareAlertMedium.getScaleFactor(0.45F), -6.0F, -1, 255.0F, 0);
				break;
			case 8:
				FontStyles.scoreTitleStyle.drawTextAligned(R.string.txt_Alert_Target, AppContext.getContext().getString(R.string.txt_Alert_Target),
						AlertLayouts.squareAlertMedium.xAt(iconPositions[0][0]), AlertLayouts.squareAlertMedium.yAt(iconPositions[0][1] + 5),
						AlertLayouts.squareAlertMedium.width * 0.4F, AlertLayouts.squareAlertMedium.height * 0.2F,
						AlertLayouts.squareAlertMedium.getScaleFactor(0.43F), -4.0F, Color.rgb(168, 251, 94), 255.0F, 0);
				FontStyles.scoreTitleStyle.drawTextAligned(R.string.txt_Alert_Taps, AppContext.getContext().getString(R.string.txt_Alert_Taps),
						AlertLayouts.squareAlertMedium.xAt(iconPositions[2][0]), AlertLayouts.squareAlertMedium.yAt(iconPositions[2][1] + 5),
						AlertLayouts.squareAlertMedium.width * 0.4F, AlertLayouts.squareAlertMedium.height * 0.2F,
						AlertLayouts.squareAlertMedium.getScaleFactor(0.43F), -4.0F, Color.rgb(168, 251, 94), 255.0F, 0);
				FontStyles.blankStyle.drawTextBlock(10, "" + requiredActions,
						AlertLayouts.squareAlertMedium.xAt(iconPositions[3][0]), AlertLayouts.squareAlertMedium.yAt(iconPositions[3][1] + 5),
						AlertLayouts.squareAlertMedium.width * 0.4F, AlertLayouts.squareAlertMedium.height * 0.2F,
						AlertLayouts.squareAlertMedium.getScaleFactor(0.45F), -6.0F, -1, 255.0F, 0);
				break;
			case 11:
				FontStyles.scoreTitleStyle.drawTextAligned(R.string.txt_Alert_Target,  AppContext.getContext().getString(R.string.txt_Alert_Target),
						AlertLayouts.squareAlertMedium.xAt(iconPositions[0][0]), AlertLayouts.squareAlertMedium.yAt(iconPositions[0][1] + 5),
						AlertLayouts.squareAlertMedium.width * 0.4F, AlertLayouts.squareAlertMedium.height * 0.2F,
						AlertLayouts.squareAlertMedium.getScaleFactor(0.43F), -4.0F, Color.rgb(168, 251, 94), 255.0F, 0);
				FontStyles.blankStyle.drawTextBlock(10, "" + rewardAmount,
						AlertLayouts.squareAlertMedium.xAt(iconPositions[1][0]), AlertLayouts.squareAlertMedium.yAt(iconPositions[1][1] + 5),
						AlertLayouts.squareAlertMedium.width * 0.4F, AlertLayouts.squareAlertMedium.height * 0.2F,
						AlertLayouts.squareAlertMedium.getScaleFactor(0.45F), -6.0F, -1, 255.0F, 0);
				FontStyles.scoreTitleStyle.drawTextAligned(R.string.txt_Alert_Taps,  AppContext.getContext().getString(R.string.txt_Alert_Taps),
						AlertLayouts.squareAlertMedium.xAt(iconPositions[2][0]), AlertLayouts.squareAlertMedium.yAt(iconPositions[2][1] + 5),
						AlertLayouts.squareAlertMedium.width * 0.4F, AlertLayouts.squareAlertMedium.height * 0.2F,
						AlertLayouts.squareAlertMedium.getScaleFactor(0.43F), -4.0F, Color.rgb(168, 251, 94), 255.0F, 0);
				FontStyles.blankStyle.drawTextBlock(10, "" + requiredActions,
						AlertLayouts.squareAlertMedium.xAt(iconPositions[3][0]), AlertLayouts.squareAlertMedium.yAt(iconPositions[3][1] + 5),
						AlertLayouts.squareAlertMedium.width * 0.4F, AlertLayouts.squareAlertMedium.height * 0.2F,
						AlertLayouts.squareAlertMedium.getScaleFactor(0.45F), -6.0F, -1, 255.0F, 0);
				break;
			case 9:
				FontStyles.scoreTitleStyle.drawTextAligned(R.string.txt_Alert_Target, AppContext.getContext().getString(R.string.txt_Alert_Target),
						AlertLayouts.squareAlertMedium.xAt(iconPositions[0][0]), AlertLayouts.squareAlertMedium.yAt(iconPositions[0][1] + 5),
						AlertLayouts.squareAlertMedium.width * 0.4F, AlertLayouts.squareAlertMedium.height * 0.2F,
						AlertLayouts.squareAlertMedium.getScaleFactor(0.43F), -4.0F, Color.rgb(168, 251, 94), 255.0F, 0);
				// Mode 9 shows a fixed string resource in place of rewardAmount.
				FontStyles.blankStyle.drawTextAligned(R.string.txt_Alert_64, AppContext.getContext().getString(R.string.txt_Alert_64),
						AlertLayouts.squareAlertMedium.xAt(iconPositions[1][0]), AlertLayouts.squareAlertMedium.yAt(iconPositions[1][1] + 5),
						AlertLayouts.squareAlertMedium.width * 0.4F, AlertLayouts.squareAlertMedium.height * 0.2F,
						AlertLayouts.squareAlertMedium.getScaleFactor(0.45F), -6.0F, -1, 255.0F, 0);
				FontStyles.scoreTitleStyle.drawTextAligned(R.string.txt_Alert_Taps, AppContext.getContext().getString(R.string.txt_Alert_Taps),
						AlertLayouts.squareAlertMedium.xAt(iconPositions[2][0]), AlertLayouts.squareAlertMedium.yAt(iconPositions[2][1] + 5),
						AlertLayouts.squareAlertMedium.width * 0.4F, AlertLayouts.squareAlertMedium.height * 0.2F,
						AlertLayouts.squareAlertMedium.getScaleFactor(0.43F), -4.0F, Color.rgb(168, 251, 94), 255.0F, 0);
				FontStyles.blankStyle.drawTextBlock(10, "" + requiredActions,
						AlertLayouts.squareAlertMedium.xAt(iconPositions[3][0]), AlertLayouts.squareAlertMedium.yAt(iconPositions[3][1] + 5),
						AlertLayouts.squareAlertMedium.width * 0.4F, AlertLayouts.squareAlertMedium.height * 0.2F,
						AlertLayouts.squareAlertMedium.getScaleFactor(0.45F), -6.0F, -1, 255.0F, 0);
				break;
			case 12:
				// Mode 12 puts label, amount and unit on one row at y 187 (x 123, 136 and 148) and
				// passes 1, 0 and 2 as the last argument instead of the 0 the other modes use.
				FontStyles.scoreTitleStyle.drawTextAligned(R.string.txt_Alert_Capture,  AppContext.getContext().getString(R.string.txt_Alert_Capture),
						AlertLayouts.squareAlertMedium.xAt(123.0F), AlertLayouts.squareAlertMedium.yAt(187.0F),
						AlertLayouts.squareAlertMedium.width * 0.8F, AlertLayouts.squareAlertMedium.height * 0.3F,
						AlertLayouts.squareAlertMedium.getScaleFactor(0.43F), -4.0F, Color.rgb(168, 251, 94), 255.0F, 1);
				FontStyles.blankStyle.drawTextBlock(10, "" + rewardAmount,
						AlertLayouts.squareAlertMedium.xAt(136.0F), AlertLayouts.squareAlertMedium.yAt(187.0F),
						AlertLayouts.squareAlertMedium.width * 0.9F, AlertLayouts.squareAlertMedium.height * 0.9F, AlertLayouts.squareAlertMedium.getScaleFactor(0.5F), -6.0F, -1, 255.0F, 0);
				FontStyles.scoreTitleStyle.drawTextAligned(R.string.txt_Alert_Tiles, AppContext.getContext().getString(R.string.txt_Alert_Tiles),
						AlertLayouts.squareAlertMedium.xAt(148.0F), AlertLayouts.squareAlertMedium.yAt(187.0F),
						AlertLayouts.squareAlertMedium.width * 0.4F, AlertLayouts.squareAlertMedium.height * 0.2F,
						AlertLayouts.squareAlertMedium.getScaleFactor(0.43F), -4.0F, Color.rgb(168, 251, 94), 255.0F, 2);
				break;
			case 13:
				FontStyles.scoreTitleStyle.drawTextAligned(R.string.txt_Alert_Target,  AppContext.getContext().getString(R.string.txt_Alert_Target),
						AlertLayouts.squareAlertMedium.xAt(iconPositions[0][0]), AlertLayouts.squareAlertMedium.yAt(iconPositions[0][1] + 5),
						AlertLayouts.squareAlertMedium.width * 0.4F, AlertLayouts.squareAlertMedium.height * 0.2F,
						AlertLayouts.squareAlertMedium.getScaleFactor(0.43F), -4.0F, Color.rgb(168, 251, 94), 255.0F, 0);
				FontStyles.blankStyle.drawTextBlock(10, "" + rewardAmount,
						AlertLayouts.squareAlertMedium.xAt(iconPositions[1][0]), AlertLayouts.squareAlertMedium.yAt(iconPositions[1][1] + 5),
						AlertLayouts.squareAlertMedium.width * 0.4F, AlertLayouts.squareAlertMedium.height * 0.2F,
						AlertLayouts.squareAlertMedium.getScaleFactor(0.45F), -6.0F, -1, 255.0F, 0);
				FontStyles.scoreTitleStyle.drawTextAligned(R.string.txt_Alert_Taps, AppContext.getContext().getString(R.string.txt_Alert_Taps),
						AlertLayouts.squareAlertMedium.xAt(iconPositions[2][0]), AlertLayouts.squareAlertMedium.yAt(iconPositions[2][1] + 5),
						AlertLayouts.squareAlertMedium.width * 0.4F, AlertLayouts.squareAlertMedium.height * 0.2F,
						AlertLayouts.squareAlertMedium.getScaleFactor(0.43F), -4.0F, Color.rgb(168, 251, 94), 255.0F, 0);
				FontStyles.blankStyle.drawTextBlock(10, "" + requiredActions,
						AlertLayouts.squareAlertMedium.xAt(iconPositions[3][0]), AlertLayouts.squareAlertMedium.yAt(iconPositions[3][1] + 5),
						AlertLayouts.squareAlertMedium.width * 0.4F, AlertLayouts.squareAlertMedium.height * 0.2F,
						AlertLayouts.squareAlertMedium.getScaleFactor(0.45F), -6.0F, -1, 255.0F, 0);
				break;
			case 10:
				// Mode 10 drops the +5 y shift that every other grid mode adds.
				FontStyles.scoreTitleStyle.drawTextAligned(R.string.txt_Alert_Target, AppContext.getContext().getString(R.string.txt_Alert_Target),
						AlertLayouts.squareAlertMedium.xAt(iconPositions[0][0]), AlertLayouts.squareAlertMedium.yAt(iconPositions[0][1]),
						AlertLayouts.squareAlertMedium.width * 0.4F, AlertLayouts.squareAlertMedium.height * 0.2F,
						AlertLayouts.squareAlertMedium.getScaleFactor(0.43F), -4.0F, Color.rgb(168, 251, 94), 255.0F, 0);
				FontStyles.scoreTitleStyle.drawTextAligned(R.string.txt_Alert_Taps, AppContext.getContext().getString(R.string.txt_Alert_Taps),
						AlertLayouts.squareAlertMedium.xAt(iconPositions[2][0]), AlertLayouts.squareAlertMedium.yAt(iconPositions[2][1]),
						AlertLayouts.squareAlertMedium.width * 0.4F, AlertLayouts.squareAlertMedium.height * 0.2F,
						AlertLayouts.squareAlertMedium.getScaleFactor(0.43F), -4.0F, Color.rgb(168, 251, 94), 255.0F, 0);
				FontStyles.blankStyle.drawTextBlock(10, "" + requiredActions,
						AlertLayouts.squareAlertMedium.xAt(iconPositions[3][0]), AlertLayouts.squareAlertMedium.yAt(iconPositions[3][1]),
						AlertLayouts.squareAlertMedium.width * 0.4F, AlertLayouts.squareAlertMedium.height * 0.2F,
						AlertLayouts.squareAlertMedium.getScaleFactor(0.5F),-6.0F, -1, 255.0F, 0);
				break;
		}

		// Three bases: left, center and right. The center one is larger and 10 units lower, and
		// each entry in the size, scale and label-scale tables matches its base by index.
		int[][] emitterPositions = {
				{70, 135},
				{130, 135 + 10},
				{190, 135},
		};
		int[][] emitterSizes = {
				{64, 32 + 1},
				{95 + 2, 48 + 2},
				{64, 32 + 1},
		};
		float[] emitterScales = { 0.9F, 1.1F, 0.9F };
		float[] emitterAlphas = { 0.23F, 0.3F, 0.23F };

		// With only one side creature, the two remaining bases are spread evenly
		if (rightCreature != 0 && leftCreature != 0) {
			SpriteRenderer2.drawAtlasFrame(-96305483, "playalert_shadow.png", false,
					AlertLayouts.squareAlertMedium.xAt(130.0F), AlertLayouts.squareAlertMedium.yAt(135.0F + 50),
					AlertLayouts.squareAlertMedium.scaledWidthFor(143 * 2),
					AlertLayouts.squareAlertMedium.scaledHeightFor(60 * 2),
					0.5F, 1.0F);
		} else if (rightCreature != 0) {
			// Right only: the center base moves left to x 80 and the right one to x 180, both 78
			// by 40 at scale 1.0, so the two bases split the row evenly.
			emitterPositions[2][0] = 180;
			emitterPositions[2][1] = 135;
			emitterPositions[1][0] = 80;
			emitterPositions[1][1] = 135;
			emitterSizes[2][0] = 78;
			emitterSizes[2][1] = 40;
			emitterSizes[1][0] = 78;
			emitterSizes[1][1] = 40;
			emitterScales[2] = 1.0F;
			emitterScales[1] = 1.0F;
			// The emitterAlphas entries are passed to getScaleFactor for the name labels.
			emitterAlphas[2] = 0.27F;
			emitterAlphas[1] = 0.27F;
		} else if (leftCreature != 0) {
			// Left only is the mirror image: the left base moves to x 80 and the center one to
			// 180.
			emitterPositions[0][0] = 80;
			emitterPositions[0][1] = 135;
			emitterPositions[1][0] = 180;
			emitterPositions[1][1] = 135;
			emitterSizes[0][0] = 78;
			emitterSizes[0][1] = 40;
			emitterSizes[1][0] = 78;
			emitterSizes[1][1] = 40;
			emitterScales[0] = 1.0f;
			emitterScales[1] = 1.0F;
			emitterAlphas[0] = 0.27F;
			emitterAlphas[1] = 0.27F;
		}
		// The center base is drawn in every case, with its label and a looping burst strip scaled
		// by emitterScales[1].
		float[] basePos = SpriteRenderer2.drawAtlasFrame(-96305483, "playalert_base.png", false,
				AlertLayouts.squareAlertMedium.xAt(emitterPositions[1][0]), AlertLayouts.squareAlertMedium.yAt(emitterPositions[1][1]),
				AlertLayouts.squareAlertMedium.scaledWidthFor(emitterSizes[1][0]), AlertLayouts.squareAlertMedium.scaledHeightFor(emitterSizes[1][1]), 0.5F, 0.5F);

		FontStyles.scriptLetterStyle.drawTextAligned(R.string.txt_Alert_Tom, AppContext.getContext().getString(R.string.txt_Alert_Tom),
				basePos[0] + basePos[2] * 0.48F, basePos[1] + basePos[3] * 0.76F,
				AlertLayouts.squareAlertMedium.scaledWidthFor(97.0F), AlertLayouts.squareAlertMedium.scaledHeightFor(50.0F),
				AlertLayouts.squareAlertMedium.getScaleFactor(emitterAlphas[1]), -9.0F, -1, 255.0F, 0);

		burstEffects.drawStripLooping(-1712082339, false, basePos[0] + basePos[2] * 0.5F, basePos[1] + basePos[3] * 0.5F,
				AlertLayouts.squareAlertMedium.scaledWidthFor(emitterScales[1] * 60.0F), AlertLayouts.squareAlertMedium.scaledHeightFor(emitterScales[1] * 60.0F),
				0.5F, 1.0F, 4.0F, 8);

		// The left character, types 1 to 5, is drawn by drawAlertEmitter from Board's sprites; the
		// right one, types 1 to 4, by drawAlertEmitters from bonusEffect.
		if (leftCreature != 0) {
			float[] leftPos = SpriteRenderer2.drawAtlasFrame(-96305483, "playalert_base.png", false,
					AlertLayouts.squareAlertMedium.xAt(emitterPositions[0][0]), AlertLayouts.squareAlertMedium.yAt(emitterPositions[0][1]),
					AlertLayouts.squareAlertMedium.scaledWidthFor(emitterSizes[0][0]), AlertLayouts.squareAlertMedium.scaledHeightFor(emitterSizes[0][1]),  0.5F, 0.5F);

			drawAlertEmitter(AlertLayouts.squareAlertMedium.xAt(emitterPositions[0][0]), AlertLayouts.squareAlertMedium.yAt(emitterPositions[0][1]),
					emitterScales[0], leftCreature, leftPos[0] + leftPos[2] * 0.48F, leftPos[1] + leftPos[3] * 0.76F, emitterAlphas[0]);
		}
		if (rightCreature != 0) {
			float[] rightPos = SpriteRenderer2.drawAtlasFrame(-96305483, "playalert_base.png", false,
					AlertLayouts.squareAlertMedium.xAt(emitterPositions[2][0]), AlertLayouts.squareAlertMedium.yAt(emitterPositions[2][1]),
					AlertLayouts.squareAlertMedium.scaledWidthFor(emitterSizes[2][0]), AlertLayouts.squareAlertMedium.scaledHeightFor(emitterSizes[2][1]),  0.5F, 0.5F);

			drawAlertEmitters(AlertLayouts.squareAlertMedium.xAt(emitterPositions[2][0]), AlertLayouts.squareAlertMedium.yAt(emitterPositions[2][1]),
					emitterScales[2], rightCreature, rightPos[0] + rightPos[2] * 0.48F, rightPos[1] + rightPos[3] * 0.76F, emitterAlphas[2]);
			// Mode 12 adds an eight-frame sprite and its label on the right base, whatever the
			// right character's type.
			if (mode == 12) {
				bonusEffect.drawLabeledEightFramesCycle(-2013236292, "", false,
						AlertLayouts.squareAlertMedium.xAt(emitterPositions[2][0]), AlertLayouts.squareAlertMedium.yAt(emitterPositions[2][1]),
						AlertLayouts.squareAlertMedium.scaledWidthFor(emitterScales[2] * 64.0F), AlertLayouts.squareAlertMedium.scaledHeightFor(emitterScales[2] * 64.0F),
						0.5F, 0.95F,4.0F);
				FontStyles.scriptLetterStyle.drawTextAligned(R.string.txt_Alert_Rotato, AppContext.getContext().getString(R.string.txt_Alert_Rotato),
						rightPos[0] + rightPos[2] * 0.48F, rightPos[1] + rightPos[3] * 0.76F, AlertLayouts.squareAlertMedium.scaledWidthFor(60.0F), AlertLayouts.squareAlertMedium.scaledHeightFor(30.0F),
						AlertLayouts.squareAlertMedium.getScaleFactor(emitterAlphas[2]), -9.0F, -1, 255.0F, 0);
			}
		}
	}

	/**
	 * Draws three stars at fixed panel positions, lit for the first starsEarned and greyed for the
	 * rest. Example: 2 lights the left and middle stars; 0 or less greys all three; 3 or more
	 * lights all three.
	 */
	private static void drawAlertStars(int starsEarned, float leftX, float rightX,
									   float centerX, float topY, float p1, float p2)
	{
		// Rotation angle, x and y of each star
		float[][] starLayouts = { {330.0F, 93.0F, 50.0F}, {0.0F, 130.0F, 40.0F}, {30.0F, 167.0F, 50.0F} };


		for (int i = 0; i < 3; i++) {
			float xPos = AlertLayouts.squareAlertMedium.xAt(starLayouts[i][1]);
			float yPos = AlertLayouts.squareAlertMedium.yAt(starLayouts[i][2]);
			if (i < starsEarned) {
				// Each star is bracketed by beginScene, given its angle and position, and
				// endScene.
				SpriteRenderer2.beginScene(starLayouts[i][0], xPos, yPos, 0.0F, 0.0F, 0.0F, 1.0F);
				SpriteRenderer2.drawAtlasFrame(17827667, "star_2.png", false,
						xPos, yPos, AlertLayouts.squareAlertMedium.scaledWidthFor(40.0F), AlertLayouts.squareAlertMedium.scaledHeightFor(40.0F),
						0.5F, 0.5F);
				SpriteRenderer2.endScene();
			} else {
				SpriteRenderer2.beginScene(starLayouts[i][0], xPos, yPos, 0.0F, 0.0F, 0.0F, 1.0F);
				SpriteRenderer2.drawAtlasFrame(17827667, "star_disable.png", false,
						xPos, yPos, AlertLayouts.squareAlertMedium.scaledWidthFor(40.0F), AlertLayouts.squareAlertMedium.scaledHeightFor(40.0F),  0.5F, 0.5F);
				SpriteRenderer2.endScene();
			}
		}
	}

	/**
	 * Draws a left character of type 1 to 5 with its name label; other types draw nothing. Types 3
	 * and 4 stack a strip and a glow raised 20 to 22 units and share one label.
	 */
	private static void drawAlertEmitter(float x, float y, float scale, int emitterType, float centerX, float centerY, float alpha)
	{
		switch (emitterType) {
			case 1:
				Board.alertSprite.drawSixteenFrameLoop(561003157, false, x, y, AlertLayouts.squareAlertMedium.scaledWidthFor(66 * scale),
						AlertLayouts.squareAlertMedium.scaledHeightFor(66 * scale),   1.0F, 0.5F, 0.95F, 8.0F);
				FontStyles.scriptLetterStyle.drawTextAligned(R.string.txt_Alert_Chimp,  AppContext.getContext().getString(R.string.txt_Alert_Chimp),
						centerX, centerY, AlertLayouts.squareAlertMedium.scaledWidthFor(60.0F), AlertLayouts.squareAlertMedium.scaledHeightFor(30.0F),
						AlertLayouts.squareAlertMedium.getScaleFactor(alpha), -9.0F, -1, 255.0F, 0);
				break;
			case 2:
				Board.alertSprite.drawSixteenFrameLoop(-1512111141, false, x, (y + 2), AlertLayouts.squareAlertMedium.scaledWidthFor(58 * scale),
						AlertLayouts.squareAlertMedium.scaledHeightFor(58 * scale), 1.0F, 0.53F, 1.0F, 8.0F);
				FontStyles.scriptLetterStyle.drawTextAligned(R.string.txt_Alert_Santa,  AppContext.getContext().getString(R.string.txt_Alert_Santa),
						centerX, centerY, AlertLayouts.squareAlertMedium.scaledWidthFor(60.0F), AlertLayouts.squareAlertMedium.scaledHeightFor(30.0F),
						AlertLayouts.squareAlertMedium.getScaleFactor(alpha), -9.0F, -1, 255.0F, 0);
				break;
			case 3:
				Board.alertSprite.drawStripWrappingWithOffset(1530573696, false, x, (y - AlertLayouts.squareAlertMedium.scaledHeightFor(20.0F)),
						AlertLayouts.squareAlertMedium.scaledWidthFor(scale * 40), AlertLayouts.squareAlertMedium.scaledHeightFor(scale * 40), 8.0F, 8, 0.5F, 0.5F);

				Board.starGlow.drawSixteenFrameLoop(-400804215, false, x, (y - AlertLayouts.squareAlertMedium.scaledHeightFor(21.0F)), AlertLayouts.squareAlertMedium.scaledWidthFor(68 * scale),
						AlertLayouts.squareAlertMedium.scaledHeightFor(68 * scale), 1.0F, 0.5F, 0.5F, 8.0F);
				FontStyles.scriptLetterStyle.drawTextAligned(R.string.txt_Alert_Spark,  AppContext.getContext().getString(R.string.txt_Alert_Spark),
						centerX, centerY, AlertLayouts.squareAlertMedium.scaledWidthFor(60.0F), AlertLayouts.squareAlertMedium.scaledHeightFor(30.0F),
						AlertLayouts.squareAlertMedium.getScaleFactor(alpha), -9.0F, -1, 255.0F, 0);
				break;
			case 4:
				Board.alertSprite.drawStripWrappingWithOffset(1530573696, false, x, (y - AlertLayouts.squareAlertMedium.scaledHeightFor(22.0F)),
						AlertLayouts.squareAlertMedium.scaledWidthFor(scale * 40), AlertLayouts.squareAlertMedium.scaledHeightFor(scale * 40), 8.0F, 8, 0.5F, 0.5F);

				Board.starGlow.drawSixteenFrameLoop(-2046206788, false, x, (y - AlertLayouts.squareAlertMedium.scaledHeightFor(22.0F)), AlertLayouts.squareAlertMedium.scaledWidthFor(74 * scale),
						AlertLayouts.squareAlertMedium.scaledHeightFor(74 * scale), 1.0F, 0.5F, 0.5F, 8.0F);

				FontStyles.scriptLetterStyle.drawTextAligned(R.string.txt_Alert_Spark,  AppContext.getContext().getString(R.string.txt_Alert_Spark),
						centerX, centerY, AlertLayouts.squareAlertMedium.scaledWidthFor(60.0F), AlertLayouts.squareAlertMedium.scaledHeightFor(30.0F),
						AlertLayouts.squareAlertMedium.getScaleFactor(alpha), -9.0F, -1, 255.0F, 0);
				break;
			case 5:
				Board.alertSprite.drawSixteenFrameLoop(-2019162713, false, (x - 5), y, AlertLayouts.squareAlertMedium.scaledWidthFor(66 * scale),
						AlertLayouts.squareAlertMedium.scaledHeightFor(66 * scale), 1.0F, 0.5F, 0.95F, 8.0F);
				FontStyles.scriptLetterStyle.drawTextAligned(R.string.txt_Alert_Rat,  AppContext.getContext().getString(R.string.txt_Alert_Rat),
						centerX, centerY, AlertLayouts.squareAlertMedium.scaledWidthFor(60.0F), AlertLayouts.squareAlertMedium.scaledHeightFor(30.0F),
						AlertLayouts.squareAlertMedium.getScaleFactor(alpha), -9.0F, -1, 255.0F, 0);
				break;
		}

	}

	/**
	 * Draws a right character of type 1 to 4 with its name label; other types draw nothing. Types
	 * 1 to 3 use the same frame ids as reward cases 1 to 3 in updateTapEffects, and type 4 uses
	 * the one mode 12 adds.
	 */
	private static void drawAlertEmitters(float x, float y, float scale, int emitterType, float centerX, float centerY, float alpha) {
		switch (emitterType) {
			case 1:
				bonusEffect.drawSixteenFrameLoop(-952759878, false, x, y, AlertLayouts.squareAlertMedium.scaledWidthFor(50 * scale),
						AlertLayouts.squareAlertMedium.scaledHeightFor(50 * scale), 1.0F, 0.5F, 1.0F, 8.0F);
				FontStyles.scriptLetterStyle.drawTextAligned(R.string.txt_Alert_Swapo,  AppContext.getContext().getString(R.string.txt_Alert_Swapo),
						centerX, centerY, AlertLayouts.squareAlertMedium.scaledWidthFor(60.0F), AlertLayouts.squareAlertMedium.scaledHeightFor(30.0F),
						AlertLayouts.squareAlertMedium.getScaleFactor(alpha), -9.0F, -1, 255.0F, 0);
				break;
			case 2:
				bonusEffect.drawSixteenFrameLoop(-1032254056, false, x, y, AlertLayouts.squareAlertMedium.scaledWidthFor(scale * 55),
						AlertLayouts.squareAlertMedium.scaledHeightFor(scale * 55), 1.0F, 0.5F, 0.98F, 4.0F);
				FontStyles.scriptLetterStyle.drawTextAligned(R.string.txt_Alert_Blocky,  AppContext.getContext().getString(R.string.txt_Alert_Blocky),
						centerX, centerY, AlertLayouts.squareAlertMedium.scaledWidthFor(60.0F), AlertLayouts.squareAlertMedium.scaledHeightFor(30.0F),
						AlertLayouts.squareAlertMedium.getScaleFactor(alpha), -9.0F, -1, 255.0F, 0);
				break;
			case 3:
				bonusEffect.drawSixteenFrameLoop(1992447242, false, (x + 5), y, AlertLayouts.squareAlertMedium.scaledWidthFor(55 * scale)
						, AlertLayouts.squareAlertMedium.scaledHeightFor(55 * scale), 1.0F, 0.54F, 0.94F, 8.0F);
				FontStyles.scriptLetterStyle.drawTextAligned(R.string.txt_Alert_Spitzer,  AppContext.getContext().getString(R.string.txt_Alert_Spitzer),
						centerX, centerY, AlertLayouts.squareAlertMedium.scaledWidthFor(60.0F), AlertLayouts.squareAlertMedium.scaledHeightFor(30.0F),
						AlertLayouts.squareAlertMedium.getScaleFactor(alpha), -9.0F, -1, 255.0F, 0);
				break;
			case 4:
				bonusEffect.drawLabeledEightFramesCycle(-2013236292, "", false, x, y, AlertLayouts.squareAlertMedium.scaledWidthFor(64 * scale)
						, AlertLayouts.squareAlertMedium.scaledHeightFor(64 * scale), 0.5F, 0.95F,4.0F);
				FontStyles.scriptLetterStyle.drawTextAligned(R.string.txt_Alert_Rotato,  AppContext.getContext().getString(R.string.txt_Alert_Rotato),
						centerX, centerY, AlertLayouts.squareAlertMedium.scaledWidthFor(60.0F), AlertLayouts.squareAlertMedium.scaledHeightFor(30.0F),
						AlertLayouts.squareAlertMedium.getScaleFactor(alpha), -9.0F, -1, 255.0F, 0);
				break;
		}
	}


	/**
	 * Draws the player marker when the jump is not running, and draws nothing while the intro
	 * screen is enabled. showTutorial takes priority over a swap, and a swap over the idle marker.
	 */
	private void drawTapHint()
	{
		if (!AppContext.getActivity().introScreen.enabled) {
			if (showTutorial) {
				// The tutorial hand is a 60 by 60 box at the current position, anchored at 0,
				// 0.25; the marker beside it stands at the fixed map point 2226, 3648.
				tapRect.updateRect(LevelMap.currentPosition.x, LevelMap.currentPosition.y, 60.0f, 60.0f, 0.0F, 0.25F);
				boolean shouldDraw = GateRenderer.intersectsRect(this.tapRect.outX, this.tapRect.outY,
						this.tapRect.outWidth, this.tapRect.outHeight, 0.0F, 0.25F);
				if (shouldDraw) {
					this.tapHintEffect.drawStripLooping(R.drawable.hand_tap, false,
							this.tapRect.outX, this.tapRect.outY, this.tapRect.outWidth, this.tapRect.outHeight,
							0.0F, 0.25F, 4.0F, 4);
				}
				playerRect.updateRect(2226.0F, 3648.0F,
						48.0f + 24.0f, 48.0f + 24.0f, 0.5F, 1.0F);
				boolean canDraw = GateRenderer.intersectsRect(playerRect.outX, playerRect.outY, playerRect.outWidth,
						playerRect.outHeight, 0.5F, 1.0F);
				if (canDraw) {
					trailEffect.drawLabeledEightFramesCycle(-1712082339, "", false,
							playerRect.outX, playerRect.outY, playerRect.outWidth, playerRect.outHeight, 0.5F, 1.0F, 6.0F);
				}
			} else if (isSwapping) {
				float swapScale;
				float swapOpacity;
				// Grow phase: the size eases from 0 to 72 (48 + 24) at endPoint, and opacity
				// follows the size from 0 to 1. When it finishes, the swap ends and targetId is
				// selected.
				if (swapTween.isLooping()) {
					swapScale = swapTween.easeFixed(10.0F, 0.0F, 48.0f + 24.0f, 5.0F, 27);
					swapOpacity = Easing.interpolate(0.0F, 48.0f + 24.0f, 0.0F, 1.0F, swapScale);
					playerRect.updateRect(endPoint.x, endPoint.y, swapScale, swapScale, 0.5F, 1.0F);
					if (swapTween.isDone()) {
						isSwapping = false;
						LevelSlotManager.selectLevel(targetId, true);
					}
				} else {
					// Shrink phase: the size eases from 72 to 0 at startPoint, with opacity going
					// from 1 to 0. When it finishes, restart(true) switches to the grow phase on
					// the next frame.
					swapScale = swapTween.easeFixed(10.0F, 48.0f + 24.0f, 0.0F, 5.0F, 27);
					swapOpacity = Easing.interpolate(48.0f + 24.0f, 0.0F, 1.0F, 0.0F, swapScale);
					playerRect.updateRect(startPoint.x, startPoint.y, swapScale, swapScale, 0.5F, 1.0F);
					if (swapTween.isDone()) {
						swapTween.restart(true);
					}
				}
				boolean canDraw = GateRenderer.intersectsRect(playerRect.outX, playerRect.outY, playerRect.outWidth,
						playerRect.outHeight, 0.5F, 1.0F);
				if (canDraw) {
					trailEffect.drawLabeledEightFrames(-1712082339, "", false,
							playerRect.outX, playerRect.outY, playerRect.outWidth, playerRect.outHeight, swapOpacity, 0.5F, 1.0F, 6.0F);
				}
			} else {
				// Idle: a 72 by 72 marker at LevelMap.currentPosition, anchored at its bottom
				// center.
				playerRect.updateRect(LevelMap.currentPosition.x, LevelMap.currentPosition.y, 48.0f + 24.0f, 48.0f + 24.0f, 0.5F, 1.0F);
				boolean canDraw = GateRenderer.intersectsRect(playerRect.outX, playerRect.outY,
						playerRect.outWidth, playerRect.outHeight, 0.5F, 1.0F);
				if (canDraw) {
					trailEffect.drawLabeledEightFramesCycle(-1712082339, "", false,
							playerRect.outX, playerRect.outY, playerRect.outWidth, playerRect.outHeight, 0.5F, 1.0F, 6.0F);
				}
			}
		}
	}

	/**
	 * Slides the level-finish banner in from below (half its height + 480) to 240 while
	 * Layers.topLayer loops, and out upward otherwise. When the exit finishes, it clears
	 * LevelMap.bonusUnlocked and resets the layer's progress, so onTap stops calling it.
	 */
	private static void drawLevelFinishBanner() {
		float bannerY;
		float bannerOpacity;
		if (Layers.topLayer.isLooping()) {
			bannerY = Layers.topLayer.easeFixed(5.0F, AlertLayouts.fbAlertPlain.height / 2.0F + 480.0F, 240.0F, 3.0F, 1);
			bannerOpacity = Easing.interpolate(AlertLayouts.fbAlertPlain.height / 2.0F + 480.0F, 240.0F, 0.0F, 100.0F, bannerY);
		} else {
			bannerY = Layers.topLayer.easeFixed(5.0F, 240.0F, -(AlertLayouts.fbAlertPlain.height / 2.0F), 3.0F, 0);
			bannerOpacity = Easing.interpolate(240.0F, -(AlertLayouts.fbAlertPlain.height / 2.0F), 100.0F, 0.0F, bannerY);
			if (Layers.topLayer.isDone()) {
				LevelMap.bonusUnlocked = false;
				Layers.topLayer.resetProgress();
			}
		}
		AlertLayouts.fbAlertPlain.setPosition(160.0F, bannerY, 0.5F, 0.5F);
		GameRenderer.drawTint(bannerOpacity, 0.6F);
		SpriteRenderer2.drawAtlasFrame(AlertLayouts.fbAlertPlain.index, AlertLayouts.fbAlertPlain.spriteName, false,
				AlertLayouts.fbAlertPlain.posX, AlertLayouts.fbAlertPlain.posY, AlertLayouts.fbAlertPlain.width, AlertLayouts.fbAlertPlain.height,
				0.5F, 0.5F);
		SpriteRenderer2.drawAtlasFrame(-96305483, "levelup_banner.png", false,
				AlertLayouts.fbAlertPlain.xAt(125.0F), AlertLayouts.fbAlertPlain.yAt(5.0F),
				AlertLayouts.fbAlertPlain.scaledWidthFor(190.0F), AlertLayouts.fbAlertPlain.scaledHeightFor(52.0F), 0.5F, 0.5F);
		FontStyles.alphabetScriptStyle.drawTextAligned(R.string.txt_Alert_Congrats,
				AppContext.getContext().getString(R.string.txt_Alert_Congrats),
				AlertLayouts.fbAlertPlain.xAt(125.0F), AlertLayouts.fbAlertPlain.yAt(-4.0F),
				AlertLayouts.fbAlertPlain.width * 0.65F, AlertLayouts.fbAlertPlain.height * 0.2F,
				AlertLayouts.fbAlertPlain.getScaleFactor(0.42F), -7.0F, Color.rgb(250, 234, 61), 255.0F, 0);
		burstEffects.drawSixteenFrameLoop(936035740, false, AlertLayouts.fbAlertPlain.xAt(125.0F), AlertLayouts.fbAlertPlain.yAt(110.0F),
				AlertLayouts.fbAlertMedium.scaledWidthFor(60.0F), AlertLayouts.fbAlertMedium.scaledHeightFor(60.0F),
				1.0F, 0.5F, 1.0F, 12.0F);
		FontStyles.carterAlphabetStyle.drawTextAligned(R.string.txt_Alert_Finish1,
				AppContext.getContext().getString(R.string.txt_Alert_Finish1),
				AlertLayouts.fbAlertPlain.xAt(125.0F), AlertLayouts.fbAlertPlain.yAt(45.0F),
				AlertLayouts.fbAlertPlain.width * 0.9F, AlertLayouts.fbAlertPlain.height * 0.9F,
				AlertLayouts.fbAlertPlain.getScaleFactor(0.37F), -6.0F, -1, 255.0F, 0);
		FontStyles.blankCarterStyle.drawTextAligned(R.string.txt_Alert_Finish2,
				AppContext.getContext().getString(R.string.txt_Alert_Finish2),
				AlertLayouts.fbAlertPlain.xAt(125.0F), AlertLayouts.fbAlertPlain.yAt(125.0F),
				AlertLayouts.fbAlertPlain.width * 0.9F, AlertLayouts.fbAlertPlain.height * 0.9F,
				AlertLayouts.fbAlertPlain.getScaleFactor(0.35F), -6.0F, -1, 255.0F, 0);
		FontStyles.blankCarterStyle.drawTextAligned(R.string.txt_Alert_Finish3,
				AppContext.getContext().getString(R.string.txt_Alert_Finish3),
				AlertLayouts.fbAlertPlain.xAt(125.0F), AlertLayouts.fbAlertPlain.yAt(140.0F),
				AlertLayouts.fbAlertPlain.width * 0.9F, AlertLayouts.fbAlertPlain.height * 0.9F,
				AlertLayouts.fbAlertPlain.getScaleFactor(0.35F), -6.0F, -1, 255.0F, 0);
	}

	/**
	 * Draws one friend photo per leaderboard entry at that friend's level point. An entry whose
	 * point id is missing from pointsById is skipped. Any other exception ends the loop for the
	 * rest of this frame and is printed.
	 */
	private static void drawBadges() {
		try {
			for (Map.Entry<String, ScoreEntry> entry : LeaderboardSync2.scoresById.entrySet()) {
				ScoreEntry scoreEntry = entry.getValue();
				MapPoint level = LevelMap.pointsById.get(scoreEntry.points);
				if (level == null) {
					continue;
				}
				// flipX also serves as the horizontal anchor of the photo and the frame: 1 anchors
				// them at their right edge, left of the point.
				float flipX = 1.0f;
				// These points show the friend badge on the right of the marker
				if ((level.pointId == 22) || (level.pointId == 8) || (level.pointId == 9)
						|| (level.pointId == 302) || (level.pointId == 306) || (level.pointId == 915)
						|| (level.pointId == 336) || (level.pointId == 358) || (level.pointId == 526)
						|| (level.pointId == 387) || (level.pointId == 723) || (level.pointId == 720)
						|| (level.pointId == 620) || (level.pointId == 626) || (level.pointId == 552)
						|| (level.pointId == 904) || (level.pointId == 48) || (level.pointId == 51)
						|| (level.pointId == 973) || (level.pointId == 70) || (level.pointId == 348)
						|| (level.pointId == 613) || (level.pointId == 189) || (level.pointId == 645)
						|| (level.pointId == 46) || (level.pointId == 55) || (level.pointId == 45)
						|| (level.pointId == 68) || (level.pointId == 170) || (level.pointId == 148)
						|| (level.pointId == 149) || (level.pointId == 179) || (level.pointId == 189)
						|| (level.pointId == 625) || (level.pointId == 633) || (level.pointId == 647)
						|| (level.pointId == 370)) {
					// Anchored at 0, the photo starts 15 right of the point and the frame 11
					// right, so both extend rightward.
					flipX = 0.0f;

					iconRect.updateRect(level.posX + 15, level.posY, 20.0f, 20.0f, 0.0f, 1.0f);
					frameRect.updateRect(level.posX + 11, level.posY, 29.0f, 22.0f, 0.0f, 1.0f);
				} else {
					iconRect.updateRect(level.posX - 15, level.posY, 20.0f, 20.0f, 1.0f, 1.0f);
					frameRect.updateRect(level.posX - 14, level.posY, 29.0f, 22.0f, 1.0f, 1.0f);
				}

				// Without a cached bitmap, the player id goes to addInvitedId and nothing is drawn
				// for this entry this frame.
				if (FacebookManager.getCachedBitmap(scoreEntry.playerId) == null) {
					FacebookManager.addInvitedId(scoreEntry.playerId);
				} else {
					// The photo is drawn only when both the photo box and the frame box intersect.
					boolean bitmapVisible = GateRenderer.intersectsRect(iconRect.outX,
							iconRect.outY, iconRect.outWidth, iconRect.outHeight, flipX, 0.5F);
					if (bitmapVisible) {
						boolean frameVisible = GateRenderer.intersectsRect(frameRect.outX,
								frameRect.outY, frameRect.outWidth, frameRect.outHeight, flipX, 0.5F);
						if (frameVisible) {

							SpriteRenderer2.drawBitmap(FacebookManager.getCachedBitmap(scoreEntry.playerId),
									iconRect.outX, iconRect.outY, iconRect.outWidth, iconRect.outHeight,
									1.0F, flipX, 0.5F);


							// The right-side frame uses drawBatchSpriteFull anchored at 0; the
							// left-side one uses drawSprite with an anchor of 0.88.
							if (flipX == 0.0F) {
								SpriteRenderer2.drawBatchSpriteFull(R.drawable.dp_bg, frameRect.outX, frameRect.outY, frameRect.outWidth, frameRect.outHeight,
										0.0F, 0.0F, 1.0F, 1.0F, 0.0F, 0.5F);
							} else {
								SpriteRenderer2.drawSprite(R.drawable.dp_bg,new float[]{frameRect.outX, frameRect.outY,
										frameRect.outWidth, frameRect.outHeight,
										0.0F, 0.0F, 1.0F, 1.0F, 0.88F, 0.5F});
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts a jump from one level's point to another's. Both ids must resolve through
	 * GameProgress.getLevel, because the results are dereferenced at once; the MapPoint objects
	 * created first are replaced by those results.
	 */
	public static void beginLevelPath(int levelOne, int levelTwo)
	{
		MapPoint oldPos = new MapPoint();
		MapPoint newPos = new MapPoint();
		oldPos = GameProgress.getLevel(levelOne);
		newPos = GameProgress.getLevel(levelTwo);

		PointF from = new PointF();
		PointF to = new PointF();
		PointF control = new PointF();

		from.x = oldPos.posX; from.y = oldPos.posY;
		to.x = newPos.posX; to.y = newPos.posY;
		// All three branches give the midpoint (from.x + to.x) / 2. Example: from (100, 500) to
		// (300, 400) gives a control point of (200, 300), with y 200 less than the start.
		if (from.x - to.x > 0.0F) {
			control.x = (from.x - (from.x - to.x) / 2.0F);
		} else if (from.x - to.x < 0.0F) {
			control.x = (from.x + (to.x - from.x) / 2.0F);
		} else {
			control.x = from.x;
		}
		control.y = (from.y - 200.0F);
		pathIndex = 0;
		pathPoints = buildBezierPath(from, to, control, 200.0F);
		// The target level is selected with false at the start of the jump; updatePathAnimation
		// may open its panel when the jump ends.
		LevelSlotManager.selectLevel(levelTwo, false);
		isJumping = true;
		playStartSound = true;
	}

	/**
	 * Same as beginLevelPath but starting from an arbitrary point, and without selecting the
	 * target level.
	 */
	public static void beginPathTo(PointF from, int toLevelId)
	{
		MapPoint newPos = new MapPoint();
		newPos = GameProgress.getLevel(toLevelId);
		PointF to = new PointF();
		PointF control = new PointF();
		to.x = newPos.posX; to.y = newPos.posY;
		if (from.x - to.x > 0.0F) {
			control.x = (from.x - (from.x - to.x) / 2.0F);
		} else if (from.x - to.x < 0.0F) {
			control.x = (from.x + (to.x - from.x) / 2.0F);
		} else {
			control.x = from.x;
		}
		control.y = (from.y - 200.0F);
		pathIndex = 0;
		pathPoints = buildBezierPath(from, to, control, 200.0F);
		isJumping = true;
		playStartSound = true;
	}

	// Samples a quadratic Bezier curve from 'from' to 'to' with the given control point
	private static PointF[] buildBezierPath(PointF from, PointF to, PointF control, float segments)
	{
		// The array always has 200 entries and the loop stops at index < segments, so segments
		// must not exceed 200; with fewer, the tail stays null, while updatePathAnimation reads up
		// to index 199.
		PointF[] path = new PointF[200];
		float t = 0.0F;
		int index = 0;
		while ((t <= 1.0F) && (index < segments))
		{
			path[index] = new PointF();
			// Quadratic Bezier: (1-t)² from + 2(1-t)t control + t² to. At t = 0.5 with from (100,
			// 500), control (200, 300) and to (300, 400), this gives (200, 375).
			path[index].x = ((1.0F - t) * (1.0F - t) * from.x + (1.0F - t) * 2.0F * t * control.x + t * t * to.x);
			path[index].y = ((1.0F - t) * (1.0F - t) * from.y + (1.0F - t) * 2.0F * t * control.y + t * t * to.y);
			// With 200 segments, t steps by 0.005 and the last sample is taken at about t = 0.995,
			// just short of the end point.
			t += 1.0F / segments;
			index++;
		}
		return path;
	}

	/**
	 * Moves the marker along pathPoints, driven by three tweens played in order: the first until
	 * done, then the second, then the third. After the third, everything resets, isJumping is
	 * cleared, and the level panel may open.
	 */
	private static void updatePathAnimation() {
		float scale = 5.0F;
		float timer = tweens[0].ease(200.0F, scale, 0.0F, scale, 15.0F, 30);
		if (tweens[0].isDone()) {
			timer = tweens[1].ease(500.0F, 7.0F, scale, 13.0F, 15.0F, 28);
			if (tweens[1].isDone()) {
				timer = tweens[2].ease(80.0F, scale, 13.0F, 15.4F, 8.0F, 30);
				if (tweens[2].isDone()) {
					pathIndex = 0;
					tweens[2].resetProgress();
					tweens[1].resetProgress();
					tweens[0].resetProgress();
					isJumping = false;
					int lives = LifeManager.getLives();
					// The panel opens automatically only if no slot reward is pending, the current
					// level is not 1, the gift box is inactive, and the player has lives or
					// unlimited lives at this moment.
					if ((!LevelSlotManager.rewardPending) && (LevelMap.getCurrentLevel() != 1) && (!GiftBox.active)
							&& ((lives > 0) || (LifeManager.isUnlimited(System.currentTimeMillis())))) {
						startLevel(true, false);
					}
				}
			}
		}
		// The timer is mapped from 5..13 onto 0..200: 9 gives index 100, the middle of the path.
		// Values outside that range are clamped, so 15.4 gives 260 and becomes 199, and anything
		// below 5 becomes 0.
		pathIndex = Math.round(Easing.interpolate(scale, 13.0F, 0.0F, 200.0F, timer));
		if (pathIndex < 0) {
			pathIndex = 0;
		} else if (pathIndex >= 200) {
			pathIndex = 199;
		}
		playerRect.updateRect(pathPoints[pathIndex].x, pathPoints[pathIndex].y, 48.0f + 24.0f, 48.0f + 24.0f, 0.5F, 1.0F);
		boolean canDraw = GateRenderer.intersectsRect(playerRect.outX, playerRect.outY, playerRect.outWidth,
				playerRect.outHeight, 0.5F, 0.95F);
		if (canDraw) {
			// The same timer value also picks the marker's frame.
			SpriteAnimator.drawSixteenFrameStatic(971653182,
					playerRect.outX, playerRect.outY, playerRect.outWidth, playerRect.outHeight, 0.5F, 0.95F, timer);
		}
		// playStartSound is set by beginLevelPath and beginPathTo and cleared here, so the sound
		// plays once per jump.
		if (playStartSound) {
			if (MainMenuScreen.isSoundOn()) {
				SoundPlayer.playSound(R.raw.boyjumpingstart_sud);
			}
			playStartSound = false;
		}
	}

	/**
	 * Opens (true) or closes (false) the level panel and friends bar through the looping flag that
	 * drawProgressBars reads. Opening also hides the info dock and loads the selected level's
	 * leaderboard when logged in, marks the level won and restarts introTween for the title shake.
	 */
	public static void startLevel(boolean skipReward, boolean bonusRound) {
		bannerTween.resetLooping(skipReward);
		barTween.resetLooping(skipReward);
		FriendsPanel.resetScrollPosition();
		// levelStarted, levelEnded and scrollIntroPending are all set on every call, whether
		// opening or closing.
		levelEnded = true;
		levelStarted = true;
		scrollIntroPending = true;
		if (skipReward) {
			if (FacebookManager.isLoggedIn()) {
				Leaderboard.setInfoDock(false, false ,1);
				LeaderboardSync.loadLevel(GateRenderer.getSelectedLevelId());
			}
			isLevelWon = skipReward;
			introTween.resetProgress();
			if (MainMenuScreen.isSoundOn()) {
				SoundPlayer.playSound(R.raw.targetfinishkings);
			}
		} else {
			if (MainMenuScreen.isSoundOn()) {
				SoundPlayer.playSound(R.raw.windowout_sud2);
			}
		}
		// The pattern and modes are picked for selectedLevelId on every call, in both cases.
		FruitLayout.selectPattern(GateRenderer.getSelectedLevelId(), 0);
		BringMeDownMode.pickModes(GateRenderer.getSelectedLevelId());
		// Stored for drawProgressBars, which opens the follow-up dialog after the panel's exit
		// when this is set.
		isBonusRound = bonusRound;

		// Restarts the layers of any menu that is open, so they play their closing transition
		// alongside the panel.
		if (GameMenu.menuOpen) {
			Layers.fruitLayer.restart(false);
			Layers.specialLayer.restart(false);
		}
		if (FriendsPanel.panelState == 2) {
			Layers.squashLayer.restart(false);
		}
		if (AdControl.isReady()) {

			AdControl.show();

		}
		// Wheel state 15 closes the buy panel's transition (when it is visible) and the menu
		// layer. State 17 is set back to 0.
		if (WheelScreen.state == 15) {
			if (LuckyWheel.buyPanelVisible) {
				LuckyWheel.transition.restart(false);
			}
			Layers.menuLayer.restart(false);
		}
		if (WheelScreen.getState() == 17) {
			WheelScreen.setState(0, 0);
		}
	}

	/**
	 * The three jump phases for updatePathAnimation, in order; created by init.
	 */
	public static Tween[] tweens;
	public static GateManager gateManager;
	/**
	 * Set by startLevel(true, ...) and cleared when the panel's exit slide finishes.
	 */
	public static boolean isLevelWon;
	/**
	 * Shared by the center base of the level panel and the finish banner.
	 */
	public static final SpriteAnimator burstEffects = new SpriteAnimator(false);
	/**
	 * Reset by startLevel; once the panel has arrived it is eased by both drawPlayerPreview and
	 * drawAlertBanner.
	 */
	public static final Tween introTween = new Tween();
	/**
	 * Text alpha for the ad prompt; stays within 0..200.
	 */
	private static int pulseValue;
	/**
	 * Either 4 or -4; the sign flips at each end of pulseValue's range.
	 */
	private static int pulseStep = 4;
	public static Tween swapTween;
	public static Tween barTween;
	/**
	 * Drives the reward panel's slide; set through setRewardVisible.
	 */
	public static Tween alertBannerTween;
	public static Tween rewardTween;
	/**
	 * Set elsewhere; onTap handles it once, when no menu or endpoint screen covers the map.
	 */
	public static boolean pendingReset = false;
	public static boolean showTutorial = false;
	/**
	 * True from a beginSwap between different points until the grow phase in drawTapHint finishes.
	 */
	private static boolean isSwapping = false;
	/**
	 * Set when the reward panel opens; cleared with the next two when it has slid out.
	 */
	public static boolean bonusCollected = false;
	public static boolean showClaimPanel = false;
	public static boolean claimMode = false;
	/**
	 * Repeats the play button's size wobble; reset each time it finishes.
	 */
	public static Tween wobbleTween = new Tween();
	/**
	 * Reused for every friend badge, so each entry's projection overwrites the previous one.
	 */
	private static final Projector iconRect = new Projector();
	private static final Projector frameRect = new Projector();
	/**
	 * The title shake added to the mode's scale; zero unless the intro is running after the panel
	 * has arrived.
	 */
	public static float alertShake = 0.0F;
	public static int[] rewardTypes;
	/**
	 * Reward type per box: 1 to 3 are the types showRewardMessage knows, and 4 is the placeholder
	 * set by resetRewards.
	 */
	public static int[] rewardSlots;
	/**
	 * False marks the picked, still hidden box; showRewardMessage reads the first false entry.
	 */
	public static boolean[] rewardRevealed;
	/**
	 * Drives the level panel's slide; its looping flag is set by startLevel and pendingReset
	 * handling.
	 */
	public static Tween bannerTween;
	/**
	 * Null until the friends list has been drawn once; rebuilt each frame it is drawn.
	 */
	public static RectF barBounds;
	static Random random;
	/**
	 * Index 0 is "None"; drawAlertBanner indexes this table by its mode argument.
	 */
	public static final String[] modeNames = { "None", "CLASSIC", "BEE",
			"FRUIT MANIA", "WORD MANIA", "HIDDEN FRUITS", "SNOWFALL",
			"FROZEN", "BRING ME DOWN", "64 FRUITS", "REVEAL IT" ,"REDUCING", "CATCH THE FLAG", "SPIDER" };
	/**
	 * Parallel to modeNames, with the same 14 indexes.
	 */
	public static final String[] modeCodes = { "None", "CL", "BEE",
			"FM", "WM", "HF", "SF",
			"FRO", "BMD", "64", "RI", "RG", "CTF", "SP" };
	/**
	 * Base title scale per mode, indexed like modeNames; drawAlertBanner adds alertShake to it.
	 */
	private static final float[] alertScales = { 0.55F, 0.53F, 0.55F, 0.5F,
			0.5F, 0.48F, 0.53F, 0.53F, 0.45F, 0.53F, 0.53F, 0.53F, 0.45F, 0.55F};
	public static boolean isJumping = false;
	/**
	 * Always within 0..199 after the clamp in updatePathAnimation.
	 */
	private static int pathIndex = 0;
	/**
	 * Replaced by each beginLevelPath or beginPathTo call.
	 */
	private static PointF[] pathPoints = new PointF[200];
	/**
	 * Level selected when a swap's grow phase finishes.
	 */
	private static int targetId;
	/**
	 * The only per-instance projector; drawTapHint, an instance method, uses it for the tutorial
	 * hand.
	 */
	private final Projector tapRect = new Projector();
	/**
	 * Shared by the tutorial, swap, idle and jumping markers, which never draw in the same frame.
	 */
	private static final Projector playerRect = new Projector();

	private static final GiftBox giftBox =  new GiftBox();
	private static final SpriteAnimator trailEffect = new SpriteAnimator(
			false);
	private static final SpriteAnimator tapHintEffect = new SpriteAnimator(
			false);
	private static final SpriteAnimator bonusEffect = new SpriteAnimator(
			false);
	/**
	 * Gates reward sprites and star bands; its direction is set by zoom in onTap.
	 */
	private static final EasedValue animTimer = new EasedValue();
	/**
	 * Package-visible; its direction is set by the 0.15 zoom threshold and it is advanced in
	 * onTap.
	 */
	static final EasedValue ready = new EasedValue();
	private static final EasedValue blinkTimer = new EasedValue();
	/**
	 * Set by beginSwap and read by drawTapHint's shrink and grow phases; null until init runs.
	 */
	private static PointF startPoint;
	private static PointF endPoint;
	/**
	 * Set when a jump begins; cleared after the first frame of updatePathAnimation.
	 */
	private static boolean playStartSound;
	private static boolean isBonusRound;

	public static boolean levelStarted;
	public static boolean levelEnded;
	/** Set when a level preview opens; the friends strip then slides in once and clears it. */
	public static boolean scrollIntroPending;
}
