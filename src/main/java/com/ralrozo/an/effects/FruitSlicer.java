/*
 * Runs a fruit-slicing power effect on the 9x9 board: a spinning blade visits randomly marked tile
 * cells one at a time, slices each, and then flies off to the right before control passes to the
 * result screen. reset() seeds the static state. update(), called each frame, first marks the
 * fruit cells with spawnFruits. On later frames it drives moveBlade, which chooses each leg
 * through pickTarget and setTarget, clears every cell it reaches and draws the glow, the blade and
 * the shrinking slices. Board cells carry the fruit mark 100 and the targeted, sliced and popup
 * flags that link spawning, movement and the score popups drawn by drawScorePopups.
 */
package com.ralrozo.an.effects;

import android.graphics.Color;
import android.graphics.Point;
import android.util.SparseArray;

import com.ralrozo.an.board.ReducingCandyMode;
import com.ralrozo.an.board.WordManiaGame;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.CoinManager;
import com.ralrozo.tappedgeo.FontStyles;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.IGT_GameActivity;
import com.ralrozo.tappedgeo.Layers;
import com.ralrozo.tappedgeo.MainMenuScreen;
import com.ralrozo.tappedgeo.R;
import com.ralrozo.tappedgeo.SoundPlayer;

public class FruitSlicer {
	/**
	 * Keyed 0, 1, 2 and so on in spawn order; each Point holds the first index of Board.cells in x
	 * and the second in y, which pickTarget passes on as row and column.
	 */
	private static final SparseArray<Point> spawnSlots = new SparseArray<Point>();
	public static boolean active;
	/**
	 * update() spawns fruit on the first frame with active true and spawned false, then moves the
	 * blade on every frame while both are true; the finish step clears both.
	 */
	public static boolean spawned;
	/**
	 * True once every marked fruit is gone and the blade is heading for the exit point at x 350.
	 */
	private static boolean returning;
	private static int fruitCount;
	private static float bladeX;
	private static float bladeY;
	/**
	 * One of eight codes, 0 to 7, set by updateDirection.
	 */
	private static float direction;
	private static int targetRow;
	private static int targetCol;
	/**
	 * Pixel position of the current target; startX and startY hold where the current leg began and
	 * fix the step vector.
	 */
	private static int targetX;
	private static int targetY;
	private static int startX;
	private static int startY;
	public static float bladeAngle;
	/**
	 * Frame index into the 4x4 glow atlas, advanced by 0.3 each drawn frame.
	 */
	private static float glowTimer;
	/**
	 * Set on arrival so moveBlade picks the next fruit; together with returning it marks that the
	 * exit point was reached.
	 */
	private static boolean needsTarget;
	/**
	 * Count of slices this run; each adds 1000 to stored preference 99 at the finish.
	 */
	public static int score;
	/**
	 * Gates drawScorePopups in update().
	 */
	private static boolean popupsActive;

	/**
	 * Must run before update() for the effect to start, because it sets active through resetState;
	 * it also drops the previous run's slots and score.
	 */
	public void reset() {
		Layers.trailLayers[0].restart(true);
		ReducingCandyMode.bonusPoints = 0;
		ReducingCandyMode.fruitCount = 0;
		ReducingCandyMode.maxBonus = 0;
		ReducingCandyMode.bestSlot = -1;
		score = 0;
		spawnSlots.clear();
		resetState();
		Board.powerInProgress = true;
	}

	/**
	 * Resets the slicer state
	 */
	private static void resetState() {
		direction = 0;
		SpellPowers.slashCount = 0;
		active = true;
		// Each run starts the blade at (160, 100).
		bladeX = 160;
		bladeY = 100;
		direction = 0;
		spawned = false;
		returning = false;
		fruitCount = 0;
	}

