/*
 * Spreads game startup over many calls so each call does a bounded amount of work and the loading
 * bar can be drawn between them. Repeated runStep calls first ease the timer up to 1, then let
 * steps 2–13 each initialize one group of subsystems. Step 14 only advances, and step 15 stays
 * fixed while runPhase moves through phases 1–7, which load menu textures and map tiles.
 * drawLoadingBar reads stepIndex, phase and the timer to show the percentage. In phase 7 the timer
 * is eased back down, and when it reaches 0 the renderer's loadingStage is set to 3.
 */
package com.ralrozo.tappedgeo;

import android.content.Context;

import com.ralrozo.an.animation.AlertLayouts;
import com.ralrozo.an.animation.AnimationPresets;
import com.ralrozo.an.animation.EasedValue;
import com.ralrozo.an.animation.SeaLife;
import com.ralrozo.an.animation.StarManager;
import com.ralrozo.an.animation.StarRatings;
import com.ralrozo.an.board.LevelTable;
import com.ralrozo.an.board.PlayHistory;
import com.ralrozo.an.bonus.AboutPopup;
import com.ralrozo.an.bonus.AchievementManager;
import com.ralrozo.an.bonus.GameScreen;
import com.ralrozo.an.bonus.LevelMap;
import com.ralrozo.an.bonus.LevelSlotManager;
import com.ralrozo.an.bonus.MapPoint;
import com.ralrozo.an.effects.SpellPowers;
import com.ralrozo.an.friends.FriendsPanel;
import com.ralrozo.an.friends.Leaderboard;
import com.ralrozo.gllibrary.music.MusicService;
import com.ralrozo.an.gllibrary.shape.ShapeRenderer;
import com.ralrozo.an.gllibrary.sprite.SpriteRenderer;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.an.gllibrary.text.QuadShader;
import com.ralrozo.an.map.MapView;
import com.ralrozo.an.menu.Sprite;
import com.ralrozo.popup_alerts.PopupManager;

public class StartupSequence {
	/**
	 * Both start at 1 to match the first case labels. stepIndex only rises, until it stays at 15,
	 * and phase only rises, until it stays at 7.
	 */
	private int stepIndex = 1;
	private int phase = 1;
	private int phaseCounter = 0;
	/**
	 * These are final fields with constant initializers, so Java accepts them as switch case
	 * labels.
	 */
	private final int valueOne = 1;
	private final int valueTwo = 2;
	private final int valueThree = 3;
	private final int valueFour = 4;
	private final int valueFive = 5;
	private final int valueSix = 6;
	private final int valueSeven = 7;
	private final int valueEight = 8;
	private final int valueNine = 9;
	private final int valueTen = 10;
	private final int valueEleven = 11;
	private final int valueTwelve = 12;
	private final int valueThirteen = 13;
	private final int valueFourteen = 14;
	private final int valueFifteen = 15;
	private final int altOne = 1;
	private final int altTwo = 2;
	private final int altThree = 3;
	private final int altFour = 4;
	private final int altFive = 5;
	private final int altSix = 6;
	private final int altSeven = 7;

	/**
	 * Shared: step 1 eases it forward, drawLoadingBar passes its value to each sprite, and phase 7
	 * eases it back.
	 */
	private final EasedValue timer = new EasedValue();
	
	/**
	 * Float field written only by step 1; drawLoadingBar declares its own int of the same name.
	 */
	private float progress = 0f;
	private AlertLayouts layout;

