/*
 * Runs a board mode in which some cells carry timed "2x"/"1x" markers; a marker reads "2x" while
 * its timer is 80 or more and "1x" below that. Marker state lives in a static pool of four slots,
 * linked to board cells through each cell's slotIndex, where -1 means no marker. updateSlots ticks
 * the timers down, and updateBonusTarget or collectFruit consume markers on a played path and set
 * bonusPoints. spawnFallingStars then refills that many empty cells, and updateFallingStars
 * animates those flights one after another. updateBoard settles popping tiles, compacts lines and
 * rechecks for matches, while updateLevelState turns score, moves and match state into a win or a
 * loss.
 */
package com.ralrozo.an.board;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.graphics.PointF;

import com.ralrozo.an.animation.CharacterAnimator;
import com.ralrozo.an.animation.SpriteAnimator;
import com.ralrozo.an.animation.Tween;
import com.ralrozo.an.bonus.DifficultyManager;
import com.ralrozo.an.bonus.GameScreen;
import com.ralrozo.an.bonus.GateRenderer;
import com.ralrozo.an.bonus.MapPoint;
import com.ralrozo.an.effects.NegativePowerMode;
import com.ralrozo.an.effects.PowerManager2;
import com.ralrozo.an.effects.ResultScreen;
import com.ralrozo.an.effects.Shooter;
import com.ralrozo.an.effects.SpellPowers;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.CoinManager;
import com.ralrozo.tappedgeo.FontStyles;
import com.ralrozo.tappedgeo.GameFlow;
import com.ralrozo.tappedgeo.GameProgress;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.IGT_GameActivity;
import com.ralrozo.tappedgeo.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

/**
 * Reducing-candy game mode (mode 11): 1x/2x bonus slots on board cells,
 * the falling-star refill animation and the mode's level data.
 */
public class ReducingCandyMode {
	/**
	 * Timer of the slot that produced the current bonus. drawBonusAnimation turns it into the fill
	 * of the flying star: above 70 it maps onto 70..100, otherwise onto 0..70.
	 */
	private static int bonusValue;
	/**
	 * Rotation of the flying bonus glow. Each frame it advances by 0.12 per unit of frame time and
	 * is stored as an int.
	 */
	private static int spinAngle;
	/**
	 * Angle from the basket towards the previously refilled cell. The next star starts turning
	 * from here instead of from 0.
	 */
	private static int lastAngle;
	/**
	 * Number of stars set up by the last spawnFallingStars. updateFallingStars loops over exactly
	 * these, while fruitCount counts down as they finish.
	 */
	private static int animCount;
	/**
	 * Switches drawBasketGlow from its idle loop to the one-shot strips once a refill animation
	 * has begun. It is cleared when all stars have finished.
	 */
	private static boolean bonusShown;
	/**
	 * One entry per level of this mode (21 entries), indexed by level number minus one.
	 */
	public static LevelInfo[] levels;
	/**
	 * Set when every falling star has finished and cleared by updateBoard after pops settle. While
	 * it is true, updateLevelState reports neither a win nor a loss.
	 */
	public static boolean levelComplete;
	/**
	 * Result of the last hasMatchingGroup scan. False while the score is below target ends the
	 * level as lost.
	 */
	public static boolean hasMatches;
	/**
	 * spawnFallingStars places stars only while this is true, and it always clears the flag on
	 * return.
	 */
	public static boolean spawnPending;
	/**
	 * True from the first refilled cell until every star has finished. drawBasketGlow and
	 * drawBonusAnimation restart the basket strip while it is set.
	 */
	public static boolean animating;
	/**
	 * Set when consuming a marker yields a bonus, and cleared by drawBonusAnimation when its
	 * flight ends.
	 */
	public static boolean bonusActive;
	/**
	 * Has two roles. During spawnFallingStars it counts refilled cells and indexes the next star
	 * and spawnSlots row, and spawnFruit then reads it as the number of candidate cells. During
	 * updateFallingStars it counts stars not yet finished.
	 */
	public static int fruitCount;
	/**
	 * Count of slots whose active flag is set. Every place that sets or clears a flag adjusts it,
	 * and spawnFruit uses it to decide how many new markers to add.
	 */
	public static int activeSlots;
	/**
	 * Number of empty cells to refill. It is 2x or 1x the path length, and spawnFallingStars stops
	 * once fruitCount reaches it.
	 */
	public static int bonusPoints;
	/**
	 * Row (bonusX) and column (bonusY) of the cell whose marker produced the latest bonus.
	 */
	public static int bonusX;
	public static int bonusY;
	/**
	 * Set once the one-shot glow strip in drawBasketGlow has reached its last frame, so the strip
	 * is not drawn again until the refill ends.
	 */
	public static boolean glowDone;
	/**
	 * Upper bound for active slots. spawnFruit adds nothing once activeSlots reaches it, and the
	 * pool has exactly four entries.
	 */
	private static int maxSlots;
	/**
	 * While activeSlots is between 1 and this limit, spawnFruit may add one or two markers. Above
	 * it, spawnFruit adds at most one.
	 */
	private static int smallSlotLimit;
	/**
	 * Label shown on the flying bonus: the multiplier followed by the count, for example "2x5" for
	 * a five-cell path through a fresh marker.
	 */
	private static String bonusText;
	/**
	 * One row per refilled cell, holding row, column and new tile type. Only the first fruitCount
	 * rows are meaningful, and 82 rows bound the 81 cells.
	 */
	private static final int[][] spawnSlots = new int[82][3];
	private static final Random random;
	/**
	 * Drives the 1200-long flight of the bonus label. setTextPosition and the end of the flight
	 * reset it.
	 */
	private static final Tween pulseTimer;
	/**
	 * Start (fromX, fromY) and end (toX, toY) of the bonus label's flight in screen coordinates.
	 * setTextPosition sets them.
	 */
	private static float fromX;
	private static float fromY;
	private static float toX;
	private static float toY;
	/**
	 * Size of the last group found by floodFill; hasMatchingGroup compares it with 2.
	 */
	private static int clusterSize;
	/**
	 * Running count that floodFill increments across its recursive calls. It must be zeroed before
	 * each new group.
	 */
	private static int floodCount;
	/**
	 * Pool of markers; a cell's slotIndex indexes into it. Entries are created by the constructor,
	 * not by the static block.
	 */
	public static final ReduceSlot[] slots;
	/**
	 * Applies the selected level's stored point data in loadLevel.
	 */
	private static final ScoreAdjuster progress;
	/**
	 * Basket strip: an idle loop before a refill, played once during it.
	 */
	private static final SpriteAnimator bonusEffect;
	/**
	 * One-shot glow strip drawn over the basket during a refill.
	 */
	private static final SpriteAnimator glowEffect;
	/**
	 * One flight record per board cell (81). Only the first animCount entries are used per refill.
	 */
	private static final FallingStar[] fallingStars;
	/**
	 * Turns the basket towards each star's cell. It is shared because only one star turns at a
	 * time.
	 */
	private static final Tween starTimer;
	/**
	 * When set, updateBoard starts a refill once popping tiles have settled and none float above a
	 * gap. It is cleared after that refill starts.
	 */
	public static boolean restartRequested;
	/**
	 * Highest marker timer seen by collectFruit, and bestSlot the slot that had it. The bonus tier
	 * follows bestSlot's timer.
	 */
	public static int maxBonus;
	public static int bestSlot;

	/**
	 * Fills the static slot pool and star array. FallingStar and ReduceSlot are inner, non-static
	 * classes, so they need an enclosing instance and cannot be created in the static block. Each
	 * new instance replaces all entries.
	 */
	public ReducingCandyMode() {
		for (int i = 0; i < 4; ++i) {
			ReducingCandyMode.slots[i] = new ReduceSlot();
		}
		for (int j = 0; j < 81; ++j) {
			ReducingCandyMode.fallingStars[j] = new FallingStar();
		}
	}

	/**
	 * Keeps a slot's stored position in step with the cell that now carries its link after a tile
	 * moved. updateSlots clears the link through that stored position when the timer expires. Does
	 * nothing when the cell has no marker.
	 */
	public static void setSlotCell(final int row, final int col) {
		final int slotIndex = Board.cells[row][col].slotIndex;
		if (slotIndex >= 0) {
			ReducingCandyMode.slots[slotIndex].row = row;
			ReducingCandyMode.slots[slotIndex].col = col;
		}
	}

	private static void updateMatchState() {
		// Called after every settle in updateBoard, so updateLevelState sees the match state of
		// the compacted board.
		ReducingCandyMode.hasMatches = hasMatchingGroup();
	}