	/**
	 * Marks random cells as fruit targets
	 */
	private static void spawnFruits() {
		// Requested fruit count; the loop below also stops at avCells.
		int iAmount = Board.iAmountFruits;
		int avCells = 0;

		// Clears every old mark and counts cells with tileType 0 to 7; this count ignores enabled
		// and isBlocked, so it can exceed the cells the picks below accept, which the fallback
		// handles.
		for (int y = 0; y < 9; y++)
			for (int x = 0; x < 9; x++) {

				Board.cells[x][y].fruitMark = 0;

				if (Board.cells[x][y].tileType >= 0
						&& Board.cells[x][y].tileType <= 7)

					avCells++;
			}

		for (int i = 0; i < iAmount && i < avCells; i++) {
			boolean done = false;
			int p = 0;
			int x = 0;

			int y = 0;

			// Up to 100 random picks per fruit; a cell is accepted when enabled, unblocked, not
			// yet marked 100 and holding tileType 0 to 7, and the loop condition re-tests the last
			// pick so it stops on the first accepted cell.
			do {
				y = Board.randomInt(9, 20000);
				x = Board.randomInt(9, 10000);
				Point pt = new Point();
				pt.x = x;
				pt.y = y;

				if (!Board.cells[x][y].isBlocked
                        && Board.cells[x][y].enabled
						&& Board.cells[x][y].fruitMark != 100
						&& Board.cells[x][y].tileType >= 0
						&& Board.cells[x][y].tileType <= 7) {
					spawnSlots.put(i, pt);
					done = true;

				}

				p++;
			} while ((!Board.cells[x][y].enabled
					|| Board.cells[x][y].isBlocked
					|| Board.cells[x][y].fruitMark == 100
					|| Board.cells[x][y].tileType < 0
					|| Board.cells[x][y].tileType > 7) && p < 100);

			// Random picks failed, take the first free cell instead
			if (p >= 100 && !done) {
				// Scans the first index in the outer loop and the second in the inner loop; if no
				// eligible cell remains the outer loop ends early, so fewer fruits are marked and
				// the spawnSlots keys stop at the last placed index.
				boolean found = false;
				for (int xCount = 0; xCount < 9 && !found; xCount++)
					for (int yCount = 0; yCount < 9 && !found; yCount++)
						if (Board.cells[xCount][yCount].enabled
								&& !Board.cells[xCount][yCount].isBlocked
								&& Board.cells[xCount][yCount].fruitMark != 100
								&& Board.cells[xCount][yCount].tileType >= 0
								&& Board.cells[xCount][yCount].tileType <= 7) {
							Point pt = new Point();
							pt.x = xCount;
							pt.y = yCount;
							spawnSlots.put(i, pt);
							x = xCount;
							y = yCount;
							found = true;

						}
				if (!found)
					break;
			}

			// Mark 100 keeps the cell out of later picks and is what moveBlade counts to see when
			// every fruit is gone.
			Board.cells[x][y].fruitMark = 100;
			Board.cells[x][y].targeted = false;
			// baseX uses the second index and baseY the first, matching setTarget's column and
			// row; cell [2][5] gets baseX = boardLeft + 5 * cellWidth and baseY = 124 + 2 *
			// cellHeight.
			Board.cells[x][y].baseX = Board.boardLeft + Board.cellWidth
					* y;
			Board.cells[x][y].baseY = 124 + Board.cellHeight
					* x;
			// drawScorePopups draws this popup only after the cell is sliced and targeted, but the
			// flag alone keeps the popup pass running until it finishes.
			Board.cells[x][y].popupActive = true;
			Board.cells[x][y].popupTween.reset();
			Board.cells[x][y].popupProgress = 0;
			fruitCount++;
		}
		SpellPowers.slashCount = fruitCount;
		spawned = true;
		// Makes the first moveBlade call pick slot 0.
		needsTarget = true;
		ResultScreen.glowRadiusTimer.reset();
		ResultScreen.pulseTimer.reset();
	}

	/**
	 * Updates the blade direction based on the target position
	 */
	private static void updateDirection() {
		// For example, a blade at (160, 100) with target (200, 130) gives 5; when the blade
		// already sits on the target no branch matches and the previous code stays.
		if (bladeX < targetX && bladeY < targetY) {
			direction = 5f;
		}

		if (bladeX < targetX && bladeY == targetY) {
			direction = 4f;
		}

		if (bladeX < targetX && bladeY > targetY) {
			direction = 3f;
		}

		if (bladeX > targetX && bladeY < targetY) {
			direction = 7f;
		}

		if (bladeX > targetX && bladeY == targetY) {
			direction = 0f;
		}

		if (bladeX > targetX && bladeY > targetY) {
			direction = 1f;
		}

		if (bladeX == targetX && bladeY > targetY) {
			direction = 2f;
		}

		if (bladeX == targetX && bladeY < targetY) {
			direction = 6f;
		}

	}

