/*
 * Drives the level's on-screen banners: a floating score popup, a Ready/Go countdown, the
 * end-of-level result text and a queue of goal messages. All state is static and shared, so the
 * class acts as one global instance. draw chooses the countdown or the result text by mode, while
 * updateScore and updateGoal are separate per-frame calls. finishLevel and startFail choose a tier
 * and set mode to 2, and drawMessage then shows the banner until its fade ends and returns mode to
 * 0. showScore must come before updateScore, and setGoal starts a message that updateGoal
 * advances.
 */
package com.ralrozo.an.board;

import android.graphics.PointF;

import com.ralrozo.an.animation.AnimatedMessage;
import com.ralrozo.an.animation.ParticleEmitter;
import com.ralrozo.an.animation.Tween;
import com.ralrozo.an.effects.ResultScreen;
import com.ralrozo.an.gllibrary.math.Easing;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.FontStyles;
import com.ralrozo.tappedgeo.GameFlow;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.Layers;
import com.ralrozo.tappedgeo.MainMenuScreen;
import com.ralrozo.tappedgeo.R;
import com.ralrozo.tappedgeo.SoundPlayer;

public class LevelBanner {
	/**
	 * Index into goals of the message being animated; -1 means none.
	 */
	public static int goalIndex = -1;
	/**
	 * draw treats mode 1 as the countdown and mode 2 as the result banner; any other value draws
	 * nothing.
	 */
	public static int stage, mode = 0;
	public static int scoreDelta;
	public static boolean finished;
	/**
	 * While true, draw skips the result banner; it is set only when goal 8 hands over to goal 9.
	 */
	public static boolean chainPending;
	public static float spinAngle;
	public static float fadeTimer;
	/**
	 * Phase 1 shows "Ready..." and phase 2 shows "Go..."; drawReady returns both readyPhase and
	 * mode to 0 when "Go..." has faded.
	 */
	public static int readyPhase;
	public static boolean levelOver;
	public static boolean showRetry;
	public static final ParticleEmitter particles = new ParticleEmitter(50);

	private static float scoreX, scoreY;
	private static float floatPhase;
	/**
	 * Filled by initGoals, which must run before setGoal, or AnimatedMessage.start receives an
	 * empty slot.
	 */
	private static final AnimatedMessage[] goals = new AnimatedMessage[11];
	// Result banner texts, indexed by tier
	private static final String[] messages = { "GRAND FINISH!",
			"MASTER CLASS!", "SO COOL..", "GREAT ESCAPE", "JUST IN..",
			"LEVEL FAILED", "LET'S TRY" };

	private static boolean slideDone;
	private static float bobDuration;

	private static final Tween slideAnimator = new Tween();
	/**
	 * Index into messages: finishLevel assigns 0 to 4, startFail assigns 5, and resetState assigns
	 * -1 only while ResultScreen is active.
	 */
	private static int tier;
	private static float textX, textY;
	private static float bobAmplitude;
	private static float wobblePhase;
	private static float slideProgress;
	private static float bobPhase;
	private static float slideDuration;

	public static void initGoals() {
		goals[0] = new AnimatedMessage("JUICY", "", 1, 0, -5.0F, 0.5F);
		goals[1] = new AnimatedMessage("PULPY", "", 2, 1, -5.0F, 0.5F);
		goals[2] = new AnimatedMessage("TASTY", "", 3, 2, -5.0F, 0.5F);
		goals[3] = new AnimatedMessage("DELICIOUS", "", 2, 3, -5.0F, 0.5F);
		goals[4] = new AnimatedMessage("MOUTH WATERING", "", 1, 4, -5.0F,
				0.5F);
		goals[5] = new AnimatedMessage("LEVEL UP", "", 2, 0, -5.0F, 0.5F);
		goals[6] = new AnimatedMessage("GAME OVER", "", 3, 0, -5.0F, 0.5F);
		goals[7] = new AnimatedMessage("Let's try again",
				"Tap a fruit in longest chain", 5, 0, -4.0F, 0.5F, 0.45F, 1500);
		goals[8] = new AnimatedMessage("Let's try to summon Monkey", "", 5, 0,
				-4.0F, 0.45F, 0.5F, 1200);
		goals[9] = new AnimatedMessage("Tap a 10 or more fruit chain",
				"to summon Monkey", 5, 0, -4.0F, 0.45F, 0.45F, 2000);

		goals[10] = new AnimatedMessage("Let's try", "to achieve target!", 5,
				0, -4.0F, 0.5F, 0.5F, 1200);
	}