	// Runs one loading step per call; the last step keeps advancing the loading phases.
	public void runStep(Context context) {
		switch(stepIndex)  {
			// Repeats on every call, each update stepping the eased timer by 3.0f, until its value
			// reaches 1.0; only then does initialization start.
			case valueOne:
				timer.forward = true;
				timer.update(3.0f);
				progress = timer.getValue();
				if (progress >= 1.0f) {
					stepIndex++;
				}
				break;
			case valueTwo:
				QuadShader.init();
				FontStyles.initStyles();
				stepIndex++;
				break;
			case valueThree:
				SpriteRenderer.init();
				ShapeRenderer.init();
				stepIndex++;
				break;
			case valueFour:
				layout = new AlertLayouts();
				layout.initAlerts();
				Layers.createLayers();
				((IGT_GameActivity) context).renderer.initGame();
				stepIndex++;
				break;
			case valueFive:
				MusicService.start2(context, R.raw.bg1, 1);
				stepIndex++;
				break;
			case valueSix:
				SoundPlayer.initPools();
				stepIndex++;
				break;
			case valueSeven:
				AnimationPresets.initPresets();
				SeaLife.initialize();
				stepIndex++;
				break;
			case valueEight:
				CoinManager.initCoins();
				stepIndex++;
				break;
			case valueNine:
				IGT_GameActivity.messageHandler.sendEmptyMessage(6);
				Leaderboard.init(context);
				FriendsPanel.initialize(context);
				FriendsPanel.registerFbCallbacks();
				GameProgress.initWorlds();
				GameRenderer.friendsPanel = new FriendsPanel();
				GameRenderer.friendsPanel.createButtons(context);
				stepIndex++;
				break;
			case valueTen:
				LevelTable.initLevels();
		        PlayHistory.init(context);
				stepIndex++;
				break;
			case valueEleven:
				Sprite.initStatics();
				IGT_GameActivity.mainMenuScreen.load(context);
				AppContext.getRenderer().inviteFriendsScreen.createButtons();
				stepIndex++;
				break;	
			case valueTwelve:
				 // Creates the map view that phases 3–6 load tiles into, so this step must finish
				 // before step 15 starts calling runPhase. The same 6656 by 4096 world size is
				 // passed again to updateViewport below.
				 AppContext.getRenderer().gestureHandler = new MapView(context, 6656.0f, 4096.0f, IGT_GameActivity.measuredWidth, IGT_GameActivity.measuredHeight);
        		 AppContext.getRenderer().gestureHandler.setTileSources(-1730630423, 1992493570, -1330929634, 1213370721,
        								-1138241291, -1118279818, -146735726, -1897402667);
        		 AppContext.getRenderer().gestureHandler.setBounds(0, 0, IGT_GameActivity.measuredWidth, IGT_GameActivity.measuredHeight);
        		 AppContext.getRenderer().gestureHandler.setZoomRange(0.2f, 1.5f);
        		 AppContext.getRenderer().gestureHandler.setRotation(20.0f);
        		 // Fallback origin, used when GameProgress returns no MapPoint for the current
        		 // level.
        		 int originX = 2266;
        		 int originY = 2750;
        		 MapPoint pt = GameProgress.getLevel(LevelMap.getCurrentLevel());
        		 if (pt != null) {
        			 originX = pt.posX;
        			 originY = pt.posY;
        		 }
        		 AppContext.getRenderer().gestureHandler.setOrigin(originX, originY);
        		 AppContext.getRenderer().gestureHandler.updateViewport(6656.0f, 4096.0f); 
        		 AppContext.getRenderer().gestureHandler.setAnimDirection(false); 
        		 AppContext.getRenderer().gestureHandler.setStepLimits(0, 11);
        		 GameRenderer.levelSlotManager = new LevelSlotManager(context);
        		 GameRenderer.levelSlotManager.initButtons(AppContext.getContext());
        		 LevelSlotManager.setRefreshPending(true);
				stepIndex++;
				break;	
			case valueThirteen:
				AchievementManager.init(context);
				AchievementManager.loadTextures();
				GameRenderer.adControl.init(context);
				AboutPopup.show(context);
				GameRenderer.levelScreen.init(context);
				StarRatings.initMeters();
				StarRatings.initStarSprites();
				SpellPowers.loadSpells();
				StarManager.init();
				GameRenderer.popupManager = new PopupManager(context);
				stepIndex++;
				break;	
			case valueFourteen:
				// Does no work but uses up one call before the phases begin.
				stepIndex++;
				break;	
			case valueFifteen:
				// stepIndex stays at 15, so every later call goes to runPhase.
				stepIndex = valueFifteen;
				runPhase();
				break;	
		}
	}
	