	/**
	 * Moves the blade toward its target, slices the fruit there and draws the
	 * effect
	 */
	private static void moveBlade() {
		// Frame delta; speed is 0.32 per time unit, so a delta of 16 moves the blade 5.12 pixels.
		float timeInterval = GameRenderer.currentFrameTime - GameRenderer.lastFrameTime;

		float bladeSpeed = 0.16f * 2f;
		bladeSpeed *= timeInterval;

		// Pick the next target when the previous one was reached
		if (needsTarget) {
			// If pickTarget finds no untargeted slot, the old target stays and needsTarget stays
			// true, so the pick is retried next frame.
			pickTarget();
			updateDirection();
		}

		float initialDistance = (float) Math
				.sqrt(((startX - targetX) * (startX - targetX) + (startY - targetY)
						* (startY - targetY)));

		float distance = (float) Math
				.sqrt(((bladeX - targetX) * (bladeX - targetX) + (bladeY - targetY)
						* (bladeY - targetY)));

		float deltaX = targetX - bladeX;
		float deltaY = targetY - bladeY;

		float currentDistance = (float) Math.sqrt(deltaX * deltaX
				+ deltaY * deltaY);

		float pathX = (float) startX - targetX;
		float pathY = (float) startY - targetY;

		float pathDistance = (float) Math.sqrt(pathX * pathX + pathY * pathY);

		// Keeps the division below finite when a leg starts on its target.
		if (pathDistance < 1) {
			pathDistance = 1;
		}

		// The step follows the fixed start-to-target direction; start (160, 100) and target (200,
		// 130) give a path of 50 and a step of (0.8 * speed, 0.6 * speed).
		double stepX = (double) (targetX - startX) / pathDistance * bladeSpeed;

		double stepY = (double) (targetY - startY) / pathDistance * bladeSpeed;
		bladeX += stepX;
		bladeY += stepY;

		// Clamp the blade to the target once it overshoots
		if (startX < targetX) {
			if (bladeX > targetX) {
				bladeX = targetX;
				bladeY = targetY;
			}
		} else {
			if (bladeX < targetX) {
				bladeX = targetX;
				bladeY = targetY;
			}
		}

		if (startY < targetY) {
			if (bladeY > targetY) {
				bladeY = targetY;
				bladeY = bladeY = targetY;
			}
		} else {
			if (bladeY < targetY) {
				bladeY = targetY;
				bladeY = bladeY = targetY;
			}
		}

		// If on target position
		if (bladeX == targetX && bladeY == targetY) {

			// Keeps the tile type before it is cleared; the shrinking draw below needs lastId >=
			// 0.
			if (!returning) {
				Board.cells[targetRow][targetCol].lastId = Board.cells[targetRow][targetCol].tileType;
			}

			// Only a cell still holding a tile is sliced; on the exit leg the last target is
			// already empty, so just the mark and needsTarget change.
			if (Board.cells[targetRow][targetCol].tileType >= 0) {

                if (Board.levelType == 6
						&& Board.cells[targetRow][targetCol].iceLevel>0
                        && MainMenuScreen.isSoundOn()) {
                    SoundPlayer.releaseSound(R.raw.ice_break_sud);
                    SoundPlayer.playSoundOn(R.raw.ice_break_sud, true);
                }

                // Level type 11 frees the candy slot bound to this cell and lowers the active slot
                // count.
                if(Board.levelType == 11
                        && Board.cells[targetRow][targetCol].slotIndex >= 0){
                    int slot = Board.cells[targetRow][targetCol].slotIndex;
                    ReducingCandyMode.slots[slot].active = false;
                    ReducingCandyMode.slots[slot].timer = 0;
                    Board.cells[targetRow][targetCol].slotIndex = -1;
                    ReducingCandyMode.slots[slot].row = -1;
                    ReducingCandyMode.slots[slot].col = -1;
                    ReducingCandyMode.activeSlots--;
                }

				Board.spawnEffect(R.drawable.fruit_slice,
                        Board.cells[targetRow][targetCol].tileType, Board.cells[targetRow][targetCol].drawX,
						Board.cells[targetRow][targetCol].drawY, 0, 1);
				Board.cells[targetRow][targetCol].tileType = -1;
				Board.cells[targetRow][targetCol].fruitMark = 0;
				score++;
				Board.sliceTimer.reset();

				// Skipped for targets at x 320 or beyond, which includes the exit point at 350.
				if (targetX < 320) {
					if (MainMenuScreen.isSoundOn()) {
						SoundPlayer.releaseSound(R.raw.knifecut_sud);
						SoundPlayer.playSoundOn(R.raw.knifecut_sud, true);
					}
					Board.iAmountFruits--;
				}

				if (!popupsActive) {
					popupsActive = true;
				}

				// Level types 3 and 9 collect the cell's coin; every other level passes the cell
				// to PowerManager2.onCellTapped.
				if (Board.levelType == 3 ||
                        Board.levelType == 9) {
					if (Board.cells[targetRow][targetCol].hasCoin) {
						CoinManager.collectCoin(targetRow, targetCol);
						MainMenuScreen.addCoinEffect(1, 1);
					}
				} else {
					PowerManager2.onCellTapped(targetRow,
							targetCol);
				}

				// These flags hand the cell to the board's removal, flying toward the collect
				// position; hasPending is cleared again at the finish.
				Board.cells[targetRow][targetCol].removeState = 1;
				Board.cells[targetRow][targetCol].matchGroup = -1;
				Board.cells[targetRow][targetCol].matchIndex = -1;
				Board.cells[targetRow][targetCol].flyX = Board.collectX;
				Board.cells[targetRow][targetCol].flyY = Board.collectY;
				Board.cells[targetRow][targetCol].sliced = true;
				Board.cells[targetRow][targetCol].hasPending = true;
				Board.cells[targetRow][targetCol].squashAmount = 0;
				fruitCount--;
				ResultScreen.glowRadiusTimer.reset();
				ResultScreen.pulseTimer.reset();
			}
			Board.cells[targetRow][targetCol].fruitMark = 0;
			// The next frame picks the next fruit; on the exit leg this, together with returning,
			// signals the finish.
			needsTarget = true;
		}

		// Animated frame of the glow atlas
		if (glowTimer < 16) {
			// (int) glowTimer selects one of 16 cells of a 4x4 atlas, column = index mod 4 and row
			// = index / 4; 9.6 gives index 9, u 0.25 to 0.5, v 0.5 to 0.75. The timer wraps at 14,
			// so frames 14 and 15 are never drawn.
			float u = (float) (int) glowTimer / 4f;
			float uFinal = u + 0.25f;

			float v = 0;
			float vFinal = 0.25f;

			if ((int) glowTimer >= 4) {
				u = ((int) glowTimer - 4) / 4f;
				uFinal = u + 0.25f;
				v = 0.25f;
				vFinal = 0.5f;
			}

			if ((int) glowTimer >= 8) {
				v = 0.5f;
				vFinal = 0.75f;
				u = ((int) glowTimer - 8) / 4f;
				uFinal = u + 0.25f;
			}

			if ((int) glowTimer >= 12) {
				v = 0.75f;
				vFinal = 1;
				u = ((int) glowTimer - 12) / 4f;
				uFinal = u + 0.25f;
			}

			float fruitWidth = 64;
			float fruitHeight = 64;

			// Draws the sliced fruits shrinking
			for (int x = 0; x < 9; x++)
				for (int y = 0; y < 9; y++) {
					// Setting flyX to 0 keeps flyX >= 0, so the cell is redrawn each frame; with
					// delta 16 squash grows 0.32 per frame and reaches 40 after 125 frames,
					// shrinking the sprite from 64 to 24 pixels before drawing stops.
					if (Board.cells[x][y].sliced
							&& Board.cells[x][y].tileType < 0
							&& Board.cells[x][y].lastId >= 0
							&& Board.cells[x][y].flyX >= 0) {
						Board.cells[x][y].flyX = 0;
						Board.cells[x][y].flyY = 0;
						Board.cells[x][y].baseX += 0.5f;
						Board.cells[x][y].baseY += 0.5f;
						Board.cells[x][y].squashAmount += 0.02f
								* timeInterval;

						if (Board.cells[x][y].squashAmount >= 40) {
							Board.cells[x][y].squashAmount = 40;
						} else {
							SpriteRenderer2
									.drawSpriteScaled(
											626263864,
											true,
											new float[] {
													Board.cells[x][y].drawX,
													Board.cells[x][y].drawY,
													fruitWidth
															- Board.cells[x][y].squashAmount,
													fruitHeight
															- Board.cells[x][y].squashAmount,
													u, v, uFinal, vFinal,
													0.5f, 0.5f });
						}
						// Draws the coins collected
						CoinManager.drawCoin(x, y);
					}

					// Level type 4 cells with tileType 13 get their word label and a full-size
					// glow.
					if (Board.levelType == 4
							&& Board.cells[x][y].sliced
							&& Board.cells[x][y].tileType == 13
							&& Board.cells[x][y].enabled) {
						WordManiaGame
								.drawCellLabel(x, y,
										Board.cells[x][y].slotA.key,
										Board.cells[x][y].slotA.index);
						SpriteRenderer2
								.drawSpriteScaled(
										626263864,
										true,
										new float[] { Board.cells[x][y].drawX,
												Board.cells[x][y].drawY, 64, 64, u,
												v, uFinal, vFinal, 0.5f, 0.5f });
					}
				}

			SpriteRenderer2
					.drawSpriteScaled(626263864,
							true,
							new float[] { bladeX, bladeY, 64, 64,
									u, v, uFinal, vFinal, 0.5f, 0.5f });
			glowTimer += 0.3f;

			if (glowTimer >= 14) {
				glowTimer = 0;
			}
		}

		// Draws the blade movement
		bladeAngle += 0.6f * timeInterval;
		if (bladeAngle >= 360) {
			bladeAngle = 0;
		}

		SpriteRenderer2
				.drawAtlasFrameTransformed(-1770283475, "fruit_glow.png",
						bladeAngle, true, bladeX, bladeY, 40,
						40, 0, 0, 1, 1, 1, 0.5f, 0.5f);

		SpriteRenderer2
				.drawAtlasFrameTransformed(-1770283475,
						"blade_normal.png", 360 - bladeAngle, true, bladeX, bladeY, 50,
						50, 0, 0, 0.125f, 1, 1, 0.5f, 0.5f);

		// Check if all fruits are sliced
		int count = 0;
		// Recounted every frame: enabled cells still marked 100.
		for (int x = 0; x < 9; x++)
			for (int y = 0; y < 9; y++)
				if (Board.cells[x][y].enabled
						&& Board.cells[x][y].fruitMark == 100) {
					count++;
				}

		if (count == 0) {

			// Both flags are true only after the blade reaches the exit point; score times 1000 is
			// added to preference 99, so 4 slices add 4000, and phase 3 hands control to
			// ResultScreen.
			if (returning && needsTarget) {
				int value = IGT_GameActivity.preferences
						.getInt(99, 0,
								false);
				value += score * 1000;
				IGT_GameActivity.preferences.setInt(
						99, value, true);
				spawned = false;
				active = false;
				needsTarget = false;
				for (int x = 0; x < 9; x++)
					for (int y = 0; y < 9; y++) {
						if (Board.cells[x][y].hasPending) {
							Board.cells[x][y].hasPending = false;

							if(Board.cells[x][y].slotIndex >= 0){
							// Free the slot
							Board.cells[x][y].slotIndex = -1;
							}
						}
					}
				Board.refreshBoard();
				ResultScreen.phase = 3;
			} else {
				// Runs on every frame of the exit leg, since needsTarget stays false until
				// arrival; the start re-anchors at the blade and the target keeps the blade's y,
				// so the path runs straight to x 350.
				startX = (int) bladeX;
				startY = (int) bladeY;
				targetX = 350;
				targetY = (int) bladeY;
				returning = true;
				needsTarget = false;
				updateDirection();
				fruitCount = 0;

			}
		}
	}