	/**
	 * Outside an active ResultScreen, tier keeps its last value, which still lets drawMessage run
	 * through its tier >= 0 test.
	 */
	private static void resetState() {
		if (ResultScreen.active) {
			tier = -1;
		}
		textX = 0;
		textY = 0;
		stage = 0;
		bobAmplitude = 0;
		wobblePhase = 0;
		bobPhase = 0;
		slideDone = false;
		bobDuration = 0;
		fadeTimer = 0;
	}

	public static void updateScore() {
		if (GameFlow.challengeActive) {
			drawBonus();
			return;
		}
		float dt = (((GameRenderer.currentFrameTime) - (GameRenderer.lastFrameTime)) / 1.0F);
		// Over a full 1000-unit popup, floatPhase reaches 0.0785, so the text ends about 300 *
		// sin(0.0785) ≈ 23.5 units from scoreY.
		float y = scoreY + (float) Math.sin(floatPhase) * -300;
		// Each value is drawn twice with a slight y offset, giving a shadow copy. Negative deltas
		// get no "+" because the number already carries its minus sign.
		if (scoreDelta < 0) {
			FontStyles.wrongDirectStyle.drawTextBlock(15, "" + scoreDelta, scoreX
					, y + .5f, 100.0f, 80.0f, 0.5f, -3.0f, -1, 255.0f, 0);
			FontStyles.wrongDirectStyle.drawTextBlock(15, "" + scoreDelta, scoreX
					, y, 100.0f, 80.0f, 0.5f, -3.0f, -1, 255.0f, 0);
		} else {
			FontStyles.blankMerkinStyle.drawTextBlock(15, "+" + scoreDelta, scoreX
					, y + .75f, 100.0f, 80.0f, 0.5f, -3.0f, -1, 255.0f, 0);
			FontStyles.blankMerkinStyle.drawTextBlock(15, "+" + scoreDelta, scoreX
					, y, 100.0f, 80.0f, 0.5f, -3.0f, -1, 255.0f, 0);
		}
		// slideProgress climbs to 1.57 over slideDuration time units. With 1000 units and frames
		// of 16, each frame adds about 0.025, so it caps after about 63 frames and hideScore
		// clears the popup.
		if (slideProgress < 1.57f) {
			slideProgress += (1.57f / slideDuration * dt);
			if (slideProgress >= 1.57f) {
				slideProgress = 1.57f;
				hideScore();
			}
		}
		// hideScore sets slideDuration to 0, and this guard then stops floatPhase from advancing
		// with a division by zero.
		if (slideDuration > 0.0f) {
			floatPhase += (0.785f / slideDuration * dt) * 0.1f;
		}
	}

	/**
	 * Used in challenge mode. The score follows a Bezier path driven by frontLayer's eased value
	 * and is drawn only while that layer loops. Scale and alpha are derived from the curve point's
	 * y, and the popup is hidden once the layer finishes.
	 */
	public static void drawBonus() {
		float dt = (((GameRenderer.currentFrameTime) - (GameRenderer.lastFrameTime)) / 1.0f);
		if (Layers.frontLayer.isLooping()) {
			float pos = Layers.frontLayer.ease(1000.0F, 6.0F,
					0.0F, 1.0F, 10.0F, 28);
			float shrink = 360.0F;
			float dx = 18.0F;
			PointF ctrl = Board.bezierPoint(pos, scoreX, scoreY, 260.0f,
					shrink, 270.0F, 160.0F, 262.0F, dx);
			float scale = Easing.interpolate(scoreY, dx, 0.5f, 0.34f, ctrl.y);
			float a = Easing.interpolate(scoreY, dx, 255.0f, 50.0f, ctrl.y);
			if (Layers.frontLayer.isFinished()) {
				hideScore();
			}
			if (scoreDelta < 0) {
				FontStyles.wrongDirectStyle.drawTextBlock(15, "" + scoreDelta, ctrl.x
						, ctrl.y, 100.0f, 80.0f, scale, -4.0f, -1, a, 0);
			} else {
				FontStyles.blankMerkinStyle.drawTextBlock(15, "+" + scoreDelta
						, ctrl.x, ctrl.y, 100.0f, 80.0f, scale, -4.0f, -1, a, 0);
			}
		}
	}

