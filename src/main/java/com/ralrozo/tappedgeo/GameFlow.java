package com.ralrozo.tappedgeo;

import com.ralrozo.an.animation.CharacterAnimator;
import com.ralrozo.an.bonus.GateRenderer;
import com.ralrozo.an.bonus.MapPoint;
import com.ralrozo.an.effects.SpellPowers;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;

/**
 * The per-level tutorial, shared by every board mode. A mode starts its level with
 * "modeIndex = -1; refresh(); if (tutorialMode) { modeIndex = 0; showStep(modeIndex); }".
 * refresh() decides whether the level teaches its mode: the first level played in a mode, which
 * LevelSlotManager.selectLevel marks with reward type 21. While tutorialMode is set the modes play
 * their scripted variant (fixed layouts, the centre cell, a given word). A step is running while
 * challengeActive is set; a step may ask for a power the player holds and has never used
 * (challengeSpell), and using it ends the step (consumeCharges), a failed use shows it again
 * (resetCharges). The hint of a step is the tab MainMenuScreen.drawChainTab draws while
 * chainActive is set. All state is static.
 */
public class GameFlow {

	/** Reward type that LevelSlotManager gives the first level played in a mode. */
	private static final int FIRST_OF_MODE = 21;
	/** No power asked: the spells' "none" id. */
	private static final int NO_SPELL = 100;
	/** Steps of a tutorial; the step asking for a power is the last. */
	private static final int STEP_COUNT = 1;
	/** CharacterAnimator's "point down" clip, played towards the power bar. */
	private static final int POINT_DOWN_CLIP = 14;

	/** The step shown now; -1 before the first. */
	public static int modeIndex = -1;
	/** The level being played teaches its mode. */
	public static boolean tutorialMode;
	/**
	 * The scripted part of a tutorial level runs: the level rates three stars and its end does not
	 * close the running step. The last goal message (AnimatedMessage) clears it.
	 */
	public static boolean perfectMode;
	/** A step is running. */
	public static boolean challengeActive;
	/** The power the running step asks for: 101 genie, 102 hammer, 103 knife, or 100 for none. */
	public static int challengeSpell = NO_SPELL;

	/** The hint tab is shown, with these lines, since messageStart. */
	public static boolean chainActive;
	public static long messageStart;
	public static String messageLine1 = "";
	public static String messageLine2 = "";

	/**
	 * Decides at a level's start whether it teaches its mode, and ends any step left from the last
	 * level.
	 */
	public static void refresh() {
		MapPoint point = GameProgress.getLevel(GateRenderer.getSelectedLevelId());
		tutorialMode = point != null && point.rewardType == FIRST_OF_MODE && !point.completed;
		perfectMode = tutorialMode;
		finish();
	}

	/**
	 * Runs step number step. If the player holds a power never used yet, the step asks for it and
	 * its hint tab tells how.
	 */
	public static void showStep(int step) {
		modeIndex = step;
		challengeActive = true;
		challengeSpell = NO_SPELL;
		for (int spell = 101; spell <= 103; spell++) {
			if (SpellPowers.getPowerCount(spell) > 0 && SpellPowers.getUsedCount(spell) == 0) {
				challengeSpell = spell;
				break;
			}
		}
		if (challengeSpell != NO_SPELL) {
			chainActive = true;
			messageStart = System.currentTimeMillis();
			messageLine1 = "Tap the new power below";
			messageLine2 = "then use it on the board";
		}
	}

	/**
	 * Moves the tutorial on by steps (back for a negative count, when a chosen power is put back);
	 * past the last step the tutorial ends.
	 */
	public static void consumeCharges(int steps) {
		modeIndex = Math.max(0, modeIndex + steps);
		if (modeIndex >= STEP_COUNT) {
			finish();
		} else {
			showStep(modeIndex);
		}
	}

	/** The power was used but not well enough: the same step again. */
	public static void resetCharges() {
		showStep(modeIndex);
	}

	/** While a step runs, the character points down at the power bar if the step asks for a power. */
	public static void handlePending() {
		if (challengeSpell != NO_SPELL) {
			CharacterAnimator.stepIndex = POINT_DOWN_CLIP;
		}
	}

	/** The tapping hand of a hint, bobbing over (x, y). */
	public static void drawSprite(int textureId, boolean scaled, float x, float y, float width, float height) {
		float bob = (float) Math.abs(Math.sin(GameRenderer.currentFrameTime / 200.0)) * height * 0.25f;
		SpriteRenderer2.drawSpriteScaled(textureId, scaled, x, y - bob, width, height, 0.3f, 0.1f);
	}

	private static void finish() {
		modeIndex = -1;
		challengeActive = false;
		challengeSpell = NO_SPELL;
		chainActive = false;
	}
}