	/**
	 * Draws the score popups over the sliced fruits
	 */
	private static void drawScorePopups() {
		// Update animations
		float timeInterval = GameRenderer.currentFrameTime - GameRenderer.lastFrameTime;
		// Stays true only if no cell has popupActive, which then clears popupsActive so update
		// stops calling this.
		boolean done = true;
		for (int x = 0; x < 9; x++)
			for (int y = 0; y < 9; y++) {

				if (Board.cells[x][y].popupActive) {
					done = false;
				}

				if (Board.cells[x][y].enabled
						&& Board.cells[x][y].tileType == -1
						&& Board.cells[x][y].targeted
						&& Board.cells[x][y].popupActive) {
					float startTime = 1000;
					float startTimeFactor = 1;
					float endTime = 0;
					float startValue = 0.4f;
					float endValue = 1;

					// The tween's eased value becomes the text scale.
					float des = Board.cells[x][y].popupTween.ease(	startTime,
																							startTimeFactor,
																							endTime,
																							startValue,
																							endValue,
																							4);
					// After the tween ends, progress climbs 0.001 * delta up to 1, about 63 frames
					// at delta 16; the text rises 40 * progress pixels, shrinks by 0.3 * progress
					// and its alpha 255 - 400 * progress reaches 0 at progress 0.6375.
					if (Board.cells[x][y].popupTween.isFinished()) {
						Board.cells[x][y].popupProgress += 0.001f
								* timeInterval;

						if (Board.cells[x][y].popupProgress >= 1) {
							Board.cells[x][y].popupProgress = 1;
							Board.cells[x][y].popupActive = false;
						}
					}
					float animOffset = 0.3f;
					float angimationY = 40f
							* Board.cells[x][y].popupProgress;
					float alphaPer = 255f - Board.cells[x][y].popupProgress * 400f;
					if (alphaPer <= 0) {
						alphaPer = 0;
					}
					FontStyles.poetsenAlphabetStyle.drawTextBlock(5, "1000",
							Board.cells[x][y].drawX, Board.cells[x][y].drawY - angimationY,
							100, 50, des - (Board.cells[x][y].popupProgress * animOffset),
							-3, Color.rgb(255, 248, 70), alphaPer,
							0);
				}
			}

		if (done) {
			popupsActive = false;
		}
	}