	/**
	 * scoreDelta is not set here, so callers assign it separately. Restarting frontLayer lets the
	 * challenge path start its curve fresh.
	 */
	public static void showScore(float x, float y) {
		scoreX = x;
		scoreY = y;
		floatPhase = 0.0F;
		slideDuration = 1000.0F;
		slideProgress = 0.0f;
		Layers.frontLayer.restart(true);
	}

	public static void hideScore() {
		scoreX = 0;
		scoreY = 0;
		floatPhase = 0;
		slideDuration = 0;
		slideProgress = 0;
		finished = false;
		scoreDelta = 0;
		Layers.frontLayer.restart(false);
	}

	/**
	 * Unlisted level types leave tier at its previous value.
	 */
	public static void finishLevel() {
		// Pick the result tier (0 = best, 4 = worst) per game mode
		switch (Board.levelType) {
		case 1:
		case 3:
		case 4:
		case 5:
		case 8:
		case 9:
		case 10:
		case 11:
		case 13:
			// For moves-based levels, 9 moves left gives tier 1, 5 gives tier 2 and 0 gives tier
			// 4.
			if (Board.movesLeft >= 10) {
				tier = 0;
			} else if (Board.movesLeft >= 8 && Board.movesLeft < 10) {
				tier = 1;
			} else if (Board.movesLeft >= 5 && Board.movesLeft < 8) {
				tier = 2;
			} else if (Board.movesLeft < 5 && Board.movesLeft > 0) {
				tier = 3;
			} else {
				tier = 4;
			}
			break;
		case 2:
			// The lives branch runs only if at least one star was earned.
			if (Board.starCount > 0) {
				if (ButterflyMode.lives == 3) {
					tier = 0;
				} else if (ButterflyMode.lives == 2) {
					tier = 1;
				} else if (ButterflyMode.lives == 1) {
					tier = 2;
				} else {
					tier = 3;
				}
			} else {
				tier = 4;
			}
			break;
		case 6:
		case 7:
			if (Board.starCount > 0) {
				float ratio = 0;
				if (Board.levelType == 7) {
					ratio = FreezingCandyMode.frozenRatio();
				} else if (Board.levelType == 6) {
					ratio = SnowFallMode.iceRatio();
				}

				// Lower frozen or ice ratios give better tiers, so a ratio of 0.3 gives tier 1 and
				// 0.95 gives tier 4.
				if (ratio <= 0.25f) {
					tier = 0;
				} else if (ratio <= 0.5f) {
					tier = 1;
				} else if (ratio <= 0.75f) {
					tier = 2;
				} else if (ratio <= 0.9f) {
					tier = 3;
				} else {
					tier = 4;
				}
			} else {
				tier = 4;
			}
			break;
		case 12:
			int ratio = CatchTheFlagMode.blueToRedPercent();
			if (Board.starCount > 0) {
				// A percentage of 25 gives tier 2. Between 2 and 19 it gives tier 3, and 1 or less
				// gives tier 4.
				if (ratio >= 30) {
					tier = 0;
				} else if (ratio >= 20) {
					tier = 2;
				} else if (ratio > 1) {
					tier = 3;
				} else {
					tier = 4;
				}
			} else {
				tier = 4;
			}
			break;
		}
		// Mode 2, together with resetPosition, sets up drawMessage to show the banner at the
		// screen centre.
		mode = 2;
		resetPosition();
		levelOver = true;
		Board.state = 0;
		Board.setMode(2);
		if (MainMenuScreen.isSoundOn()) {
			SoundPlayer.playSound(R.raw.targetfinishkings);
		}
		// Only tiers 0 to 3 restart the result burst and mark the intro done.
		if (tier < 4) {
			ResultScreen.burstTimer.resetProgress();
			ResultScreen.introDone = true;
		}
		if (tier < 5) {
			showRetry = true;
			if (MainMenuScreen.isSoundOn()) {
				playReaction();
			}
		}
		// The burst restarts from an empty emitter at (160, 240).
		particles.reset();
		particles.spawnBurst(160.0f, 240.0f, 40, 40, 4.0f, 10.0f, 2, 4, 5,
				921750175, 922673696, 923597217, 924520738, 925444259,
				135261503, 1434391340, 1801816891);
		if (MainMenuScreen.isSoundOn()) {
			SoundPlayer.playSound(R.raw.paperblast_sud);
		}
	}