	public void drawLoadingBar() {
		
		// Percentage shown: 3 per loading step, then 50 + 7 per phase, capped at 100
		int progress = stepIndex * 3;
		if (stepIndex >= 15) {
			progress = 50 + phase * 7;
			if (phase >= 7) {
				progress = 100;
			}
		}
		float[] progressSettings = SpriteRenderer2.drawSpriteScaled(
			488198588,
					false,
					new float[] {
						AlertLayouts.squareAlert.xAt(130),
						AlertLayouts.squareAlert.yAt(90),
						AlertLayouts.squareAlert.scaleWidth(160),
						AlertLayouts.squareAlert.scaleHeight(105),
						0f,
						0f,
						1f,
						1f,
						0.5f,
						0.5f
	            });
		// Each offset is one of the first two values returned by the background draw plus a
		// fraction of the third or fourth value; for example, the marker's x is [0] plus 6.8% of
		// [2].
		float progressXOffset = progressSettings[0] + (progressSettings[2] * 0.068f);
		float progressYOffset = progressSettings[1] + (progressSettings[3] * 0.40f);
		float progressYBarTextOffset = progressSettings[1] + (progressSettings[3] * 0.90f);
		float progressBarController = progressSettings[1] + (progressSettings[3] * 1.5f) + AlertLayouts.squareAlert.scaleHeight(85);
		SpriteRenderer2.drawSpriteScaled(
			1842500612,
					true,
					progressXOffset,
					progressYOffset,
					12,
					12,
					0.5f,
	                1f);
		SpriteRenderer2.drawSpriteScaled(
				-1550123563,
						false,
						AlertLayouts.squareAlert.xAt(130),
						progressYBarTextOffset,
						AlertLayouts.squareAlert.scaleWidth(160),
						AlertLayouts.squareAlert.scaleHeight(16),
						0f,
						0f,
						1f,
						1f,
						1f,
						0.5f,
						0.5f
	            );
		float percentage = ((float)progress) / 100f;
		// mark scales the fill height out of the 85 used by the full sprite; progress 64 gives
		// mark 54.4, percentage 0.64 and 1 - percentage 0.36.
		float mark = (85f * (float) progress) / 100f;
		// At exactly 100 only the full sprite is drawn. Below that, a base sprite is drawn with a
		// fill sprite whose height comes from mark on top of it.
		if (progress == 100) {
			SpriteRenderer2.drawSprite(562694763,
	                new float[] {
						AlertLayouts.squareAlert.xAt(130),
						progressBarController,
	                    AlertLayouts.squareAlert.scaleWidth(85),
	                    AlertLayouts.squareAlert.scaleHeight(85),
	                    timer.getValue(),
						0.5f,
	                    1.0f
			});
			MainMenuScreen.getState();
		} else {
			SpriteRenderer2.drawSprite(1222169649,
	                new float[] {
						AlertLayouts.squareAlert.xAt(130),
						progressBarController,
	                    AlertLayouts.squareAlert.scaleWidth(85),
	                    AlertLayouts.squareAlert.scaleHeight(85),
	                    timer.getValue(),
						0.5f,
	                    1f
			});
			SpriteRenderer2.drawSprite(562694763,
					AlertLayouts.squareAlert.xAt(130),
					progressBarController,
                    AlertLayouts.squareAlert.scaleWidth(85),
                    AlertLayouts.squareAlert.scaleHeight(mark),
                    0f,
                    1f - percentage,
					1f,
					1f,
                    timer.getValue(),
					0.5f,
					1f
			);
		}
	}
	
	/**
	 * Each call runs one phase and moves to the next, so each tile size is loaded in its own call.
	 */
	private void runPhase() {
		switch (phase) {
			case valueOne:
				MainMenuScreen.loadShareTextures();
				phaseCounter = 0;
				phase = valueTwo;
				break;
			case valueTwo:
				MainMenuScreen.loadMenuTextures();
				phase = valueThree;
				break;
			case valueThree:
				 // Loads 13 tiles, indices 0 to 12, at size 64; phases 4–6 repeat this at 128, 256
				 // and 512.
				 for (int kindex = 0; kindex < 13; kindex++) {
					 AppContext.getRenderer().gestureHandler.loadTile(64, kindex);
				 }
				 phase = valueFour;
				 break;
			case valueFour:
				 for (int kindex = 0; kindex < 13; kindex++) {
					 AppContext.getRenderer().gestureHandler.loadTile(128, kindex);
				 }
				 phase = valueFive;
				 break;
			case valueFive:
				 for (int kindex = 0; kindex < 13; kindex++) {
					 AppContext.getRenderer().gestureHandler.loadTile(256, kindex);
				 }
				 phase = valueSix;
				 break;
			case valueSix:
				 for (int kindex = 0; kindex < 13; kindex++) {
					 AppContext.getRenderer().gestureHandler.loadTile(512, kindex);
					 // Phase 6 also loads the 256-size alpha tiles alongside the 512 tiles.
					 AppContext.getRenderer().gestureHandler.loadAlphaTile(256, kindex);
				 }
				 phase = valueSeven;
				 break;
			case valueSeven:
				// phaseCounter was reset to 0 in phase 1, so the fifth phase-7 call reaches 5.
				// Clamping it to 5 below makes the block run again on every later call.
				phaseCounter++;
				if (phaseCounter >= 5) {
					GameRenderer.levelRunning = false;
					boolean privacyFound = 
							IGT_GameActivity.preferences.getBoolean("privacypolicy", false, false);
					// A true privacy flag marks the reward tween finished. Otherwise a stored int
					// equal to 1 turns levelRunning on and restarts the tween.
					if (privacyFound) {
						GameScreen.rewardTween.finished = true;
					} else {
						int recordCount = IGT_GameActivity.preferences.getInt(0, 0, false);
						if (recordCount == 1) {
							GameRenderer.levelRunning = true;
							GameScreen.rewardTween.restart(true);
						}
					}
					phaseCounter = 5;
					// Reverses the timer and eases it down by 3.0f per call. When it reaches 0,
					// loadingStage becomes 3 and a timestamp 7000 ms ahead of now is stored.
					timer.forward = false;
					timer.update(3.0f);
					if (timer.getValue() <= 0) {
						// Keeps both indices at their final values, so later calls come back to
						// this phase.
						phase = valueSeven;
						stepIndex = valueFifteen;
						GameRenderer.loadingStage = 3;
						IGT_GameActivity.preferences.setLong("showhandinmainmenutime", 
								System.currentTimeMillis() + 7000, true);
					}
				}
				break;
		}
	}
}