	// True when some playable tile still has at least two connected tiles of its type.
	private static boolean hasMatchingGroup() {
		// Zeroed so that a board without any playable tile yields false.
		ReducingCandyMode.clusterSize = 0;
		// Visited flags from an earlier scan would hide groups, so all 81 cells are cleared first.
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				Board.cells[i][j].visited = false;
			}
		}
		for (int k = 0; k < 9; k++) {
			for (int l = 0; l < 9; l++) {
				// Only an unvisited, enabled cell with a tile starts a group. floodCount is zeroed
				// so the result counts this group alone.
				if (Board.cells[k][l].tileType >= 0 && Board.cells[k][l].enabled && !Board.cells[k][l].visited) {
					ReducingCandyMode.floodCount = 0;
					ReducingCandyMode.clusterSize = floodFill(k, l);
				}
				// Stops at the first group of two or more. When a cell is skipped, clusterSize
				// keeps the previous group's value, which is below 2 or the loop would already
				// have ended.
				if (ReducingCandyMode.clusterSize >= 2) {
					break;
				}
			}
			if (ReducingCandyMode.clusterSize >= 2) {
				break;
			}
		}
		return ReducingCandyMode.clusterSize >= 2;
	}

	/**
	 * True when any enabled cell holds a tile. It scans all 81 cells without stopping early, and
	 * an empty board returns false, which updateLevelState treats as a loss.
	 */
	public static boolean hasActiveFruit() {
		boolean found = false;
		for (int i = 0; i < 9; ++i) {
			for (int j = 0; j < 9; ++j) {
				if (Board.cells[i][j].enabled && Board.cells[i][j].tileType >= 0) {
					found = true;
				}
			}
		}
		return found;
	}

	// Marks and counts same-type neighbours (including diagonals), recursively.
	private static int floodFill(final int row, final int col) {
		final int above = row - 1;
		// Guards the top edge; row -1 is skipped.
		if (above >= 0 && above < 9) {
			for (int offset = -1; offset <= 1; ++offset) {
				final int neighbour = col + offset;
				if (neighbour >= 0 && neighbour < 9 && Board.cells[above][neighbour].tileType == Board.cells[row][col].tileType && Board.cells[above][neighbour].enabled && !Board.cells[above][neighbour].visited) {
					Board.cells[above][neighbour].visited = true;
					++ReducingCandyMode.floodCount;
					floodFill(above, neighbour);
				}
			}
		}
		if (row >= 0 && row < 9) {
			for (int offset = -1; offset <= 1; ++offset) {
				final int neighbour = col + offset;
				if (neighbour >= 0 && neighbour < 9 && Board.cells[row][neighbour].tileType == Board.cells[row][col].tileType && Board.cells[row][neighbour].enabled && !Board.cells[row][neighbour].visited) {
					Board.cells[row][neighbour].visited = true;
					++ReducingCandyMode.floodCount;
					floodFill(row, neighbour);
				}
			}
		}
		final int below = row + 1;
		// Guards the bottom edge; row 9 is skipped.
		if (below >= 0 && below < 9) {
			for (int offset = -1; offset <= 1; ++offset) {
				final int neighbour = col + offset;
				if (neighbour >= 0 && neighbour < 9 && Board.cells[below][neighbour].tileType == Board.cells[row][col].tileType && Board.cells[below][neighbour].enabled && !Board.cells[below][neighbour].visited) {
					Board.cells[below][neighbour].visited = true;
					++ReducingCandyMode.floodCount;
					floodFill(below, neighbour);
				}
			}
		}
		return ReducingCandyMode.floodCount;
	}

	/**
	 * Draws the bonus label flying from the played cell to the basket. The eased value and the
	 * start, the points (160, 240) and (toX, toY + 80), and the end go to Board.bezierPoint.
	 * sin(180 * ease) is 0 at both ends and 1 midway, so the glow grows from 26 to 58 and back,
	 * the star from 18 to 44, and the label scale from 0.3 to 0.4. When ease reaches 1, the bonus
	 * is cleared and the tween reset.
	 */
	public static void drawBonusAnimation() {
		final float delta = GameRenderer.currentFrameTime - GameRenderer.lastFrameTime;
		final float ease = ReducingCandyMode.pulseTimer.ease(1200.0f, 1.0f, 0.0f, 1.0f, 1.0f, 11);
		final PointF interpolatePoint = Board.bezierPoint(ease, ReducingCandyMode.fromX, ReducingCandyMode.fromY, 160.0f, 240.0f, ReducingCandyMode.toX, ReducingCandyMode.toY + 80.0f, ReducingCandyMode.toX, ReducingCandyMode.toY);
		ReducingCandyMode.spinAngle = (int) (ReducingCandyMode.spinAngle + delta * 0.12f);
		final double sin = Math.sin(Math.toRadians(180.0f * ease));
		final float glowSize = 26.0f + 32.0f * (float)sin;
		final float textScale = 0.3f + 0.1f * (float)sin;
		final float textLift = 0.0f + 3.0f * (float)sin;
		SpriteRenderer2.beginScene(ReducingCandyMode.spinAngle, interpolatePoint.x, interpolatePoint.y, 0.0f, 0.0f, 0.0f, 1.0f);
		SpriteRenderer2.drawAtlasFrame(-1770283475, "fruit_glow8.png", true, interpolatePoint.x, interpolatePoint.y, glowSize, glowSize, 0.5f, 0.5f);
		SpriteRenderer2.endScene();
		// Maps the timer into the current tier. Example: 85 is above 70, so the fill is 15 / 30 =
		// 0.5; 35 gives 35 / 70 = 0.5.
		float fill = (float)ReducingCandyMode.bonusValue;
		float range = 70.0f;
		if (ReducingCandyMode.bonusValue > 70) {
			range = 30.0f;
			fill -= 70.0f;
		}
		final float fillRatio = fill / range;
		float done = ease;
		if (ease >= 1.0f) {
			done = 1.0f;
		}
		final float starSize = 18.0f + 26.0f * (float)sin;
		// The second star draw is as tall as the star times fillRatio, so the filled part shrinks
		// as the marker's timer falls.
		final float fillHeight = starSize * fillRatio;
		SpriteRenderer2.drawSpriteScaled(979374249, true, new float[] { interpolatePoint.x, interpolatePoint.y, starSize, starSize, 0.5f, 0.0f, 1.0f, 1.0f, 0.5f, 0.5f });
		SpriteRenderer2.drawSpriteScaled(979374249, true, new float[] { interpolatePoint.x, interpolatePoint.y + starSize / 2.0f, starSize, fillHeight, 0.0f, 1.0f - fillRatio, 0.5f, 1.0f, 0.5f, 1.0f });
		FontStyles.mixedNumberScriptStyle.drawTextBlock(10, "" + ReducingCandyMode.bonusText, interpolatePoint.x, interpolatePoint.y - textLift, 200.0f, 100.0f, textScale, -4.0f, -1, 255.0f, 0);
		if (done >= 1.0f) {
			ReducingCandyMode.bonusActive = false;
			ReducingCandyMode.pulseTimer.resetProgress();
			// If a refill is running, the basket strip restarts from its first frame so it plays
			// in step with the stars.
			if (ReducingCandyMode.animating) {
				ReducingCandyMode.bonusEffect.reset();
			}
		}
	}

	/**
	 * Draws the basket and its glow. Outside the tutorial it draws only at step 6, steps from 19,
	 * or while hints are visible. In the tutorial, steps from 5 also qualify. Before a refill it
	 * shows an idle loop and a still frame; once animating is set it switches, one time, to
	 * one-shot strips that hold their last frame.
	 */
	public static void drawBasketGlow() {
		if (!GameFlow.tutorialMode && CharacterAnimator.stepIndex != 6 && CharacterAnimator.stepIndex < 19 && !Board.hintsVisible) {
			return;
		}
		if (CharacterAnimator.stepIndex != 6 && CharacterAnimator.stepIndex < 5 && !Board.hintsVisible) {
			return;
		}
		SpriteRenderer2.drawSpriteScaled(R.drawable.glow3, true, 160.0f, 80.0f, 100.0f, 100.0f, 0.5f, 0.5f);
		if (ReducingCandyMode.bonusShown) {
			ReducingCandyMode.bonusEffect.drawStripHoldLast(416192673, 153.0f, 80.0f, 64.0f, 64.0f, 8.0f, 8);
			// drawStripHoldLast returns true when the strip has reached its end, so glowDone stops
			// the glow strip after one pass.
			if (!ReducingCandyMode.glowDone && ReducingCandyMode.glowEffect.drawStripHoldLast(1442068117, 160.0f, 80.0f, 30.0f, 30.0f, 8.0f, 8)) {
				ReducingCandyMode.glowDone = true;
			}
		} else {
			ReducingCandyMode.bonusEffect.drawSixteenFrameLoop(-1325263543, true, 153.0f, 80.0f, 64.0f, 64.0f, 1.0f, 0.5f, 0.5f, 5.0f);
			SpriteRenderer2.drawSprite(1442068117, new float[] { 160.0f, 80.0f, 30.0f, 30.0f, 0.0f, 0.0f, 0.125f, 1.0f, 0.5f, 0.5f });
			if (ReducingCandyMode.animating) {
				// The switch happens in the same frame animating is seen, and the reset makes the
				// one-shot strip start at its first frame.
				ReducingCandyMode.bonusShown = true;
				ReducingCandyMode.bonusEffect.reset();
			}
		}
	}

	public static void drawSlots() {
		// Visits all 81 cells. drawSlotEffects itself filters out cells without a live marker.
		for (int i = 0; i < 9; ++i) {
			for (int j = 0; j < 9; ++j) {
				drawSlotEffects(i, j);
			}
		}
	}

	/**
	 * Draws one cell's marker only if the cell is enabled, linked to a slot with time left, not
	 * being refilled (isHighlighted), and not popping. updateBoard draws popping cells at their
	 * moving position. The marker sits at 0.375 of the cell width and 0.28 of its height.
	 */
	public static void drawSlotEffects(final int row, final int col) {
		final float delta = GameRenderer.currentFrameTime - GameRenderer.lastFrameTime;
		final int slotIndex = Board.cells[row][col].slotIndex;
		if (Board.cells[row][col].slotIndex >= 0 && Board.cells[row][col].enabled && ReducingCandyMode.slots[slotIndex].timer > 0 && !Board.cells[row][col].isHighlighted && !Board.cells[row][col].popping) {
			final ReduceSlot reduceSlot = ReducingCandyMode.slots[slotIndex];
			reduceSlot.spin = (int) (reduceSlot.spin + delta * 0.12f);
			// From ResultScreen phase 3 on, the glow is drawn without rotation.
			if (ResultScreen.phase >= 3) {
				SpriteRenderer2.drawAtlasFrame(-1770283475, "fruit_glow8.png", true, Board.cells[row][col].cellX + Board.cellWidth * 0.375f, Board.cells[row][col].cellY + Board.cellHeight * 0.28f, 26.0f, 26.0f, reduceSlot.glowAlpha, 0.5f, 0.5f);
			} else {
				SpriteRenderer2.beginScene(reduceSlot.spin, Board.cells[row][col].cellX + Board.cellWidth * 0.375f, Board.cells[row][col].cellY + Board.cellHeight * 0.28f, 0.0f, 0.0f, 0.0f, 1.0f);
				SpriteRenderer2.drawAtlasFrame(-1770283475, "fruit_glow8.png", true, Board.cells[row][col].cellX + Board.cellWidth * 0.375f, Board.cells[row][col].cellY + Board.cellHeight * 0.28f, 26.0f, 26.0f, reduceSlot.glowAlpha, 0.5f, 0.5f);
				SpriteRenderer2.endScene();
			}
			// Timers move in steps of 10. From 80 up, "2x" shows with fill (timer - 70) / 30, so
			// 90 gives 0.667 and a fill 12 of 18 high. Below 80, "1x" shows with timer / 70, so 40
			// gives 0.571.
			if (reduceSlot.timer >= 80) {
				final float ratio = (reduceSlot.timer - 70.0f) / 30.0f;
				final float fill = ratio * 1.0f;
				final float fillHeight = ratio * 18.0f;
				float ease = 0.0f;
				// Only at timer 80, the last "2x" step, the tween swings 0..180 degrees so the
				// star grows by up to 5 and the label pulses. Resetting it when done repeats the
				// pulse while the timer stays at 80.
				if (reduceSlot.timer == 80) {
					ease = reduceSlot.tween.ease(500.0f, 1.0f, 0.0f, 180.0f, 1.0f, 30);
					if (reduceSlot.tween.isDone()) {
						reduceSlot.tween.resetProgress();
					}
				}
				final double angle = ease;
				final float starSize = 18.0f + 5.0f * (float)Math.sin(Math.toRadians(angle));
				final float stretch = (float)Math.sin(Math.toRadians(angle)) * (0.2f * fillHeight);
				final float bounce = 0.07f * Board.cellHeight * (float)Math.sin(Math.toRadians(angle));
				final float pulse = (float)Math.sin(Math.toRadians(angle)) * 0.1f;
				SpriteRenderer2.drawSpriteScaled(979374249, true, new float[] { Board.cells[row][col].cellX + Board.cellWidth * 0.375f, Board.cells[row][col].cellY + Board.cellHeight * 0.28f, starSize, starSize, 0.5f, 0.0f, 1.0f, 1.0f, 0.5f, 0.5f });
				SpriteRenderer2.drawSpriteScaled(979374249, true, new float[] { Board.cells[row][col].cellX + Board.cellWidth * 0.375f, Board.cells[row][col].cellY + Board.cellHeight * 0.562f + bounce, starSize, fillHeight + stretch, 0.0f, 1.0f - fill, 0.5f, 1.0f, 0.5f, 1.0f });
				FontStyles.mixedNumberScriptStyle.drawTextBlock(5, "2x", Board.cells[row][col].cellX + Board.cellWidth * 0.375f, Board.cells[row][col].cellY + Board.cellHeight * 0.28f, 200.0f, 100.0f, 0.3f + pulse, -4.0f, -1, 255.0f, 0);
			} else {
				final float ratio = reduceSlot.timer / 70.0f;
				final float fill = ratio * 1.0f;
				final float fillHeight = ratio * 18.0f;
				float ease = 0.0f;
				// Same pulse on the last "1x" step, timer 10, just before updateSlots frees the
				// slot.
				if (reduceSlot.timer == 10) {
					ease = reduceSlot.tween.ease(500.0f, 1.0f, 0.0f, 180.0f, 1.0f, 30);
					if (reduceSlot.tween.isDone()) {
						reduceSlot.tween.resetProgress();
					}
				}
				final double angle = ease;
				final float starSize = 18.0f + 5.0f * (float)Math.sin(Math.toRadians(angle));
				final float pulse = 0.1f * (float)Math.sin(Math.toRadians(angle));
				final float bounce = 0.07f * Board.cellHeight * (float)Math.sin(Math.toRadians(angle));
				final float stretch = (float)Math.sin(Math.toRadians(angle)) * (0.2f * fillHeight);
				SpriteRenderer2.drawSpriteScaled(979374249, true, new float[] { Board.cells[row][col].cellX + Board.cellWidth * 0.375f, Board.cells[row][col].cellY + Board.cellHeight * 0.28f, starSize, starSize, 0.5f, 0.0f, 1.0f, 1.0f, 0.5f, 0.5f });
				SpriteRenderer2.drawSpriteScaled(979374249, true, new float[] { Board.cells[row][col].cellX + Board.cellWidth * 0.375f, Board.cells[row][col].cellY + Board.cellHeight * 0.562f + bounce, starSize, fillHeight + stretch, 0.0f, 1.0f - fill, 0.5f, 1.0f, 0.5f, 1.0f });
				FontStyles.mixedNumberScriptStyle.drawTextBlock(5, "1x", Board.cells[row][col].cellX + Board.cellWidth * 0.375f, Board.cells[row][col].cellY + Board.cellHeight * 0.28f, 200.0f, 100.0f, pulse + 0.3f, -4.0f, -1, 255.0f, 0);
			}
		}
	}

	/**
	 * Starts the level's markers. Highlight flags and slot links are cleared on every cell, then
	 * the pool is reset. Slot 0 is placed on a random empty playable cell, or on (3, 4) in the
	 * tutorial. Outside the tutorial, slot 1 goes on a cell whose tile type differs from slot 0's.
	 * Both start at 100 ("2x"). activeSlots is counted up from its current value, which loadLevel
	 * sets to 0.
	 */
	public static void spawnInitialFruits() {
		for (int i = 0; i < 9; ++i) {
			for (int j = 0; j < 9; ++j) {
				Board.cells[i][j].isHighlighted = false;
				Board.cells[i][j].slotIndex = -1;
			}
		}
		resetSlots();
		// The cell is drawn before any marker exists, so any playable cell qualifies. In the
		// tutorial the point is drawn but not used.
		final Point randomEmptyCell = randomEmptyCell();
		ReducingCandyMode.slots[0].active = true;
		ReducingCandyMode.slots[0].timer = 100;
		if (GameFlow.tutorialMode) {
			ReducingCandyMode.slots[0].row = 3;
			ReducingCandyMode.slots[0].col = 4;
			Board.cells[3][4].slotIndex = 0;
		} else {
			ReducingCandyMode.slots[0].row = randomEmptyCell.x;
			ReducingCandyMode.slots[0].col = randomEmptyCell.y;
			Board.cells[randomEmptyCell.x][randomEmptyCell.y].slotIndex = 0;
		}
		ReducingCandyMode.slots[0].glowAlpha = 1.0f;
		++ReducingCandyMode.activeSlots;
		if (!GameFlow.tutorialMode) {
			Point secondCell;
			// randomEmptyCell skips cells that already carry a slot, so the first marker's cell is
			// not drawn again unless its 200 tries run out. The loop adds the tile-type condition
			// on top.
			do {
				secondCell = randomEmptyCell();
			} while (Board.cells[secondCell.x][secondCell.y].tileType == Board.cells[randomEmptyCell.x][randomEmptyCell.y].tileType);
			ReducingCandyMode.slots[1].active = true;
			ReducingCandyMode.slots[1].timer = 100;
			ReducingCandyMode.slots[1].row = secondCell.x;
			ReducingCandyMode.slots[1].col = secondCell.y;
			Board.cells[secondCell.x][secondCell.y].slotIndex = 1;
			ReducingCandyMode.slots[1].glowAlpha = 1.0f;
			++ReducingCandyMode.activeSlots;
		}
	}

	/**
	 * Joins 17 fields of level levelNumber (1-based) with "~". The order is fixed, starting with
	 * rewardId and rewardAmount and ending with originalId, extraA and extraB, and the readers
	 * index into it by position. A nonzero mapLevel also rewrites that map point: reward becomes
	 * mapIndex, score becomes sortKey, and the three counters are zeroed before it is stored.
	 * loadLevelFile passes 0, so only the string is built.
	 */
	public String buildLevelString(final int mapLevel, final int levelNumber) {
		final String record = ReducingCandyMode.levels[levelNumber - 1].rewardId + "~" + ReducingCandyMode.levels[levelNumber - 1].rewardAmount + "~" + ReducingCandyMode.levels[levelNumber - 1].moves + "~" + ReducingCandyMode.levels[levelNumber - 1].timeLimit + "~" + ReducingCandyMode.levels[levelNumber - 1].targets[0] + "~" + ReducingCandyMode.levels[levelNumber - 1].targets[1] + "~" + ReducingCandyMode.levels[levelNumber - 1].targets[2] + "~" + ReducingCandyMode.levels[levelNumber - 1].targets[3] + "~" + ReducingCandyMode.levels[levelNumber - 1].targets[4] + "~" + ReducingCandyMode.levels[levelNumber - 1].targets[5] + "~" + ReducingCandyMode.levels[levelNumber - 1].score + "~" + ReducingCandyMode.levels[levelNumber - 1].reward + "~" + ReducingCandyMode.levels[levelNumber - 1].bonusA + "~" + ReducingCandyMode.levels[levelNumber - 1].bonusB + "~" + ReducingCandyMode.levels[levelNumber - 1].originalId + "~" + ReducingCandyMode.levels[levelNumber - 1].extraA + "~" + ReducingCandyMode.levels[levelNumber - 1].extraB;
		if (mapLevel != 0) {
			final MapPoint level = GameProgress.getLevel(mapLevel);
			level.mapIndex = ReducingCandyMode.levels[levelNumber - 1].reward;
			level.sortKey = ReducingCandyMode.levels[levelNumber - 1].score;
			level.colorIndex = 0;
			level.moveCount = 0;
			level.lastScore = 0;
			GameProgress.putLevel(mapLevel, level);
		}
		return record;
	}

	/**
	 * Each call moves every live timer down by 10. A fresh slot at 100 reads "2x" at 90 and 80,
	 * "1x" from 70 to 10, and is freed at 0, ten calls after it was placed.
	 */
	public static void updateSlots() {
		for (int i = 0; i < 4; ++i) {
			if (ReducingCandyMode.slots[i].active && ReducingCandyMode.slots[i].timer > 0) {
				final ReduceSlot reduceSlot = ReducingCandyMode.slots[i];
				reduceSlot.timer -= 10;
				// Glow dims to 0.2 for timers 20..70 and to 0.09 at 10. At 90 and 80 it keeps the
				// 1.0 it was given when placed.
				if (ReducingCandyMode.slots[i].timer > 10 && ReducingCandyMode.slots[i].timer < 80) {
					ReducingCandyMode.slots[i].glowAlpha = 0.2f;
				} else if (ReducingCandyMode.slots[i].timer == 10) {
					ReducingCandyMode.slots[i].glowAlpha = 0.09f;
				}
			}
			// Runs in the same pass as the decrement, so a slot reaching 0 is freed at once. Its
			// cell link is cleared through the stored row and column, which setSlotCell keeps
			// current after drops.
			if (ReducingCandyMode.slots[i].active && ReducingCandyMode.slots[i].timer <= 0) {
				ReducingCandyMode.slots[i].active = false;
				ReducingCandyMode.slots[i].timer = 0;
				Board.cells[ReducingCandyMode.slots[i].row][ReducingCandyMode.slots[i].col].slotIndex = -1;
				ReducingCandyMode.slots[i].row = -1;
				ReducingCandyMode.slots[i].col = -1;
				--ReducingCandyMode.activeSlots;
			}
		}
	}

	// Places one or two new bonus slots on cells refilled by the falling stars.
	private static void spawnFruit() {
		// Candidate cells are the first fruitCount rows of spawnSlots. How many markers are added
		// depends on activeSlots: with 0, one is added, plus a second if there are two candidates.
		// With 1 to smallSlotLimit, one or two are added at random. Above that but below maxSlots,
		// one is added with a chance of one in two. At maxSlots, none. With the defaults 2 and 4,
		// three active slots lead to at most one more.
		if (ReducingCandyMode.fruitCount > 0) {
			final int active = ReducingCandyMode.activeSlots;
			if (active == 0) {
				final int first = ReducingCandyMode.random.nextInt(ReducingCandyMode.fruitCount);
				// Provided activeSlots matches the active flags, a free slot exists here. Two are
				// added only when at most two are active, and one only when at most three are.
				final int slotIndex = findFreeSlot();
				final int row = ReducingCandyMode.spawnSlots[first][0];
				final int col = ReducingCandyMode.spawnSlots[first][1];
				Board.cells[row][col].slotIndex = slotIndex;
				ReducingCandyMode.slots[slotIndex].active = true;
				ReducingCandyMode.slots[slotIndex].timer = 100;
				ReducingCandyMode.slots[slotIndex].glowAlpha = 1.0f;
				ReducingCandyMode.slots[slotIndex].row = row;
				ReducingCandyMode.slots[slotIndex].col = col;
				++ReducingCandyMode.activeSlots;
				if (ReducingCandyMode.fruitCount >= 2) {
					int attempts = 0;
					int second;
					// Redraws while the second cell has the first's tile type, for up to 20
					// attempts, then accepts a match. It redraws without limit while it hits the
					// same cell; refilled cells are distinct, so two candidates suffice.
					do {
						++attempts;
						second = ReducingCandyMode.random.nextInt(ReducingCandyMode.fruitCount);
					} while (ReducingCandyMode.spawnSlots[second][2] == ReducingCandyMode.spawnSlots[first][2] && attempts < 20
							|| ReducingCandyMode.spawnSlots[second][0] == ReducingCandyMode.spawnSlots[first][0] && ReducingCandyMode.spawnSlots[second][1] == ReducingCandyMode.spawnSlots[first][1]);
					final int secondRow = ReducingCandyMode.spawnSlots[second][0];
					final int secondCol = ReducingCandyMode.spawnSlots[second][1];
					final int secondSlot = findFreeSlot();
					Board.cells[secondRow][secondCol].slotIndex = secondSlot;
					ReducingCandyMode.slots[secondSlot].active = true;
					ReducingCandyMode.slots[secondSlot].timer = 100;
					ReducingCandyMode.slots[secondSlot].glowAlpha = 1.0f;
					ReducingCandyMode.slots[secondSlot].row = secondRow;
					ReducingCandyMode.slots[secondSlot].col = secondCol;
					++ReducingCandyMode.activeSlots;
				}
			} else if (active <= ReducingCandyMode.smallSlotLimit && active > 0) {
				// nextInt(2) + 1 is 1 or 2, each with equal chance.
				final int count = ReducingCandyMode.random.nextInt(2) + 1;
				if (count == 1) {
					final int slotIndex = findFreeSlot();
					final int first = ReducingCandyMode.random.nextInt(ReducingCandyMode.fruitCount);
					final int row = ReducingCandyMode.spawnSlots[first][0];
					final int col = ReducingCandyMode.spawnSlots[first][1];
					Board.cells[row][col].slotIndex = slotIndex;
					ReducingCandyMode.slots[slotIndex].active = true;
					ReducingCandyMode.slots[slotIndex].timer = 100;
					++ReducingCandyMode.activeSlots;
					ReducingCandyMode.slots[slotIndex].glowAlpha = 1.0f;
					ReducingCandyMode.slots[slotIndex].row = row;
					ReducingCandyMode.slots[slotIndex].col = col;
				} else if (count == 2) {
					final int slotIndex = findFreeSlot();
					final int first = ReducingCandyMode.random.nextInt(ReducingCandyMode.fruitCount);
					final int row = ReducingCandyMode.spawnSlots[first][0];
					final int col = ReducingCandyMode.spawnSlots[first][1];
					Board.cells[row][col].slotIndex = slotIndex;
					ReducingCandyMode.slots[slotIndex].active = true;
					ReducingCandyMode.slots[slotIndex].timer = 100;
					++ReducingCandyMode.activeSlots;
					ReducingCandyMode.slots[slotIndex].glowAlpha = 1.0f;
					ReducingCandyMode.slots[slotIndex].row = row;
					ReducingCandyMode.slots[slotIndex].col = col;
					if (ReducingCandyMode.fruitCount >= 2) {
						int attempts = 0;
						int second;
						do {
							second = ReducingCandyMode.random.nextInt(ReducingCandyMode.fruitCount);
							++attempts;
						} while (ReducingCandyMode.spawnSlots[second][2] == ReducingCandyMode.spawnSlots[first][2] && attempts < 20
								|| ReducingCandyMode.spawnSlots[second][0] == ReducingCandyMode.spawnSlots[first][0] && ReducingCandyMode.spawnSlots[second][1] == ReducingCandyMode.spawnSlots[first][1]);
						final int secondSlot = findFreeSlot();
						final int secondRow = ReducingCandyMode.spawnSlots[second][0];
						final int secondCol = ReducingCandyMode.spawnSlots[second][1];
						Board.cells[secondRow][secondCol].slotIndex = secondSlot;
						ReducingCandyMode.slots[secondSlot].active = true;
						ReducingCandyMode.slots[secondSlot].timer = 100;
						ReducingCandyMode.slots[secondSlot].glowAlpha = 1.0f;
						++ReducingCandyMode.activeSlots;
						ReducingCandyMode.slots[secondSlot].row = secondRow;
						ReducingCandyMode.slots[secondSlot].col = secondCol;
					}
				}
			} else if (active > ReducingCandyMode.smallSlotLimit && active < ReducingCandyMode.maxSlots) {
				if (ReducingCandyMode.random.nextInt(2) == 1) {
					final int slotIndex = findFreeSlot();
					final int first = ReducingCandyMode.random.nextInt(ReducingCandyMode.fruitCount);
					final int row = ReducingCandyMode.spawnSlots[first][0];
					final int col = ReducingCandyMode.spawnSlots[first][1];
					Board.cells[row][col].slotIndex = slotIndex;
					ReducingCandyMode.slots[slotIndex].active = true;
					ReducingCandyMode.slots[slotIndex].timer = 100;
					ReducingCandyMode.slots[slotIndex].glowAlpha = 1.0f;
					ReducingCandyMode.slots[slotIndex].row = row;
					ReducingCandyMode.slots[slotIndex].col = col;
					++ReducingCandyMode.activeSlots;
				}
			}
		}
	}

	/**
	 * Consumes markers on the selected path, read from Board.pathCells up to the first negative
	 * entry, and sets the refill size. Only mode 11 counts. On paths longer than two, the marker
	 * with the highest timer decides the bonus: "2x" gives twice the path length, "1x" the length.
	 * Example: five cells through a marker at 90 give bonusPoints 10 and text "2x5". All active
	 * markers on the path are freed. A path of exactly two frees them with no bonus.
	 */
	public static void updateBonusTarget() {
		// Zeroed first, so a path without markers leaves nothing to refill.
		ReducingCandyMode.bonusPoints = 0;
		ReducingCandyMode.fruitCount = 0;
		int bestTimer = 0;
		for (int i = 0; i < Board.pathLength; ++i) {
			final int row = Board.pathCells[i][0];
			final int col = Board.pathCells[i][1];
			if (row < 0 || col < 0) {
				break;
			}
			if (Board.levelType != 11 || Board.cells[row][col].slotIndex < 0) {
				continue;
			}
			if (Board.pathLength > 2) {
				final int slotIndex = Board.cells[row][col].slotIndex;
				// Strict comparison, so on equal timers the marker met first along the path wins.
				if (ReducingCandyMode.slots[slotIndex].timer > bestTimer) {
					bestTimer = ReducingCandyMode.slots[slotIndex].timer;
					ReducingCandyMode.bonusX = row;
					ReducingCandyMode.bonusY = col;
					if (ReducingCandyMode.slots[slotIndex].timer >= 80) {
						ReducingCandyMode.bonusActive = true;
						ReducingCandyMode.bonusPoints = Board.pathLength * 2;
						ReducingCandyMode.bonusText = "2x" + Board.pathLength;
						ReducingCandyMode.bonusValue = ReducingCandyMode.slots[slotIndex].timer;
					} else if (ReducingCandyMode.slots[slotIndex].timer < 80 && ReducingCandyMode.slots[slotIndex].timer > 0) {
						ReducingCandyMode.bonusActive = true;
						ReducingCandyMode.bonusPoints = Board.pathLength;
						ReducingCandyMode.bonusText = "1x" + Board.pathLength;
						ReducingCandyMode.bonusValue = ReducingCandyMode.slots[slotIndex].timer;
					}
				}
				// Only active slots are freed and counted down, so activeSlots drops once per
				// slot.
				if (!ReducingCandyMode.slots[slotIndex].active) {
					continue;
				}
				ReducingCandyMode.slots[slotIndex].active = false;
				ReducingCandyMode.slots[slotIndex].timer = 0;
				ReducingCandyMode.slots[slotIndex].row = -1;
				ReducingCandyMode.slots[slotIndex].col = -1;
				Board.cells[row][col].slotIndex = -1;
				--ReducingCandyMode.activeSlots;
			} else if (Board.pathLength == 2 && Board.cells[row][col].slotIndex >= 0) {
				final int slotIndex = Board.cells[row][col].slotIndex;
				ReducingCandyMode.slots[slotIndex].active = false;
				ReducingCandyMode.slots[slotIndex].timer = 0;
				Board.cells[row][col].slotIndex = -1;
				ReducingCandyMode.slots[slotIndex].row = -1;
				ReducingCandyMode.slots[slotIndex].col = -1;
				--ReducingCandyMode.activeSlots;
			}
		}
	}

	/**
	 * Consumes a marker hit by a spell, scaling the bonus by SpellPowers.slashCount rather than a
	 * path length. Across calls, maxBonus and bestSlot keep the highest timer met, and the tier
	 * follows bestSlot's current timer. Example: slashCount 4 with a best timer of 90 gives
	 * bonusPoints 8 and text "2x4". It does not set bonusActive. Inactive or unlinked cells change
	 * nothing.
	 */
	public static void collectFruit(final int row, final int col) {
		if (Board.levelType != 11 || Board.cells[row][col].slotIndex < 0) {
			return;
		}
		final int slotIndex = Board.cells[row][col].slotIndex;
		if (ReducingCandyMode.slots[slotIndex].active) {
			if (ReducingCandyMode.slots[slotIndex].timer > ReducingCandyMode.maxBonus) {
				ReducingCandyMode.bestSlot = slotIndex;
				ReducingCandyMode.maxBonus = ReducingCandyMode.slots[slotIndex].timer;
				ReducingCandyMode.bonusX = row;
				ReducingCandyMode.bonusY = col;
			}
			if (ReducingCandyMode.slots[ReducingCandyMode.bestSlot].timer >= 80) {
				ReducingCandyMode.bonusPoints = SpellPowers.slashCount * 2;
				ReducingCandyMode.bonusText = "2x" + SpellPowers.slashCount;
				ReducingCandyMode.bonusValue = ReducingCandyMode.slots[ReducingCandyMode.bestSlot].timer;
			} else if (ReducingCandyMode.slots[ReducingCandyMode.bestSlot].timer < 80 && ReducingCandyMode.slots[ReducingCandyMode.bestSlot].timer > 0) {
				ReducingCandyMode.bonusPoints = SpellPowers.slashCount;
				ReducingCandyMode.bonusText = "1x" + SpellPowers.slashCount;
				ReducingCandyMode.bonusValue = ReducingCandyMode.slots[ReducingCandyMode.bestSlot].timer;
			}
			// While Shooter.spawnEnabled is set, the cell keeps its link to the freed slot.
			if (!Shooter.spawnEnabled) {
				Board.cells[row][col].slotIndex = -1;
			}
			ReducingCandyMode.slots[slotIndex].active = false;
			ReducingCandyMode.slots[slotIndex].timer = 0;
			ReducingCandyMode.slots[slotIndex].row = -1;
			ReducingCandyMode.slots[slotIndex].col = -1;
			--ReducingCandyMode.activeSlots;
		}
	}

	/**
	 * Frees all four slots but leaves cell links and activeSlots untouched; callers clear those
	 * themselves.
	 */
	private static void resetSlots() {
		for (int i = 0; i < 4; ++i) {
			ReducingCandyMode.slots[i].active = false;
			ReducingCandyMode.slots[i].timer = 0;
			ReducingCandyMode.slots[i].row = -1;
			ReducingCandyMode.slots[i].col = -1;
		}
	}

	// Random playable cell without a slot; gives up after 200 tries.
	private static Point randomEmptyCell() {
		// After 200 tries it returns the last pick even if that cell is disabled or carries a
		// slot. x holds the row and y the column.
		final Point point = new Point();
		int i = 0;
		do {
			point.x = ReducingCandyMode.random.nextInt(9);
			point.y = ReducingCandyMode.random.nextInt(9);
			++i;
		} while (i < 200 && (!Board.cells[point.x][point.y].enabled || Board.cells[point.x][point.y].slotIndex >= 0));
		return point;
	}

	/**
	 * Turns a cell into a screen point for the bonus flight: x = col * cellWidth + cellWidth / 2 +
	 * boardLeft + 12, y = row * cellHeight + cellHeight / 2 + 133. With cellWidth 32 and boardLeft
	 * 0, column 2 gives x = 64 + 16 + 12 = 92. The target is fixed at (160, 80), where the basket
	 * is drawn, and the tween restarts so the flight begins at its start.
	 */
	public static void setTextPosition(final int row, final int col) {
		ReducingCandyMode.fromX = col * Board.cellWidth + Board.cellWidth / 2 + Board.boardLeft + 12;
		ReducingCandyMode.fromY = row * Board.cellHeight + Board.cellHeight / 2 + 124 + 9;
		ReducingCandyMode.toX = 160.0f;
		ReducingCandyMode.toY = 80.0f;
		ReducingCandyMode.pulseTimer.resetProgress();
	}

	/**
	 * Refills empty cells once per pending request. Rows go from 8 down to 0 and columns from 8
	 * down to 0, taking empty, enabled cells until fruitCount reaches bonusPoints. Each taken cell
	 * gets a star record, a weighted random tile and a spawnSlots row, and only the first star
	 * starts moving. fruitCount counts on from its value, which updateBonusTarget sets to 0.
	 * spawnPending is cleared and animCount set even when nothing was placed.
	 */
	public static void spawnFallingStars() {
		final int[] origin = { 160, 100 };
		if (ReducingCandyMode.spawnPending) {
			boolean started = false;
			for (int i = 8; i >= 0; --i) {
				int previousPick = -1;
				for (int j = 8; j >= 0; --j) {
					if (ReducingCandyMode.fruitCount < ReducingCandyMode.bonusPoints && Board.cells[i][j].tileType < 0 && Board.cells[i][j].enabled) {
						Board.cells[i][j].isHighlighted = true;
						Board.cells[i][j].flagShown = true;
						// Angle in degrees from the basket point (160, 100) to the cell, via
						// atan2(dy, dx). A cell at (160, 200) gives atan2(100, 0) = 90.
						final float degrees = (float)Math.toDegrees((float)Math.atan2(Board.cells[i][j].cellY - origin[1], Board.cells[i][j].cellX - origin[0]));
						ReducingCandyMode.fallingStars[ReducingCandyMode.fruitCount].row = i;
						ReducingCandyMode.fallingStars[ReducingCandyMode.fruitCount].col = j;
						ReducingCandyMode.fallingStars[ReducingCandyMode.fruitCount].moving = !started;
						ReducingCandyMode.fallingStars[ReducingCandyMode.fruitCount].landed = false;
						ReducingCandyMode.fallingStars[ReducingCandyMode.fruitCount].progress = 0.0f;
						// Each star turns the basket from where the previous one pointed, so
						// consecutive turns join up.
						ReducingCandyMode.fallingStars[ReducingCandyMode.fruitCount].startAngle = (started ? ReducingCandyMode.lastAngle : 0.0f);
						ReducingCandyMode.fallingStars[ReducingCandyMode.fruitCount].endAngle = degrees;
						ReducingCandyMode.fallingStars[ReducingCandyMode.fruitCount].startX = origin[0];
						ReducingCandyMode.fallingStars[ReducingCandyMode.fruitCount].startY = Board.cells[i][j].cellY;
						ReducingCandyMode.fallingStars[ReducingCandyMode.fruitCount].endX = Board.cells[i][j].cellX;
						ReducingCandyMode.fallingStars[ReducingCandyMode.fruitCount].endY = origin[1];
						ReducingCandyMode.fallingStars[ReducingCandyMode.fruitCount].travel = 0.0f;
						ReducingCandyMode.fallingStars[ReducingCandyMode.fruitCount].arc = 45.0f;
						ReducingCandyMode.lastAngle = (int)degrees;
						// Weighted random tile kind, different from the previous pick in this line.
						int pick = previousPick;
						while (pick == previousPick) {
							// The roll is 0..99. The level's weights from LevelTable are summed in
							// order, and the first kind whose running sum exceeds the roll is
							// taken. With weights 30, 30, 40 a roll of 45 passes 30, reaches 60
							// and picks kind 1. previousPick is -1 at the start of each row, so
							// the first pick of a row is always accepted.
							final int roll = Board.randomInt(10000) % 100;
							pick = 0;
							int cumulative = 0;
							for (; pick < 9; ++pick) {
								cumulative += LevelTable.getCount(Board.currentIndex, pick);
								if (cumulative > roll) {
									break;
								}
							}
						}
						Board.cells[i][j].tileType = Board.activeColors[pick];
						ReducingCandyMode.spawnSlots[ReducingCandyMode.fruitCount][0] = i;
						ReducingCandyMode.spawnSlots[ReducingCandyMode.fruitCount][1] = j;
						ReducingCandyMode.spawnSlots[ReducingCandyMode.fruitCount][2] = Board.cells[i][j].tileType;
						ReducingCandyMode.animating = true;
						Board.cells[i][j].scaleFactor = 1.0f;
						Board.cells[i][j].slotIndex = -1;
						++ReducingCandyMode.fruitCount;
						// Coins are spawned only for tile types 0..7, the same range
						// updateFallingStars draws.
						if (Board.cells[i][j].tileType >= 0 && Board.cells[i][j].tileType <= 7) {
							CoinManager.spawnCoin(i, j);
						}
						previousPick = pick;
						started = true;
					}
				}
			}
			// In the tutorial no new markers are placed after a refill.
			if (!GameFlow.tutorialMode) {
				spawnFruit();
			}
		}
		ReducingCandyMode.spawnPending = false;
		ReducingCandyMode.animCount = ReducingCandyMode.fruitCount;
	}

	/**
	 * Advances the refill stars each frame. A moving star turns the basket from its start to its
	 * end angle with starTimer; when that tween finishes, the star is landed. A landed star's tile
	 * travels 1.5 per unit of frame time to 180, then the cell shows normally, fruitCount drops
	 * and the next star starts turning. Stars therefore run strictly one after another.
	 */
	public static void updateFallingStars() {
		final float delta = GameRenderer.currentFrameTime - GameRenderer.lastFrameTime;
		new PointF();
		for (int i = 0; i < ReducingCandyMode.animCount; ++i) {
			if (ReducingCandyMode.fallingStars[i].moving) {
				final FallingStar fallingStar = ReducingCandyMode.fallingStars[i];
				fallingStar.progress += 0.02f * delta;
				final float angle = ReducingCandyMode.starTimer.easeFixed(10.0f, ReducingCandyMode.fallingStars[i].startAngle, ReducingCandyMode.fallingStars[i].endAngle, 1.0f, 4);
				if (ReducingCandyMode.starTimer.isDone()) {
					ReducingCandyMode.fallingStars[i].progress = 1.0f;
					ReducingCandyMode.fallingStars[i].landed = true;
					ReducingCandyMode.fallingStars[i].moving = false;
					ReducingCandyMode.starTimer.resetProgress();
				}
				SpriteRenderer2.beginScene(angle - 90.0f, 160.0f, 80.0f, 0.0f, 0.0f, 0.0f, 1.0f);
				SpriteRenderer2.drawSpriteScaled(1442068117, true, new float[] { 160.0f, 80.0f, 30.0f, 30.0f, 0.875f, 0.0f, 1.0f, 1.0f, 0.5f, 0.5f });
				SpriteRenderer2.endScene();
			}
			// A star that finished turning this frame starts travelling in the same frame.
			if (ReducingCandyMode.fallingStars[i].landed) {
				final FallingStar fallingStar = ReducingCandyMode.fallingStars[i];
				fallingStar.travel += 1.5f * delta;
				final int tileType = Board.cells[ReducingCandyMode.fallingStars[i].row][ReducingCandyMode.fallingStars[i].col].tileType;
				// Clamped to 180 so done below never exceeds 1.
				if (ReducingCandyMode.fallingStars[i].travel >= 180.0f) {
					Board.cells[ReducingCandyMode.fallingStars[i].row][ReducingCandyMode.fallingStars[i].col].flagShown = false;
					Board.cells[ReducingCandyMode.fallingStars[i].row][ReducingCandyMode.fallingStars[i].col].isHighlighted = false;
					ReducingCandyMode.fallingStars[i].travel = 180.0f;
					ReducingCandyMode.fallingStars[i].landed = false;
					--ReducingCandyMode.fruitCount;
					if (i + 1 < ReducingCandyMode.animCount) {
						ReducingCandyMode.fallingStars[i + 1].moving = true;
					}
				}
				final float done = ReducingCandyMode.fallingStars[i].travel / 180.0f;
				SpriteRenderer2.beginScene(ReducingCandyMode.fallingStars[i].endAngle - 90.0f, 160.0f, 80.0f, 0.0f, 0.0f, 0.0f, 1.0f);
				SpriteRenderer2.drawSpriteScaled(1442068117, true, new float[] { 160.0f, 80.0f, 30.0f, 30.0f, 0.875f, 0.0f, 1.0f, 1.0f, 0.5f, 0.5f });
				SpriteRenderer2.endScene();
				// The raw travel value, 0..180, goes to Board.bezierPoint together with the arc of
				// 45.
				final PointF interpolatePoint = Board.bezierPoint(ReducingCandyMode.fallingStars[i].travel, ReducingCandyMode.fallingStars[i].startX, ReducingCandyMode.fallingStars[i].startY, ReducingCandyMode.fallingStars[i].endY - ReducingCandyMode.fallingStars[i].startY, ReducingCandyMode.fallingStars[i].endX, ReducingCandyMode.fallingStars[i].arc, 0.18f);
				// Tile grows during the first half of the flight and shrinks during the second.
				float size;
				// First half: size goes from 5 up to 30. Second half: it starts at 40 and ends at
				// Board.tileHeight. The spin sin(done * pi) * 360 is 0 at both ends and 360 at the
				// midpoint.
				if (done <= 0.5f) {
					// Example: done 0.25 gives sin(pi/4) = 0.707, size 5 + 17.7 = 22.7.
					size = 5.0f + 25.0f * (float)Math.sin(done / 0.5f * 1.5707963267948966);
				} else {
					// Example with tileHeight 30: done 0.75 gives 30 + 10 * 0.707 = 37.1, and done
					// 1 gives exactly 30.
					size = Board.tileHeight + (40.0f - Board.tileHeight) * (float)Math.sin((1.0f - done) / 0.5f * 1.5707963267948966);
				}
				if (tileType >= 0 && tileType <= 7) {
					SpriteRenderer2.beginScene((float)Math.sin(done * 3.141592653589793) * 360.0f, interpolatePoint.x, interpolatePoint.y, 1.0f, 0.0f, 0.0f, 1.0f);
					SpriteRenderer2.drawSpriteScaled(Board.textureIds[tileType], true, new float[] { interpolatePoint.x, interpolatePoint.y, size, size, 0.0f, 0.0f, 0.125f, 1.0f, 0.5f, 0.5f });
					SpriteRenderer2.endScene();
				}
			}
		}
		// When every star has finished, the board is refreshed, levelComplete set, and bonus state
		// and both strips reset for the next refill.
		if (ReducingCandyMode.fruitCount <= 0) {
			ReducingCandyMode.animating = false;
			Board.refreshBoard();
			ReducingCandyMode.levelComplete = true;
			ReducingCandyMode.bonusPoints = 0;
			ReducingCandyMode.glowDone = false;
			ReducingCandyMode.bonusShown = false;
			ReducingCandyMode.bonusEffect.reset();
			ReducingCandyMode.glowEffect.reset();
		}
	}

	/**
	 * Draws popping cells with their tile, marker and coin, and checks whether all pops have
	 * finished. When none is still popping, including when none was, it clears popping, compacts
	 * lines with dropFruits and rechecks matches. If a tile still floats above a gap it refreshes
	 * the board; otherwise a requested refill starts.
	 */
	public static void updateBoard() {
		boolean allDone = true;
		for (int i = 0; i < 9; ++i) {
			for (int j = 0; j < 9; ++j) {
				if (Board.cells[i][j].popping) {
					// The eased value from popStart to popEnd over 500 is used as the x coordinate
					// of the tile, marker and coin.
					final float ease = Board.cells[i][j].popTween.ease(500.0f, 1.0f, Board.cells[i][j].popStart, Board.cells[i][j].popEnd, 1.0f, 0);
					if (Board.cells[i][j].tileType >= 0) {
						SpriteRenderer2.drawSprite(Board.textureIds[Board.cells[i][j].tileType], new float[] { ease, Board.cells[i][j].iconY, Board.tileWidth, Board.tileHeight, 0.0f, 0.0f, 0.125f, 1.0f, 0.5f, 0.5f });
					}
					if (Board.cells[i][j].slotIndex >= 0 && Board.cells[i][j].enabled && ReducingCandyMode.slots[Board.cells[i][j].slotIndex].timer > 0 && !Board.cells[i][j].isHighlighted) {
						float ratio;
						// Same fill mapping as drawSlotEffects, drawn without spin or pulse.
						// Timers are multiples of 10, so 70 gives 70 / 70 = 1 and 80 gives 10 / 30
						// = 0.333.
						if (ReducingCandyMode.slots[Board.cells[i][j].slotIndex].timer > 70) {
							ratio = (ReducingCandyMode.slots[Board.cells[i][j].slotIndex].timer - 70.0f) / 30.0f;
						}
						else {
							ratio = ReducingCandyMode.slots[Board.cells[i][j].slotIndex].timer / 70.0f;
						}
						final float fill = ratio * 1.0f;
						final float fillHeight = ratio * 18.0f;
						SpriteRenderer2.drawAtlasFrame(-1770283475, "fruit_glow8.png", true, ease + Board.cellWidth * 0.375f, Board.cells[i][j].cellY + Board.cellHeight * 0.281f, 26.0f, 26.0f, ReducingCandyMode.slots[Board.cells[i][j].slotIndex].glowAlpha, 0.5f, 0.5f);
						if (ReducingCandyMode.slots[Board.cells[i][j].slotIndex].timer >= 80) {
							SpriteRenderer2.drawSprite(979374249, new float[] { ease + Board.cellWidth * 0.375f, Board.cells[i][j].cellY + Board.cellHeight * 0.281f, 18.0f, 18.0f, 0.5f, 0.0f, 1.0f, 1.0f, 0.5f, 0.5f });
							SpriteRenderer2.drawSprite(979374249, new float[] { ease + Board.cellWidth * 0.375f, Board.cells[i][j].cellY + Board.cellHeight * 0.562f, 18.0f, fillHeight, 0.0f, 1.0f - fill, 0.5f, 1.0f, 0.5f, 1.0f });
							FontStyles.mixedNumberScriptStyle.drawTextBlock(5, "2x", ease + Board.cellWidth * 0.375f, Board.cells[i][j].cellY + Board.cellHeight * 0.25f, 200.0f, 100.0f, 0.3f, -4.0f, -1, 255.0f, 0);
						} else {
							SpriteRenderer2.drawSprite(979374249, new float[] { ease + Board.cellWidth * 0.375f, Board.cells[i][j].cellY + Board.cellHeight * 0.281f, 18.0f, 18.0f, 0.5f, 0.0f, 1.0f, 1.0f, 0.5f, 0.5f });
							SpriteRenderer2.drawSprite(979374249, new float[] { ease + Board.cellWidth * 0.375f, Board.cells[i][j].cellY + Board.cellHeight * 0.562f, 18.0f, fillHeight, 0.0f, 1.0f - fill, 0.5f, 1.0f, 0.5f, 1.0f });
							FontStyles.mixedNumberScriptStyle.drawTextBlock(5, "1x", ease + Board.cellWidth * 0.375f, Board.cells[i][j].cellY + Board.cellHeight * 0.25f, 200.0f, 100.0f, 0.3f, -4.0f, -1, 255.0f, 0);
						}
					}
					CoinManager.drawCoinAt(i, j, ease, Board.cells[i][j].cellY);
					if (!Board.cells[i][j].popTween.isDone()) {
						allDone = false;
					}
				}
			}
		}
		if (allDone) {
			for (int k = 0; k < 9; ++k) {
				for (int l = 0; l < 9; ++l) {
					Board.cells[k][l].popping = false;
					Board.cells[k][l].popTween.resetProgress();
				}
			}
			dropFruits();
			ReducingCandyMode.levelComplete = false;
			// Runs after compaction, so hasMatches reflects the settled board.
			updateMatchState();
			if (!hasFloatingFruit()) {
				if (ReducingCandyMode.restartRequested) {
					// spawnFallingStars does nothing unless spawnPending is set, so it is raised
					// just before the call.
					ReducingCandyMode.spawnPending = true;
					spawnFallingStars();
					ReducingCandyMode.restartRequested = false;
				}
			}
			else {
				Board.refreshBoard();
			}
			// Clears the power target once the board has settled.
			PowerManager2.targetRow = -1;
			PowerManager2.targetCol = -1;
		}
	}

	// Compacts tiles of each line towards the middle: indices 0..3 and 4..8 are filled separately.
	private static void dropFruits() {
		// For each line, it first looks for a tile at indices 8..4. If one exists, the lower part
		// is filled from index 3; otherwise index 4 is filled too. Gaps are empty, enabled cells
		// without a stack. Each gap takes the nearest tile on the outer side, and the search stops
		// at a disabled cell. Example: tiles at 0, 1 and 6 end at 2, 3 and 4. With tiles only at 0
		// and 1, they end at 3 and 4.
		for (int i = 0; i < 9; ++i) {
			int j = 8;
			while (true) {
				if (j < 0) {
					j = 4;
					break;
				}
				if (j >= 4 && Board.cells[i][j].tileType >= 0) {
					j = 3;
					break;
				}
				--j;
			}
			while (j >= 0) {
				if (Board.cells[i][j].tileType < 0 && Board.cells[i][j].stackType < 0 && Board.cells[i][j].enabled) {
					for (int k = j; k >= 0; --k) {
						if (Board.cells[i][k].tileType >= 0 && Board.cells[i][k].enabled) {
							Board.cells[i][j].tileType = Board.cells[i][k].tileType;
							Board.cells[i][j].stackType = Board.cells[i][k].stackType;
							Board.cells[i][j].markState = Board.cells[i][k].markState;
							Board.cells[i][j].removed = false;
							Board.cells[i][j].dropped = Board.cells[i][k].dropped;
							Board.cells[i][j].lastId = Board.cells[i][k].lastId;
							// The marker link travels with the tile, and setSlotCell moves the
							// slot's stored position to match.
							Board.cells[i][j].slotIndex = Board.cells[i][k].slotIndex;
							setSlotCell(i, j);
							Board.cells[i][k].tileType = -1;
							Board.cells[i][k].stackType = -1;
							Board.cells[i][k].markState = -1;
							Board.cells[i][k].removed = true;
							Board.cells[i][k].slotIndex = -1;
							Board.cells[i][k].dropped = false;
							Board.cells[i][k].lastId = -1;
							break;
						}
						if (!Board.cells[i][k].enabled) {
							break;
						}
					}
				}
				--j;
			}
			for (int lower = 4; lower < 9; ++lower) {
				if (Board.cells[i][lower].tileType < 0 && Board.cells[i][lower].stackType < 0 && Board.cells[i][lower].enabled) {
					for (int l = lower; l < 9; ++l) {
						if (Board.cells[i][l].tileType >= 0 && Board.cells[i][l].enabled) {
							Board.cells[i][lower].tileType = Board.cells[i][l].tileType;
							Board.cells[i][lower].stackType = Board.cells[i][l].stackType;
							Board.cells[i][lower].markState = Board.cells[i][l].markState;
							Board.cells[i][lower].removed = false;
							Board.cells[i][lower].slotIndex = Board.cells[i][l].slotIndex;
							Board.cells[i][lower].dropped = Board.cells[i][l].dropped;
							Board.cells[i][lower].lastId = Board.cells[i][l].lastId;
							setSlotCell(i, lower);
							Board.cells[i][l].tileType = -1;
							Board.cells[i][l].stackType = -1;
							Board.cells[i][l].markState = -1;
							Board.cells[i][l].removed = true;
							Board.cells[i][l].slotIndex = -1;
							Board.cells[i][l].dropped = false;
							Board.cells[i][l].lastId = -1;
							break;
						}
						if (!Board.cells[i][l].enabled) {
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * For each column it walks rows from 8 up to 0, counting empty enabled cells. A tile met after
	 * such a gap means a tile sits above empty space, for example an empty row 8 under a tile in
	 * row 5. Disabled cells neither count as gaps nor reset the count.
	 */
	public static boolean hasFloatingFruit() {
		for (int i = 0; i < 9; ++i) {
			int gaps = 0;
			for (int j = 8; j >= 0; --j) {
				if (Board.cells[j][i].tileType < 0 && Board.cells[j][i].enabled) {
					++gaps;
				}
				else if (gaps > 0 && Board.cells[j][i].tileType >= 0 && Board.cells[j][i].enabled) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Lowest-index inactive slot, or -1 when all four are active.
	 */
	private static int findFreeSlot() {
		for (int i = 0; i < 4; ++i) {
			if (!ReducingCandyMode.slots[i].active) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Allocates 21 fresh entries before loading, because loadLevelFile writes into existing
	 * entries rather than creating them.
	 */
	public void initLevels(final Context context) {
		ReducingCandyMode.levels = new LevelInfo[21];
		for (int i = 0; i < ReducingCandyMode.levels.length; ++i) {
			ReducingCandyMode.levels[i] = new LevelInfo();
		}
		this.loadLevelFile(context);
	}

	/**
	 * Reads the mode's level file from assets. Blank lines and lines starting with "//" are
	 * skipped; every other line is split on "~" and its numbers are stored into the next entry in
	 * order. Field 14 is read only when rewardId is 1, and originalId copies id. Any exception,
	 * such as a malformed number, is printed and ends reading, leaving later entries at their
	 * defaults. Default records are then written once.
	 */
	public void loadLevelFile(final Context context) {
		final AssetManager assets = context.getAssets();
		InputStream stream = null;
		InputStreamReader streamReader = null;
		try {
			stream = assets.open("Game/Mode_LevelFiles/ReducingCandy.txt");
			streamReader = new InputStreamReader(stream);
			final BufferedReader reader = new BufferedReader(streamReader);
			int index = 0;
			String line;
			do {
				line = reader.readLine();
				if (line != null && !line.startsWith("//") && line.trim().length() != 0) {
					final String[] split = line.split("~");
					ReducingCandyMode.levels[index].id = Integer.parseInt(split[0]);
					ReducingCandyMode.levels[index].moves = Integer.parseInt(split[1]);
					ReducingCandyMode.levels[index].timeLimit = Integer.parseInt(split[2]);
					ReducingCandyMode.levels[index].targets[0] = Integer.parseInt(split[3]);
					ReducingCandyMode.levels[index].targets[1] = Integer.parseInt(split[4]);
					ReducingCandyMode.levels[index].targets[2] = Integer.parseInt(split[5]);
					ReducingCandyMode.levels[index].targets[3] = Integer.parseInt(split[6]);
					ReducingCandyMode.levels[index].targets[4] = Integer.parseInt(split[7]);
					ReducingCandyMode.levels[index].targets[5] = Integer.parseInt(split[8]);
					ReducingCandyMode.levels[index].score = Integer.parseInt(split[9]);
					ReducingCandyMode.levels[index].reward = Integer.parseInt(split[10]);
					ReducingCandyMode.levels[index].bonusA = Integer.parseInt(split[11]);
					ReducingCandyMode.levels[index].bonusB = Integer.parseInt(split[12]);
					ReducingCandyMode.levels[index].rewardId = Integer.parseInt(split[13]);
					if (ReducingCandyMode.levels[index].rewardId == 1) {
						ReducingCandyMode.levels[index].rewardAmount = Integer.parseInt(split[14]);
					}
					ReducingCandyMode.levels[index].originalId = ReducingCandyMode.levels[index].id;
					++index;
				}
			} while (line != null);
			stream.close();
			streamReader.close();
		}
		catch (Exception ex) {
			ex.printStackTrace();
			System.err.println(ex.toString());
		}
		finally {
			try {
				if (streamReader != null) streamReader.close();
				if (stream != null) stream.close();
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// Writes the default records of all 21 levels once.
		if (!IGT_GameActivity.preferences.getBoolean("DefModes11", false, false)) {
			for (int i = 0; i < 21; ++i) {
				final StringBuilder builder = new StringBuilder();
				final int levelNumber = i + 1;
				final String record = builder.append("0~0~0~").append(11).append("~").append(levelNumber).append("~").append("false").append("~").append("false").append("~").append("false").append("~").append(0).append("~").append(0).append("~").append("false").append("~").append(-1).append("~").append(-1).append("~").append(0).append("~").append("").toString() + this.buildLevelString(0, levelNumber);
				GameProgress.putPreGen(11, levelNumber, record, false);
				GameProgress.putDefLevel(11, levelNumber, record, false);
			}
			IGT_GameActivity.preferences.setBoolean("DefModes11", true, true);
			GameProgress.commitLevels();
		}
	}

	/**
	 * Prepares a level of this mode. All bonus, refill and match state is reset and the slot
	 * limits set to 2 and 4. Moves, level number, target score and power type are read from fixed
	 * positions 25, 16, 24 and 17 of the stored point record. Only cells listed in the level's
	 * layout keep their tiles; every other cell is emptied in both cells and liveCells. The first
	 * colour set becomes the active colours, and the tutorial opens at step 0.
	 */
	public void loadLevel() {
		final int selectedLevelId = GateRenderer.getSelectedLevelId();
		final String[] pointsParts = GameProgress.getPointsParts(selectedLevelId);
		ReducingCandyMode.progress.applyLevel(selectedLevelId, pointsParts);
		ReducingCandyMode.levelComplete = false;
		ReducingCandyMode.hasMatches = true;
		ReducingCandyMode.spawnPending = false;
		ReducingCandyMode.animating = false;
		ReducingCandyMode.bonusActive = false;
		ReducingCandyMode.pulseTimer.resetProgress();
		ReducingCandyMode.activeSlots = (ReducingCandyMode.bonusPoints = (ReducingCandyMode.fruitCount = 0));
		ReducingCandyMode.floodCount = 0;
		ReducingCandyMode.clusterSize = 0;
		ReducingCandyMode.smallSlotLimit = 2;
		ReducingCandyMode.maxSlots = 4;
		Board.totalMoves = Integer.parseInt(pointsParts[25]);
		Board.movesLeft = Board.totalMoves;
		Board.levelNumber = Integer.parseInt(pointsParts[16]);
		Board.levelTotal = LevelTable.getTotal(Board.currentIndex);
		Board.targetScore = Integer.parseInt(pointsParts[24]);
		Board.startTargetScore = Board.targetScore;
		PowerManager2.setPowerType(Integer.parseInt(pointsParts[17]));
		PowerManager2.powerType = 0;
		NegativePowerMode.mode = -1;
		NegativePowerMode.modeActive = false;
		// The layout lists "row-col" pairs of the cells that keep their tiles.
		final String[] split = Board.cellLayouts.get(Board.levelNumber - 1).split("-");
		// Pairs are read two at a time, so "2-3-4-5" keeps cells (2, 3) and (4, 5).
		for (int i = 0; i < split.length; i += 2) {
			final int row = Integer.parseInt(split[i]);
			final int col = Integer.parseInt(split[i + 1]);
			Board.cells[row][col].markState = 1;
		}
		for (int j = 0; j < 9; ++j) {
			for (int k = 0; k < 9; ++k) {
				Board.cells[j][k].visited = false;
				// markState 1 serves only as a temporary keep marker and is set back to -1 here.
				if (Board.cells[j][k].markState == 1) {
					Board.cells[j][k].markState = -1;
				}
				else {
					Board.cells[j][k].tileType = -1;
					Board.cells[j][k].stackType = -1;
					Board.cells[j][k].markState = -1;
					Board.liveCells[j][k].markState = -1;
					Board.liveCells[j][k].tileType = -1;
					Board.liveCells[j][k].stackType = -1;
					Board.cells[j][k].removed = true;
					Board.liveCells[j][k].removed = true;
				}
			}
		}
		System.arraycopy(Board.colorSets[0], 0, Board.activeColors, 0, 8);
		Board.refreshBoard();
		GameFlow.modeIndex = -1;
		GameFlow.refresh();
		if (GameFlow.tutorialMode) {
			GameFlow.modeIndex = 0;
			GameFlow.showStep(0);
		}
	}

	/**
	 * The score is read from the integer preference 99. While play is running, the result is 1
	 * (won) when no refill has just finished, the score reaches the target and the board is idle,
	 * and 0 otherwise. The level is lost (result 2, play stopped) when the board is idle, no
	 * refill has just finished and the score is below target, if there are no matches, no moves
	 * left, or no tiles left while moves remain.
	 */
	public void updateLevelState() {
		if (Board.playState > 0) {
			if (!ReducingCandyMode.levelComplete && IGT_GameActivity.preferences.getInt(99, 0, false) >= Board.targetScore && Board.isIdle()) {
				Board.levelResult = 1;
			} else {
				Board.levelResult = 0;
			}
		}
		if (Board.isIdle() && (!ReducingCandyMode.levelComplete && !ReducingCandyMode.hasMatches && IGT_GameActivity.preferences.getInt(99, 0, false) < Board.targetScore
				|| !ReducingCandyMode.levelComplete && Board.movesLeft <= 0 && IGT_GameActivity.preferences.getInt(99, 0, false) < Board.targetScore
				|| !ReducingCandyMode.levelComplete && IGT_GameActivity.preferences.getInt(99, 0, false) < Board.targetScore && Board.movesLeft > 0 && !hasActiveFruit())) {
			Board.playState = 0;
			Board.levelResult = 2;
		}
	}

	/**
	 * Builds a map record from the level's default record. Fields 14 and 15 give the reward flag
	 * (1 or more) and value, 24 the target, 25 the moves and 27 a cap. The cap is limited to (page
	 * + 1) * 1000 + target, and mapIndex = round(cap / target * moves). Example: target 2000,
	 * moves 20, cap 5000, page 0: the page limit of 3000 wins, and mapIndex = round(1.5 * 20) =
	 * 30. The map point is updated the same way.
	 */
	public String prepareLevelRecord(final int levelNumber, final MapPoint mapPoint) {
		final String[] defLevel = GameProgress.getDefLevel(11, levelNumber);
		int index = 14;
		final boolean hasReward = Integer.parseInt(defLevel[14]) >= 1;
		final int rewardValue = Integer.parseInt(defLevel[15]);
		mapPoint.hasReward = hasReward;
		mapPoint.rewardValue = rewardValue;
		final int moves = Integer.parseInt(defLevel[25]);
		final int target = Integer.parseInt(defLevel[24]);
		int cap = Integer.parseInt(defLevel[27]);
		Integer.parseInt(defLevel[23]);
		final int pageCap = (DifficultyManager.currentPage + 1) * 1000 + target;
		if (pageCap < cap) {
			cap = pageCap;
		}
		final int mapIndex = Math.round(cap / (float)target * moves);
		mapPoint.mapIndex = mapIndex;
		mapPoint.sortKey = cap;
		mapPoint.colorIndex = 0;
		mapPoint.moveCount = 0;
		mapPoint.lastScore = 0;
		String record = "";
		// Copies fields 14 to the end joined by "~" with no trailing separator, putting the cap at
		// 24 and mapIndex at 25; fields before 14 are dropped.
		while (index < defLevel.length) {
			if (index < defLevel.length - 1) {
				if (index == 25) {
					record = record + mapIndex + "~";
				}
				else if (index == 24) {
					record = record + cap + "~";
				}
				else {
					record = record + defLevel[index] + "~";
				}
			}
			else {
				record += defLevel[index];
			}
			++index;
		}
		return record;
	}

	public void loadTextures() {
		// Registers each texture under the integer id the draw calls above pass, so it must run
		// before those draws.
		SpriteRenderer2.loadAssetTexture(-1325263543, "Game/GameTextures/Reducing/monk_reducefruit.png", false);
		SpriteRenderer2.loadAssetTexture(416192673, "Game/GameTextures/Reducing/monbasket_256.png", false);
		SpriteRenderer2.loadResourceTexture(R.drawable.glow3, 340.0f, 174.0f);
		SpriteRenderer2.loadAssetTexture(1442068117, "Game/GameTextures/Reducing/basket_256.png", false);
		SpriteRenderer2.loadAssetTexture(979374249, "Game/GameTextures/Reducing/reducing_star.png", false);
		SpriteRenderer2.loadAssetTexture(561003157, "Game/LevelPowers/Monkey/monkey_static.png", false);
		SpriteRenderer2.loadAssetTexture(-856811702, "Game/LevelPowers/Chimp/angel_anim.png", false);
	}

	public static void saveLevelResult(final MapPoint mapPoint, final String[] array) {
		// Passes mode 11 and fields 24, 25, 17, 14 and 15 of the record, parsed as integers, to
		// GameScreen.drawAlertBanner.
		GameScreen.drawAlertBanner(11, Integer.parseInt(array[24]), Integer.parseInt(array[25]), Integer.parseInt(array[17]), Integer.parseInt(array[14]), Integer.parseInt(array[15]), null);
	}

	static {
		// Same limits loadLevel sets again for each level.
		ReducingCandyMode.maxSlots = 4;
		ReducingCandyMode.smallSlotLimit = 2;
		random = new Random();
		pulseTimer = new Tween();
		// Starting flight points until setTextPosition sets real ones.
		ReducingCandyMode.fromX = 10.0f;
		ReducingCandyMode.fromY = 300.0f;
		ReducingCandyMode.toX = 160.0f;
		ReducingCandyMode.toY = 10.0f;
		ReducingCandyMode.clusterSize = 0;
		ReducingCandyMode.floodCount = 0;
		// Arrays only; their entries stay null until a ReducingCandyMode instance runs the
		// constructor.
		slots = new ReduceSlot[4];
		progress = new ScoreAdjuster();
		bonusEffect = new SpriteAnimator(false);
		glowEffect = new SpriteAnimator(false);
		fallingStars = new FallingStar[81];
		starTimer = new Tween();
		ReducingCandyMode.restartRequested = false;
		ReducingCandyMode.maxBonus = 0;
		ReducingCandyMode.bestSlot = 0;
	}

	/**
	 * One refill flight. row and col name the target cell; moving is true while the basket turns
	 * towards it, and landed while its tile travels, with travel going from 0 to 180. startAngle
	 * and endAngle drive the basket turn, and the start, end and arc values feed
	 * Board.bezierPoint. spawnFallingStars overwrites every field used before the flight starts.
	 */
	public class FallingStar
	{
		float progress;
		int row;
		int col;
		boolean moving;
		boolean landed;
		float startAngle;
		float endAngle;
		float startX;
		float startY;
		float endX;
		float endY;
		float travel;
		float arc;

		public FallingStar() {
			this.row = -1;
			this.col = -1;
			this.moving = false;
			this.landed = true;
			this.startAngle = 0.0f;
			this.endAngle = 0.0f;
			this.startX = 0.0f;
			this.startY = 0.0f;
			this.endX = 0.0f;
			this.endY = 0.0f;
			this.travel = 0.0f;
			this.arc = 0.0f;
		}
	}

	/**
	 * One marker. timer runs from 100 down in steps of 10: 80 and above reads "2x", 1..79 reads
	 * "1x", and 0 means free. row and col name the linked cell, or -1 when free. spin rotates the
	 * glow, and glowAlpha goes from 1.0 when fresh to 0.2 and then 0.09. tween drives the pulse on
	 * the last step of each tier.
	 */
	public class ReduceSlot
	{
		public boolean active;
		public int timer;
		public int row;
		public int col;
		public int spin;
		public float glowAlpha;
		public final Tween tween;

		public ReduceSlot() {
			this.active = false;
			this.timer = 0;
			this.row = -1;
			this.col = -1;
			this.spin = 0;
			this.glowAlpha = 1.0f;
			this.tween = new Tween();
		}
	}
}