	public static void playReaction() {
		// Cases 0 to 3 each play a different clip; any other value plays nothing.
		int choice = Board.randomInt(4);
		switch (choice) {
		case 0:
			SoundPlayer.playSound(R.raw.boy_wow);
			break;
		case 1:
			SoundPlayer.playSound(R.raw.boy_oohoo);
			break;
		case 2:
			SoundPlayer.playSound(R.raw.boy_ohboy);
			break;
		case 3:
			SoundPlayer.playSound(R.raw.boy_yipee);
			break;
		}
	}

	public static void playSadSound() {
		SoundPlayer.playSound(R.raw.boy_sad_1_sud);
	}

	public static void reset() {
		levelOver = false;
		mode = 0;
		resetState();
	}

	/**
	 * resetState runs first, so tier is always 5 here, and the banner shows "LEVEL FAILED" unless
	 * drawMessage's LEVEL UP test applies.
	 */
	public static void startFail() {
		resetState();
		tier = 5;
		mode = 2;
		resetPosition();
		levelOver = true;
		if (MainMenuScreen.isSoundOn()) {
			SoundPlayer.playSound(R.raw.targetfinishkings);
		}
		Board.state = 0;
		Board.setMode(2);
	}

	// "Ready..." then "Go..." countdown banner
	private static void drawReady() {
		float x = 0;
		String label = " ";
		float scale = 0.5f;
		int color = -256;
		float alpha = 255;
		// In each phase the label slides from x = -50 to 160. After that, fadeTimer drops 0.36 per
		// elapsed unit and serves directly as alpha, while spinAngle pulses the scale by ±0.2.
		// From 255, alpha reaches 0 after about 701 units.
		switch (readyPhase) {
		case 1:
			x = slideAnimator.ease(600f, 2, -50f, 160f, 2f, 1);
			if (slideAnimator.isDone()) {
				fadeTimer -= GameRenderer.getElapsedTime() * 0.36363637f;
				spinAngle += GameRenderer.getElapsedTime() * 0.3272727f;
				spinAngle %= 360f;
				scale += (float) Math.sin(Math.toRadians(spinAngle)) * 0.2f;
				alpha = fadeTimer;
				if (alpha <= 0) {
					// Resetting the slide and refilling fadeTimer to 255 makes "Go..." replay the
					// same slide and fade.
					slideAnimator.resetProgress();
					readyPhase = 2;
					fadeTimer = 255;
					spinAngle = 0;
					if (MainMenuScreen.isSoundOn()) {
						SoundPlayer.releaseSound(R.raw.targetfinishkings);
						SoundPlayer.playSound(R.raw.windowout_sud2);
					}
				}
			}
			label = "Ready...";
			break;
		case 2:
			x = slideAnimator.ease(600f, 2, -50f, 160f, 2f, 1);
			if (slideAnimator.isDone()) {
				fadeTimer -= GameRenderer.getElapsedTime() * 0.36363637f;
				spinAngle += GameRenderer.getElapsedTime() * 0.3272727f;
				spinAngle %= 360f;
				scale += (float) Math.sin(Math.toRadians(spinAngle)) * 0.2f;
				alpha = fadeTimer;
				if (alpha <= 0) {
					fadeTimer = 0;
					spinAngle = 0;
					readyPhase = 0;
					mode = 0;
					slideAnimator.resetProgress();
				}
			}
			label = "Go...";
			break;
		}
		FontStyles.readyGoStyle.drawTextBlock(15, label, x, 240f, 300.0f, 360.0f, scale,
				-4.0f, color, alpha, 0);
	}