 	/**
 	 * Walks spawnSlots from key 0 and targets the first in-bounds cell not yet targeted; get(i)
 	 * reads by key, so keys must run from 0 without gaps, and with none left nothing changes.
 	 */
 	private static void pickTarget() {
		boolean canPick = false;
		int x = 0;
		int y = 0;

		for (int i = 0; i < spawnSlots.size() && !canPick; i++) {
			Point pt = spawnSlots.get(i);
			x = pt.x;
			y = pt.y;

			if (Board.isInBounds(x, y) && !Board.cells[x][y].targeted) {
				canPick = true;
			}
		}

		if (canPick) {
			setTarget(x, y);
		}
	}

	/**
	 * Converts row and column to a pixel target; the leg starts from the blade's truncated
	 * position, and (-1, -1) sets a target without marking a cell.
	 */
	private static void setTarget(int row, int col) {
		targetX = Board.columnX(col);
		targetY = Board.rowY(row);
		startX = (int) bladeX;
		startY = (int) bladeY;
		targetRow = row;
		targetCol = col;

		if (!(row == -1 && col == -1)) {
			Board.cells[row][col].targeted = true;
		}
		needsTarget = false;
	}

	/**
	 * Per-frame entry point; spawning takes its own frame and the blade first moves on the next.
	 */
	public void update() {
		if (active && !spawned) {
			spawnFruits(); // Spawn fruit targets
		} else if (active && spawned) {
			moveBlade();
		}

		if (popupsActive) {
			drawScorePopups();
		}
	}
}