	private static void drawMessage() {
		float dt = (((GameRenderer.currentFrameTime) - (GameRenderer.lastFrameTime)) / 1.0f);
		// Over bobDuration units wobblePhase reaches 1.57, so the scale grows from 0.3 to 0.5.
		// fadeTimer then climbs to 1.57 over another bobDuration, driving cos(fadeTimer) from 1 to
		// 0 for the glow. With 500 units, the whole banner lasts about 1000.
		if (tier >= 0 || mode != 0) {
			float scale = 0.3f
					+ ((float) Math.sin(wobblePhase) * 0.2f);
			float ty = ((float) Math.cos(fadeTimer));
			float y = (float) Math.sin(bobPhase);
			// bobPhase reaches 0.157 over 1000 units at bobDuration 500, giving an offset of about
			// -300 * 0.156 ≈ -47.
			float shifted = textY + bobAmplitude * y;
			SpriteRenderer2.drawSprite(R.drawable.glow3, new float[] { textX,
					textY, 200f, 200f, ty, 0.5f, 0.5f });
			// Any tier except 5 shows "LEVEL UP" while Board.state is 0, and messages[tier] shows
			// otherwise.
			if (tier != 5 && Board.state == 0) {
				FontStyles.colorVariantStyles[0].drawTextBlock(10, "LEVEL UP", textX
						, shifted, 300.0F, 360.0F, scale, -5F, -1, 255F, 0);
			} else if (tier >= 0) {
				FontStyles.colorVariantStyles[0].drawTextBlock(15, "" + messages[tier]
						, textX, shifted, 300.0F, 360.0F, scale, -5F, -1, 255F, 0);
			}
			if (!slideDone) {
				wobblePhase += 1.57f / bobDuration * dt;
				if (wobblePhase >= 1.57f) {
					slideDone = true;
				}
			}
			if (slideDone) {
				fadeTimer += (1.57f / bobDuration * dt);
				if (fadeTimer >= 1.57f) {
					// resetState also zeroes fadeTimer. That matters because drawReady reuses the
					// same field as its alpha.
					resetState();
					mode = 0;
					if (ResultScreen.phase == 4) {
						if (MainMenuScreen.isSoundOn())
							SoundPlayer.playSound(R.raw.gameover_sud1);
					}
				}
			}
			if (bobDuration > 0.0f) {
				bobPhase += (0.785f / bobDuration * dt) * 0.1f;
			}
		}
	}

	/**
	 * These values set the banner's centre, its bob distance and the duration used by each
	 * drawMessage stage.
	 */
	public static void resetPosition() {
		textX = 160.0F;
		textY = 240f;
		bobAmplitude = -300f;
		bobDuration = 500.0F;
		fadeTimer = 0;
	}

	public static void draw() {
		switch (mode) {
		case 1:
			drawReady();
			break;
		case 2:
			if (!chainPending) {
				drawMessage();
			}
			break;
		}
	}

	public static void updateGoal() {
		if (goalIndex != -1) {
			AnimatedMessage.animate(goals[goalIndex]);
			if (!goals[goalIndex].active) {
				chainPending = false;
				// Goal 8 chains straight into goal 9 and keeps chainPending true, so the result
				// banner stays hidden until goal 9 ends.
				if (goalIndex == 8) {
					goalIndex = -1;
					setGoal(9);
					chainPending = true;
				} else {
					goalIndex = -1;
				}
			}
		}
	}

	public static void setGoal(int goal) {
		if (goal >= 0 && goal < goals.length) {
			chainPending = false;
			goalIndex = goal;
			AnimatedMessage.start(goals[goalIndex]);
		} else {
			goalIndex = -1;
		}
	}
}
