/*
 * Runs a timed area-clear effect on a 9x9 board. startRound marks the occupied tiles of types 0 to
 * 7 in the 3x3 block around a trigger cell as matched, spawns arcing droplets from them, and aims
 * every other tile away from PowerManager2's target cell. updateAndDraw is then called once per
 * frame: a burst sprite advances progress toward 16; from 13 on, the matched tiles splash, fade
 * and run per-mode tap logic; once fillLevel reaches 8 they are cleared and the results are
 * committed to Board. All state is static and shared with Board, PowerManager2, SpellPowers and
 * the mode classes. initArrays must run before any method that spawns, draws or clears particles.
 */
package com.ralrozo.an.effects;

import android.graphics.PointF;

import com.ralrozo.an.animation.Particle;
import com.ralrozo.an.animation.SpriteAnimator;
import com.ralrozo.an.animation.Tween;
import com.ralrozo.an.board.ButterflyMode;
import com.ralrozo.an.board.FreezingCandyMode;
import com.ralrozo.an.board.GemManiaModes;
import com.ralrozo.an.board.GemModeLogic;
import com.ralrozo.an.board.MiningGems;
import com.ralrozo.an.board.ReducingCandyMode;
import com.ralrozo.an.board.SnowFallMode;
import com.ralrozo.an.board.SpiderMode;
import com.ralrozo.an.board.WordManiaGame;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.CoinManager;
import com.ralrozo.tappedgeo.FontStyles;
import com.ralrozo.tappedgeo.FruitLayout;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.Layers;
import com.ralrozo.tappedgeo.MainMenuScreen;
import com.ralrozo.tappedgeo.R;
import com.ralrozo.tappedgeo.SoundPlayer;

public class WaterEffects {

	/**
	 * True from startRound until the frame that commits the clear.
	 */
	public static boolean running;
	/**
	 * Burst phase from 0 to 16: at 13 the splash phase starts, and at 16 burst drawing stops and
	 * updateAndDraw returns early.
	 */
	public static float progress;
	/**
	 * Set once progress reaches 13, and cleared by startRound and by drawDroplets once no droplet
	 * is visible.
	 */
	public static boolean warned;
	/**
	 * Screen position of the trigger cell, used only to place the burst sprite.
	 */
	private static float centerX, centerY;
	private static float elapsed;
	/**
	 * Growth of the burst sprite, 3 pixels per unit of progress.
	 */
	private static float offset;
	/**
	 * Clock of the splash phase: 0 marks its first frame, 8 marks the commit.
	 */
	private static float fillLevel;

	/**
	 * Fixed pools reused across rounds: an entry is live while visible is true, and spawning takes
	 * the first hidden entry. spawnDroplets and drawDroplets only walk the first 150 droplets.
	 */
	private static Particle[] particles;
	private static Particle[] bubbles;
	private static Particle[] droplets;

	private static final Tween pulseEase = new Tween();
	private static final Tween waveEase = new Tween();
	private static final SpriteAnimator cursor = new SpriteAnimator(false);
	private static final Tween blinkEase = new Tween();

	public static void initArrays() {
		particles = new Particle[300];
		bubbles = new Particle[100];
		droplets = new Particle[300];
		// A single pass fills both 300-entry pools, and the first 100 steps also fill the bubble
		// pool.
		for (int i = 0; i < 300; i++) {
			particles[i] = new Particle();
			droplets[i] = new Particle();
			if (i < 100) {
				bubbles[i] = new Particle();
			}
		}
	}

	/**
	 * Sets up the explosion animation centered on the given grid cell.
	 * Collects surrounding matched tiles and aims them along slide
	 * direction offsets for the wave-collapse visual.
	 */
	public static void startRound(int triggerRow, int triggerCol) {
		// The burst is centred on the trigger cell, but the push pass below measures from
		// PowerManager2's target cell instead.
		centerX = Board.columnX(triggerCol);
		centerY = Board.rowY(triggerRow);

		// Clears ReducingCandyMode's per-round tallies, with -1 meaning no best slot yet.
		ReducingCandyMode.bonusPoints = 0;
		ReducingCandyMode.fruitCount = 0;
		ReducingCandyMode.maxBonus = 0;
		ReducingCandyMode.bestSlot = -1;

		// Rewinds every tween so the burst, the push and the target blink start again from zero.
		pulseEase.resetProgress();
		waveEase.resetProgress();
		warned = false;
		cursor.reset();
		blinkEase.resetProgress();

		int affectedCount = 0;
		int directionIndex = 0;

		// Scans the 3x3 block row by row. directionIndex rises before the skip checks, so each
		// position keeps its code 1 to 9 even at the board edge. For example, with trigger (0,4),
		// row -1 uses up codes 1 to 3, so (0,3) still gets 4, which means left.
		for (int r = triggerRow - 1; r <= triggerRow + 1; r++) {
			for (int c = triggerCol - 1; c <= triggerCol + 1; c++) {
				if (Board.isInBounds(r, c)) {
					Board.cells[r][c].slideOffset[0] = 0;
					Board.cells[r][c].slideOffset[1] = 0;
				}
				directionIndex++;

				if (!Board.isInBounds(r, c)) continue;
				if (!Board.cells[r][c].occupied) continue;
				// Only tile types 0 to 7 are swept. In level 9 the target cell is spared because
				// it is where the others merge.
				if (Board.cells[r][c].tileType < 0 || Board.cells[r][c].tileType >= 8) continue;
				if (Board.levelType == 9 && r == PowerManager2.targetRow && c == PowerManager2.targetCol) continue;

				boolean isSlot = false;
				// In level 3, tiles whose type equals the first entry of any slot are still swept,
				// but they spawn no droplets.
				if (Board.levelType == 3) {
					for (int i = 0; i < GemManiaModes.slotCount; i++) {
						if (Board.cells[r][c].tileType == GemManiaModes.slots[i][0])
							isSlot = true;
					}
				}

				if (!isSlot) {
					spawnDroplets(r, c);
				}

				// The centre cell has code 5, which setDirection has no case for, so it keeps the
				// zero offset set above. A corner such as code 1 gets (-5, -5).
				setDirection(r, c, directionIndex, 5);
				affectedCount++;

				// slashCount goes to Board.applySliceCount when the explosion ends; it is not
				// reset here.
				if (Board.cells[r][c].tileType >= 0) SpellPowers.slashCount++;

				// isMatched hands the cell to the splash loop in updateAndDraw. Its size, tweens,
				// rotation and alpha are reset so the splash starts from a full, upright, opaque
				// tile.
				Board.cells[r][c].isMatched = true;
				Board.cells[r][c].drawWidth = Board.tileWidth;
				Board.cells[r][c].drawHeight = Board.tileHeight;

				Board.cells[r][c].swingX.resetProgress();
				Board.cells[r][c].swingY.resetProgress();
				Board.cells[r][c].moveX.resetProgress();
				Board.cells[r][c].moveY.resetProgress();

				Board.cells[r][c].rotation = 0;
				Board.cells[r][c].pulseTween.reset();
				Board.cells[r][c].alpha = 1.0f;
			}
		}

		// Point every other tile away from the explosion center
		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 9; c++) {
				if (!Board.cells[r][c].occupied || Board.cells[r][c].isMatched)
					continue;
				Board.cells[r][c].dx = 0;
				Board.cells[r][c].dy = 0;
				Board.cells[r][c].speedFactor = 0;
				PointF dir = unitDirection(r, c);
				Board.cells[r][c].dx = dir.x;
				Board.cells[r][c].dy = dir.y;
				Board.cells[r][c].speedFactor = distanceScale(r, c);
			}
		}

		// targetFrames receives the number of tiles swept this round.
		PowerManager2.targetFrames = affectedCount;
		Layers.menuLayer.restart(true);

		SpellPowers.consumePower(102, 1);

		// The used count for power 102 only rises while it is below 2, so it stops at 2.
		if (SpellPowers.getUsedCount(102) < 2) {
			SpellPowers.incrementUsedCount(102);
		}

		// The round's clocks are zeroed last, so updateAndDraw starts from progress 0.
		running = true;
		elapsed = 0.0f;
		offset = 0.0f;
		fillLevel = 0.0f;
		progress = 0.0f;
		Layers.menuLayer.restart(false);
	}

	/**
	 * Offsets a cell by {@code amount} in one of 8 directions.
	 * Direction codes number the 3x3 neighbourhood row by row
	 * (1 = top-left, 2 = top, 3 = top-right, 4 = left, 6 = right,
	 * 7 = bottom-left, 8 = bottom, 9 = bottom-right).
	 */
	private static void setDirection(int x, int y, int p, int amount) {
		// x is the row and y the column. slideOffset[0] is the horizontal shift and slideOffset[1]
		// the vertical one, with negative values meaning left or up. Code 5 and any other value
		// leave the offsets as the caller zeroed them.
		switch (p) {
			case 9:
				Board.cells[x][y].slideOffset[0] = amount;
				Board.cells[x][y].slideOffset[1] = amount;
				break;

			case 7:
				Board.cells[x][y].slideOffset[0] = -1 * amount;
				Board.cells[x][y].slideOffset[1] = amount;
				break;

			case 2:
				Board.cells[x][y].slideOffset[0] = 0;
				Board.cells[x][y].slideOffset[1] = -1 * amount;
				break;

			case 6:
				Board.cells[x][y].slideOffset[0] = amount;
				Board.cells[x][y].slideOffset[1] = 0;
				break;

			case 3:
				Board.cells[x][y].slideOffset[0] = amount;
				Board.cells[x][y].slideOffset[1] = -1 * amount;
				break;

			case 4:
				Board.cells[x][y].slideOffset[0] = -1 * amount;
				Board.cells[x][y].slideOffset[1] = 0;
				break;

			case 1:
				Board.cells[x][y].slideOffset[0] = -1 * amount;
				Board.cells[x][y].slideOffset[1] = -1 * amount;
				break;

			case 8:
				Board.cells[x][y].slideOffset[0] = 0;
				Board.cells[x][y].slideOffset[1] = amount;
				break;
		}
	}

	private static float distanceScale(int row, int col) {
		float srcX = Board.columnX(PowerManager2.targetCol);
		float srcY = Board.rowY(PowerManager2.targetRow);
		float dstX = Board.columnX(col);
		float dstY = Board.rowY(row);
		float dx = dstX - srcX;
		float dy = dstY - srcY;
		// Pixel distance from the target cell, measured in cell heights and times 7. A tile whose
		// centre is two cell heights away gets 14.
		return (float) (Math.sqrt(dy * dy + dx * dx) / Board.cellHeight) * 7.0f;
	}

	private static void spawnDroplets(int row, int col) {
		float centerX = Board.columnX(col);
		float centerY = Board.rowY(row);
		// The count check runs before spawned rises, so targetCount + 1 droplets appear (10 gives
		// 11), or fewer if the first 150 slots run out of hidden entries.
		int targetCount = Board.randomInt(5) + 10;
		int spawned = 0;

		for (int i = 0; i < 150; i++) {
			if (droplets[i].visible)
				continue;
			if (spawned > targetCount) {
				break;
			}
			int spreadRadius = Board.randomInt(10);
			spawned++;

			droplets[i].visible = true;
			// The start point is jittered by up to spreadRadius on each axis, each axis with its
			// own random cosine.
			droplets[i].startX = centerX + (float) (spreadRadius * (float) Math.cos(Board.randomInt(100) / 100.0f * (Math.PI * 2)));
			droplets[i].startY = centerY + (float) (spreadRadius * (float) Math.cos(Board.randomInt(100) / 100.0f * (Math.PI * 2)));
			droplets[i].delay = 0;
			// endX is the horizontal landing point, 70 or more pixels to either side of the tile
			// depending on the cosine.
			droplets[i].endX = centerX + (float) ((70 + Board.randomInt(25)) * (float) Math.cos(Board.randomInt(100) / 100.0f * (Math.PI * 2)));
			droplets[i].timeScale = Board.randomInt(8) + 8;
			// speed is the droplet's lifetime: drawDroplets hides the droplet once its accumulated
			// delay reaches it.
			droplets[i].speed = 700 + Board.randomInt(300);

			// target is the base of the arc, 120 or more pixels below the start. velocity[1] holds
			// the negative gap, which trajectory adds back. With startY 500 and target 630, the
			// gap is -130, and at delay 0 the droplet sits at 630 - 130 = 500.
			droplets[i].target[0] = droplets[i].startX;
			droplets[i].target[1] = droplets[i].startY + 120 + Board.randomInt(30);

			droplets[i].velocity[1] = droplets[i].startY - droplets[i].target[1];
			// radius serves as the launch angle in degrees, and offsetY is the lifetime in
			// seconds, the time by which trajectory makes the arc reach endX.
			droplets[i].radius = 25 + Board.randomInt(45);
			droplets[i].offsetY = droplets[i].speed * 0.001f;
			// Picks a band one sixth wide from the tile's spriteIndex. Tile type 0 maps to index
			// 5, giving 0.8335 to 1.0002, and width and height span 0 to 1. The four values go to
			// the renderer in drawDroplets.
			droplets[i].angle = spriteIndex(Board.cells[row][col].tileType) * 0.1667f;
			droplets[i].width = 0.0f;
			droplets[i].scale = droplets[i].angle + 0.1667f;
			droplets[i].height = 1.0f;
		}
	}

	public static void drawDroplets() {
		float deltaTime = GameRenderer.getElapsedTime();
		boolean allDone = true;

		for (int i = 0; i < 150; i++) {
			if (!droplets[i].visible)
				continue;

			droplets[i].delay += deltaTime;

			// A droplet that has just expired is still drawn on this frame, then skipped from the
			// next frame on.
			if (droplets[i].delay >= droplets[i].speed) {
				droplets[i].visible = false;
			}

			// Size follows Tween.easeLinear over the droplet's lifetime, with timeScale and 2 as
			// its values.
			float size = Tween.easeLinear(droplets[i].delay, droplets[i].timeScale, 2f, droplets[i].speed);
			PointF pos = trajectory(droplets[i].delay, droplets[i].target[0], droplets[i].target[1], droplets[i].velocity[1], droplets[i].endX, droplets[i].radius, droplets[i].offsetY);
			// The sprite is turned to point along its displacement from the start point.
			float rotation = (float) Math.toDegrees((float) Math.atan2(pos.y - droplets[i].startY, pos.x - droplets[i].startX));

			// Draw rotated droplet at the trajectory position
			SpriteRenderer2.drawAtlasFrameTransformed(-1770283475, "droplet.png", rotation, true, pos.x, pos.y, size,
					size, droplets[i].angle, droplets[i].width, droplets[i].scale, droplets[i].height, 1.0f, 0.5f, 0.5f);

			allDone = false;
		}

		// warned is only cleared once the whole droplet pool has gone quiet.
		if (allDone)
			warned = false;
	}

	private static PointF trajectory(float delay, float startX, float startY, float offset, float x, float angle, float resistance) {
		PointF pointReturn = new PointF();

		// The launch base is (startX, startY), and x is the landing point at the same height, dX
		// pixels away.
		float dX = Math.abs(x - startX);
		float g;

		// With a lifetime of zero there is no time to fit, so Earth gravity is used as a plain
		// fallback.
		if (resistance == 0) {
			g = 9.8f;
		} else {
			g = launchSpeed(dX, offset, angle, resistance);
		}

		// direction: +1 moves right, -1 moves left
		float A = (float) Math.toRadians(angle);
		int f = (x > startX) ? 1 : -1;
		// Launch velocity for the given gravity, angle and distances
		float V = 1f / (float) Math.cos(A) * (float) Math.sqrt((0.5f * g * dX * dX) / (Math.abs(offset) + (dX * (float) Math.tan(A))));

		// Equations of motion for position at time = delay:
		float distanceX = V * (delay / 1000) * (float) Math.cos(A);
		// delay is converted from milliseconds to seconds. Height above the base starts at
		// |offset|, rises along the launch angle and falls with g. With the g from launchSpeed and
		// this V, the droplet reaches x at height 0 exactly when delay equals the lifetime.
		float distanceY = Math.abs(offset) + (V * (delay / 1000) * (float) Math.sin(A)) - (g * (delay / 1000f) * (delay / 1000f) / 2);
		pointReturn.x = startX + (f * distanceX);
		// Screen y grows downward, so height above the base is subtracted.
		pointReturn.y = startY - distanceY;
		return pointReturn;
	}

	/*
	 * Gravity that makes the arc cover distance x and drop y within time t
	 * at launch angle a (degrees).
	 */
	private static float launchSpeed(float x, float y, float a, float t) {
		float A = a * 3.1415927f / 180.0f;
		// Worked example: with x 80, a 45 degrees (tan 1), |y| 130 and t 1 second, g = (80 + 130)
		// * 2 / 1 = 420. trajectory's V then has a horizontal part of 80 pixels per second,
		// covering the 80 pixels in 1 second.
		return (x * (float) Math.tan(A) + Math.abs(y)) * 2.0f / (t * t);
	}

	private static PointF unitDirection(int row, int col) {
		PointF result = new PointF();
		float srcX = Board.columnX(PowerManager2.targetCol);
		float srcY = Board.rowY(PowerManager2.targetRow);
		float dstX = Board.columnX(col);
		float dstY = Board.rowY(row);
		float dx = dstX - srcX;
		float dy = dstY - srcY;
		// Normalising gives only the direction: a tile three columns right of the target on the
		// same row gets (1, 0).
		float length = (float) Math.sqrt(dy * dy + dx * dx);
		result.x = dx / length;
		result.y = dy / length;
		return result;
	}

	/**
	 * Per-frame update and rendering of the explosion animation.
	 * Drives wave collapse, tile fade-out, scoring and the burst sprite.
	 */
	public static void updateAndDraw() {
		float deltaTime = GameRenderer.getElapsedTime();

		float spinAngle = 0;
		boolean fillComplete = false;
		boolean soundTriggered = false;

		// The splash phase only runs from progress 13. Before that, spinAngle stays 0, so the
		// tiles in the second pass are neither pushed nor grown.
		if (progress >= 13) {
			double ang = elapsed * 2.0f * Math.PI * 2.0;
			float waveValue = (float) (Math.sin(ang) * Math.exp(elapsed * 1.0f));

			// spinAngle comes from waveEase with bounds 0 and 180. The sine of an angle in that
			// range rises to 1 and falls back to 0, so pushed tiles move out and return.
			spinAngle = waveEase.ease(450, 1.0f, 0.0f, 180.0f, 1.0f, 9);
			elapsed += deltaTime / 10;

			if (!warned && progress >= 13) {
				warned = true;
			}

			// fillComplete is only acted on after both drawing passes, so the commit frame still
			// draws the board.
			if (fillLevel >= 8) fillComplete = true;

			// soundCount keeps the hammer and squash sounds to one play per frame, however many
			// tiles are tapped.
			int soundCount = 0;
			for (int i = 0; i < 9; i++) {
				for (int j = 0; j < 9; j++) {
					if (Board.cells[i][j].isMatched &&
							Board.cells[i][j].tileType >= 0 &&
							Board.cells[i][j].tileType <= 7) {
						// On first frame of explosion, trigger tap logic for each matched cell
						if (fillLevel <= 0) {
							if (Board.cells[i][j].tapIndex != -1) {
								PowerManager2.markExploding(i, j);
							}

							if (Board.levelType == 6) {
								if (Board.cells[i][j].iceLevel > 0) {
									soundTriggered = true;
								}
							}

							if (Board.cells[i][j].lockCount > 0) {
								if (Board.levelType != 5) {
									soundTriggered = true;
								}
							}

							if (Board.cells[i][j].clearing) {
								Board.cells[i][j].alpha = 0.0f;
							}

							PowerManager2.onCellTapped(i, j);

							if (MainMenuScreen.isSoundOn()) {
								if (soundCount == 0) {
									SoundPlayer.playSoundOn(R.raw.hammer_sud,
											true);

									SoundPlayer.playSoundOn(R.raw.fruitsqashsound,
											true);

									soundCount++;
								}
							}
						}

						// Once fill level reaches threshold, finalize the removal
						if (fillLevel >= 8) {
							if (Board.levelType == 9) {
								// In level 9, each swept tile's stack is added onto the target
								// cell, and the tile's own count drops back to 1.
								Board.cells[PowerManager2.targetRow][PowerManager2.targetCol].stackCount += Board.cells[i][j].stackCount;
								Board.cells[i][j].stackCount = 1;
							}
							if (Board.levelType == 11) {
								ReducingCandyMode.collectFruit(i, j);
							}
							Board.cells[i][j].isMatched = false;
							Board.cells[i][j].tileType = -1;
							Board.cells[i][j].groupId = -1;
							Board.cells[i][j].multiplier = 1;
							Board.cells[i][j].tapIndex = -1;
							continue;

						} else {

							// Animate the wave collapse for each matched tile

							if (!Board.cells[i][j].swingX.isDone()
									|| !Board.cells[i][j].swingY.isDone()
									|| Board.cells[i][j].alpha > 0) {

								// The swing value is scaled by 180 into degrees, and its sine
								// gives a wobble of up to 5 pixels on each axis of the splash
								// size.
								float cellFrameX = Board.cells[i][j].swingX
										.ease(800, 1.0f, 0.0f, 1, 1.0f,
												11);

								float cellFrameY = Board.cells[i][j].swingY
										.ease(800, 1.0f, 0.0f, 1, 1.0f,
												11);

								cellFrameX *= 180;
								cellFrameY *= 180;

								// The spin gains 0.72 degrees per unit of elapsed time and wraps
								// to 0 at 360. Only the level 9 slide uses it.
								Board.cells[i][j].rotation += 0.72f * deltaTime;

								if (Board.cells[i][j].rotation >= 360) {
									Board.cells[i][j].rotation = 0;
								}

								float wobbleX = (float) (Math.sin(Math
										.toRadians(cellFrameX)) * 5.0f);
								float wobbleY = (float) (Math.sin(Math
										.toRadians(cellFrameY)) * 5.0f);

								// anchor is the top-left of this tile type's frame in splash.png,
								// and each frame spans 0.125 by 0.5 of the atlas.
								PointF anchor = FruitLayout
										.fruitPosition(Board.cells[i][j].tileType);

								float cFrameW = 0.125f; // Width of a frame in
														// image (UV)
								float cFrameH = 0.5f; // Height of a frame in
														// image (UV)

								float splashATLx = anchor.x;
								float splashATLy = anchor.y;
								float splashATLsx = anchor.x + cFrameW;
								float splashATLsy = anchor.y + cFrameH;

								// Fading only starts once the push tween ends. At 0.0013333 per
								// unit of elapsed time, alpha goes from 1 to 0 in 750 units, then
								// is clamped at 0.
								if (waveEase.isDone()) {
									Board.cells[i][j].alpha -= 0.0013333333f * deltaTime;
									if (Board.cells[i][j].alpha <= 0) {
										Board.cells[i][j].alpha = 0;
									}
								}

								// In level 9, after the push, each splash slides from its own cell
								// to the target cell while spinning about its own position.
								if (Board.levelType == 9 && waveEase.isDone()) {
									float lx = Board.cells[i][j].moveX.ease(750,
											1.0f, Board.cells[i][j].drawX,
											Board.cells[PowerManager2.targetRow][PowerManager2.targetCol].drawX,
											1.0f, 11);
									float ly = Board.cells[i][j].moveY.ease(750,
											1.0f, Board.cells[i][j].drawY,
											Board.cells[PowerManager2.targetRow][PowerManager2.targetCol].drawY,
											1.0f, 11);
									SpriteRenderer2.beginScene(
											Board.cells[i][j].rotation,
											lx, ly, 0, 0, 0, 1.0f);

									// Selected Gem
									SpriteRenderer2.drawAtlasFrame(
											-1770283475, "splash.png", false, lx, ly,
											Board.cellWidth + wobbleX, Board.cellHeight
													+ wobbleY, splashATLx,
											splashATLy, splashATLsx, splashATLsy,
											Board.cells[i][j].alpha, 0.5f, 0.5f);

									SpriteRenderer2.endScene();
								} else {

									// Level 3 slot tiles get no splash, matching the missing
									// droplets in startRound.
									if (Board.levelType == 3) {
										boolean isLvlGfx = false;
										for (int ii = 0; ii < GemManiaModes.slotCount; ii++) {
											if (Board.cells[i][j].tileType == GemManiaModes.slots[ii][0])
												isLvlGfx = true;
										}

										// Tiles matching a slot get no splash
										if (!isLvlGfx) {
											// Draw the splash/magic wand effect
											// over tile
											SpriteRenderer2
													.drawAtlasFrame(-1770283475,
															"splash.png", false,
															Board.cells[i][j].drawX,
															Board.cells[i][j].drawY,
															Board.cellWidth + wobbleX,
															Board.cellHeight + wobbleY,
															splashATLx,
															splashATLy,
															splashATLsx,
															splashATLsy,
															Board.cells[i][j].alpha,
															0.5f, 0.5f);
										}
									} else {
										// Draw the splash/magic wand effect over
										// tile
										SpriteRenderer2
												.drawAtlasFrame(-1770283475,
														"splash.png", false,
														Board.cells[i][j].drawX,
														Board.cells[i][j].drawY,
														Board.cellWidth + wobbleX,
														Board.cellHeight + wobbleY,
														splashATLx,
														splashATLy,
														splashATLsx,
														splashATLsy,
														Board.cells[i][j].alpha,
														0.5f, 0.5f);
									}

								}
							} // End of if explosion animates

						}
					}

					// These per-mode draws run for every cell on every splash frame, whether or
					// not the cell is matched.
					if (Board.levelType == 4) {
						if (Board.cells[i][j].tileType == 13
								&& Board.cells[i][j].occupied)
							WordManiaGame.drawCellLabel(i, j, Board.cells[i][j].slotA.key, Board.cells[i][j].slotA.index);
					}

					if (Board.levelType == 11) {
						ReducingCandyMode.drawSlotEffects(i, j);
					}

				} // End of j loop for collecting matched fruits

			} // End of i loop for collecting matched fruits

			// Once the push has ended, the level 9 target is drawn as an animated, blinking
			// cursor. Otherwise it is drawn as a fixed frame at u 0.5 to 0.625.
			if (Board.levelType == 9) {
				// Draw target cell.
				if (progress >= 13 && waveEase.isDone()
						&& Board.isInBounds(PowerManager2.targetRow, PowerManager2.targetCol)

						&& Board.cells[PowerManager2.targetRow][PowerManager2.targetCol].tileType >= 0) {
					float z = 0f;

					// Blinking target.
					if (cursor.frame <= 0) {
						float w = blinkEase.ease(1000, 1.0f, 0.0f, 180.0f, 1.0f, 5);
						w = 10 * (float) (Math.sin(Math.toRadians(w)));
						z = w;
					}

					cursor.drawEightFramePingPong(Board.textureIds[Board.cells[PowerManager2.targetRow][PowerManager2.targetCol].tileType],
							Board.cells[PowerManager2.targetRow][PowerManager2.targetCol].drawX, Board.cells[PowerManager2.targetRow][PowerManager2.targetCol].drawY,
							Board.tileWidth + z, Board.tileHeight + z, 8);

					if (Board.cells[PowerManager2.targetRow][PowerManager2.targetCol].stackCount > 1)
						FontStyles.scoreDigitStyle.drawTextBlock(
								5, ""
										+ Board.cells[PowerManager2.targetRow][PowerManager2.targetCol].stackCount,
								Board.cells[PowerManager2.targetRow][PowerManager2.targetCol].drawX
								+ (Board.cellWidth * 0.312f) + 0,
								Board.cells[PowerManager2.targetRow][PowerManager2.targetCol].drawY
								+ (Board.cellHeight * 0.312f) + 0, 200,
								100, 0.3f, -4, -1, 255, 0);

				} else if (Board.isInBounds(PowerManager2.targetRow, PowerManager2.targetCol)
						&& Board.cells[PowerManager2.targetRow][PowerManager2.targetCol].tileType >= 0) {

					SpriteRenderer2.drawSprite(
							Board.textureIds[Board.cells[PowerManager2.targetRow][PowerManager2.targetCol].tileType],
							new float[]{
									Board.cells[PowerManager2.targetRow][PowerManager2.targetCol].drawX,
									Board.cells[PowerManager2.targetRow][PowerManager2.targetCol].drawY,
									Board.tileWidth,
									Board.tileHeight,
									0.5f, // ATLx
									0.0f, // ATLy
									0.5625f + 0.0625f, // ATLx (sx)
									1.0f, // ATLy (sy)
									0.5f, 0.5f});

					if (Board.cells[PowerManager2.targetRow][PowerManager2.targetCol].stackCount > 1)
						FontStyles.scoreDigitStyle.drawTextBlock(5, ""
								+ Board.cells[PowerManager2.targetRow][PowerManager2.targetCol].stackCount,
								Board.cells[PowerManager2.targetRow][PowerManager2.targetCol].drawX
								+ (Board.cellWidth * 0.312f) + 0,
								Board.cells[PowerManager2.targetRow][PowerManager2.targetCol].drawY
								+ (Board.cellHeight * 0.312f) + 0, 200, 100,
								0.3f, -4, -1, 255, 0);

				}
			}

			// Advance the fill level, slowly at first
			if (fillLevel < 1.0f) {
				fillLevel += deltaTime / 500.0f;
			} else {
				fillLevel += deltaTime * 0.02f;
			}
		}

		// Draw remaining board tiles (those not being exploded).
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {

				if (Board.cells[i][j].occupied && Board.cells[i][j].tileType < 14
						&& !Board.cells[i][j].clearing) {

					// Before progress 13, the level 9 target is drawn plainly with its stack
					// count.
					if (Board.levelType == 9 && Board.cells[i][j].tileType >= 0
							&& progress < 13 && i == PowerManager2.targetRow && j == PowerManager2.targetCol) {
						SpriteRenderer2.drawSprite(Board.textureIds[Board.cells[i][j].tileType],
								new float[]{Board.cells[i][j].drawX, Board.cells[i][j].drawY,
										Board.tileWidth, Board.tileHeight,
										0.0f, 0.0f, 0.125f, 1.0f, 0.5f, 0.5f});
						if (Board.levelType == 9 && Board.cells[i][j].stackCount > 1) {
							FontStyles.scoreDigitStyle.drawTextBlock(5, "" + Board.cells[i][j].stackCount,
									Board.cells[i][j].drawX + (Board.cellWidth * 0.312f) + 0,
									Board.cells[i][j].drawY + (Board.cellHeight * 0.312f) + 0,
									200, 100, 0.3f, -4, -1, 255, 0);
						}
					} else if (!Board.cells[i][j].isMatched && Board.cells[i][j].tileType >= 0) {
						// The push is direction × distance strength × sin(spinAngle). A tile with
						// dx 1 and speedFactor 14 shifts 14 pixels right at a spin of 90 degrees.
						float pushX = Board.cells[i][j].dx * Board.cells[i][j].speedFactor
								* (float) Math.sin(Math.toRadians(spinAngle));
						float pushY = Board.cells[i][j].dy * Board.cells[i][j].speedFactor
								* (float) Math.sin(Math.toRadians(spinAngle));
						float grow = (float) Math.sin(Math.toRadians(spinAngle)) * 5.0f;

						// Frozen, locked, chained or covered tiles are drawn in place without push
						// or growth, with their mode overlay on top.
						if (!Board.cells[i][j].isFrozen && Board.cells[i][j].lockTimer <= 0
								&& !Board.cells[i][j].chained && !Board.cells[i][j].covered) {
							if (Board.cells[i][j].tileType < 8) {
								SpriteRenderer2.drawSprite(Board.textureIds[Board.cells[i][j].tileType],
										new float[]{Board.cells[i][j].drawX + pushX, Board.cells[i][j].drawY + pushY,
												Board.tileWidth + grow, Board.tileHeight + grow,
												0.0f, 0.0f, 0.125f, 1.0f, 0.5f, 0.5f});
							}
						} else {
							if (Board.levelType == 4) {
								WordManiaGame.drawPaperTile(i, j);
								if (Board.cells[i][j].tileType == 13 && Board.cells[i][j].occupied) {
									WordManiaGame.drawCellLabel(i, j, Board.cells[i][j].slotA.key,
											Board.cells[i][j].slotA.index);
								}
							}
							SpriteRenderer2.drawSprite(Board.textureIds[Board.cells[i][j].tileType],
									new float[]{Board.cells[i][j].drawX, Board.cells[i][j].drawY,
											Board.tileWidth, Board.tileHeight,
											0.0f, 0.0f, 0.125f, 1.0f, 0.5f, 0.5f});
							if (Board.levelType == 5) {
								MiningGems.drawGem(i, j);
							} else if (Board.levelType == 6) {
								// The ice frame is picked by iceLevel in quarter-width steps:
								// iceLevel 2 uses u from 0.25 to 0.5.
								SpriteRenderer2.drawAtlasFrame(-1770283475,
										"icecube_8f_withsnow.png", false,
										Board.cells[i][j].drawX - Board.cellWidth / 2,
										Board.cells[i][j].drawY - Board.cellHeight / 2,
										Board.cellWidth, Board.cellHeight,
										Board.cells[i][j].iceLevel * 0.25f - 0.25f, 0.0f,
										Board.cells[i][j].iceLevel * 0.25f, 1.0f, 0.0f, 0.0f);
							}
						}

						CoinManager.drawCoin(i, j);

						if (Board.levelType == 9 && Board.cells[i][j].stackCount > 1) {
							FontStyles.scoreDigitStyle.drawTextBlock(5, "" + Board.cells[i][j].stackCount,
									Board.cells[i][j].drawX + (Board.cellWidth * 0.312f) + pushX,
									Board.cells[i][j].drawY + (Board.cellHeight * 0.312f) + pushY,
									200, 100, 0.3f, -4, -1, 255, 0);
						}
						if (Board.levelType == 3 && Board.cells[i][j].multiplier > 1) {
							FontStyles.scoreDigitStyle.drawTextBlock(5, "" + Board.cells[i][j].multiplier,
									Board.cells[i][j].drawX + (Board.tileWidth * 0.32f) + pushX,
									Board.cells[i][j].drawY + (Board.cellHeight * 0.31f) + pushY,
									200, 100, 0.3f, -4, -1, 255, 0);
						}
						if (Board.levelType == 13) {
							SpiderMode.drawCell(i, j);
							if (SpiderMode.pieces[i][j].placed) {
								SpiderMode.drawPieceAt(i, j);
							}
						}
						if (Board.levelType == 11) {
							ReducingCandyMode.drawSlotEffects(i, j);
						}
						if (Board.levelType == 7 && Board.cells[i][j].isFrozen && Board.cells[i][j].occupied) {
							FreezingCandyMode.drawIceCube(i, j);
						}
					} else if (Board.cells[i][j].tileType >= 0 && progress < 13 && Board.cells[i][j].isMatched) {
						if (Board.levelType == 4) {
							if (Board.levelType == 4) {
								WordManiaGame.drawPaperTile(i, j);
							}
							if (Board.cells[i][j].tileType == 13 && Board.cells[i][j].occupied) {
								WordManiaGame.drawCellLabel(i, j, Board.cells[i][j].slotA.key,
										Board.cells[i][j].slotA.index);
							}
						}
						if (Board.levelType == 8 && Board.cells[i][j].tileType >= 8
								&& Board.cells[i][j].tileType <= 12) {
							SpriteRenderer2.drawSprite(Board.textureIds[Board.cells[i][j].tileType],
									new float[]{Board.cells[i][j].drawX, Board.cells[i][j].drawY,
											Board.tileWidth, Board.tileHeight, 0.5f, 0.5f});
						} else {
							SpriteRenderer2.drawSprite(Board.textureIds[Board.cells[i][j].tileType],
									new float[]{Board.cells[i][j].drawX, Board.cells[i][j].drawY,
											Board.tileWidth, Board.tileHeight,
											0.0f, 0.0f, 0.125f, 1.0f, 0.5f, 0.5f});
						}
						if (Board.levelType == 5) {
							MiningGems.drawGem(i, j);
						}
						if (Board.levelType == 9 && Board.cells[i][j].stackCount > 1) {
							FontStyles.scoreDigitStyle.drawTextBlock(5, "" + Board.cells[i][j].stackCount,
									Board.cells[i][j].drawX + (Board.cellWidth * 0.312f),
									Board.cells[i][j].drawY + (Board.cellHeight * 0.312f),
									200, 100, 0.3f, -4, -1, 255, 0);
						}
						if (Board.levelType == 3 && Board.cells[i][j].multiplier > 1) {
							FontStyles.scoreDigitStyle.drawTextBlock(5, "" + Board.cells[i][j].multiplier,
									Board.cells[i][j].drawX + (Board.tileWidth * 0.32f),
									Board.cells[i][j].drawY + (Board.cellHeight * 0.31f),
									200, 100, 0.3f, -4, -1, 255, 0);
						}

						CoinManager.drawCoin(i, j);

						if (Board.levelType == 2 && ButterflyMode.bees[i][j].visible) {
							SpriteRenderer2.drawSprite(1103368431,
									new float[]{ButterflyMode.bees[i][j].x, ButterflyMode.bees[i][j].y,
											20.0f, 20.0f, 0.0f, 0.0f, 0.25f, 1.0f, 0.5f, 0.5f});
							FontStyles.merkinNumberStyle.drawTextBlock(5, "" + Board.cells[i][j].markerCount,
									ButterflyMode.bees[i][j].x + (Board.cellWidth * 0.156f),
									ButterflyMode.bees[i][j].y + (Board.cellHeight * 0.312f),
									30, 30, 0.35f, 0, -256, 255, 2);
						}
						if (Board.levelType == 13) {
							SpiderMode.drawCell(i, j);
							if (SpiderMode.pieces[i][j].placed) {
								SpiderMode.drawPieceAt(i, j);
							}
						}
						if (Board.levelType == 11) {
							ReducingCandyMode.drawSlotEffects(i, j);
						}
						if (Board.levelType == 7 && Board.cells[i][j].isFrozen && Board.cells[i][j].occupied) {
							FreezingCandyMode.drawIceCube(i, j);
						}
						if (Board.levelType == 6) {
							SnowFallMode.drawIceCube(i, j);
						}
					}

				}

			}
		}

		// Runs every frame, during and after the burst.
		NegativePowerMode.drawPieces();

		// Explosion finished: commit the results
		if (fillComplete) {
			// The commit: every step below still reads PowerManager2's target, so the target is
			// reset only at the very end.
			if (Board.levelType == 11 && ReducingCandyMode.bonusPoints > 0) {
				ReducingCandyMode.setTextPosition(ReducingCandyMode.bonusX, ReducingCandyMode.bonusY);
				ReducingCandyMode.bonusActive = true;
			}
			running = false;
			progress = 16.0f;
			if (Board.levelType != 12) {
				Board.applySliceCount(SpellPowers.slashCount);
			}
			// In level 9, selectNextCell runs before the merged target cell is freed and before
			// the target is reset.
			if (Board.levelType == 9) {
				GemModeLogic.selectNextCell();
				Board.cells[PowerManager2.targetRow][PowerManager2.targetCol].occupied = false;
			}
			Board.refreshBoard();
			if (SpellPowers.slashCount > 0 && Board.levelType == 10) {
				SpellPowers.slashCount = 0;
			}
			PowerManager2.targetRow = -1;
			PowerManager2.targetCol = -1;
		}

		// Once the burst is over, the clamp keeps progress at exactly 16 and the burst sprite is
		// no longer drawn.
		if (progress >= 16.0f) {
			progress = 16.0f;
			return;
		}

		// Burst sprite at the explosion center
		offset = Layers.menuLayer.easeFixed(5.0f, 0.0f, 64.0f, 2.0f, 10);
		// Chooses a frame from a 16-frame atlas of 8 by 2. Progress 10.4 gives 10 / 8 = 1.25,
		// which wraps to u 0.25 on the second row, v 0.5.
		float frameU = (int) progress / 8.0f;
		float frameV;
		if (frameU >= 1.0f) {
			frameU -= 1.0f;
			frameV = 0.5f;
		} else {
			frameV = 0.0f;
		}
		offset = 3.0f * progress;
		// From progress 9 on, the burst shifts by a whole cell instead of half a cell.
		float drawOffsetX = progress < 9.0f ? Board.cellWidth / 2 : Board.cellWidth;
		float[] quad = new float[10];
		quad[0] = centerX + drawOffsetX;
		quad[1] = centerY + Board.cellHeight;
		quad[2] = 64.0f + offset;
		quad[3] = offset + 64.0f;
		quad[4] = frameU;
		quad[5] = frameV;
		quad[6] = frameU + 0.125f;
		quad[7] = frameV + 0.5f;
		quad[8] = 0.5f;
		quad[9] = 0.8f;
		SpriteRenderer2.drawSpriteScaled(1198572069, false, quad);
		// progress is advanced after drawing, so each frame shows the value from the previous
		// frame.
		progress = pulseEase.ease(600.0f, 1.0f, 0.0f, 16.0f, 1.0f, 20);
		if (offset >= 100000.0f) {
			offset = 64.0f;
		}

		// The break sound is released before it plays, so a new trigger restarts it. Levels 4 and
		// 5 use the blast sound instead.
		if (soundTriggered && MainMenuScreen.isSoundOn()) {
			if (Board.levelType != 5 && Board.levelType != 4) {
				SoundPlayer.releaseSound(R.raw.ice_break_sud);
				SoundPlayer.playSoundOn(R.raw.ice_break_sud, true);
			} else {
				SoundPlayer.releaseSound(R.raw.bombblast_sud);
				SoundPlayer.playSoundOn(R.raw.bombblast_sud, true);
			}
		}

	}

	public static void clearParticles() {
		// Hides every particle. Its fields stay as they were until it is spawned again.
		for (int i = 0; i < 300; i++) {
			particles[i].visible = false;
		}
	}

	public static void clearBubbles() {
		for (int i = 0; i < 100; i++) {
			bubbles[i].visible = false;
		}
	}

	public static void updateBubbles() {
		// Frame time is used raw for the rise and divided by 1000 for the fade.
		float cFrameTimeIncreaser = (GameRenderer.currentFrameTime - GameRenderer.lastFrameTime);
		float baseChange = (float) (cFrameTimeIncreaser / 1000.0f);

		for (int i = 0; i < 100; i++) {
			if (bubbles[i].visible) {
				// Draw scaled in position
				SpriteRenderer2.drawSprite(
						bubbles[i].index,
						bubbles[i].position[0],
						bubbles[i].position[1],
						bubbles[i].timeScale,
						bubbles[i].timeScale,
						0, 0, 1, 1, bubbles[i].duration, 0.5f, 0.5f);

				// Move the bubble upwards each frame
				bubbles[i].position[1] -= bubbles[i].offsetY
						* (cFrameTimeIncreaser / 70.0f);

				// Fade out the bubble over time
				bubbles[i].duration -= baseChange;
				// Size shrinks at the same rate as duration, which is what hides the bubble. A
				// bubble with duration 0.8 disappears after 800 units of frame time.
				bubbles[i].timeScale -= baseChange;

				if (bubbles[i].duration < 0) {
					bubbles[i].duration = 0;
					bubbles[i].visible = false; // Hide the bubble once fully
					// faded
				}

			}

		}

	}

	public static void updateParticles() {
		float delay = (float) (GameRenderer.currentFrameTime - GameRenderer.lastFrameTime);
		// The curve parameter gains 1/700 per unit of frame time, so a particle runs its path in
		// 700 units. Its size grows by 0.03 per unit toward alpha, which acts as its full size.
		float cScaleM = 0.0014285714f * delay;
		float delayM = delay * 0.03f;

		final float bezierCPX = 460;

		PointF oBezier = new PointF();

		for (int i = 0; i < 300; i++) {
			if (particles[i].visible) {
				// Update delay
				particles[i].delay += cScaleM;

				if (particles[i].delay >= 1.0f) {
					particles[i].delay = 1.0f;
				}

				// The path is a curve with its fixed y value at 460. Once a particle reaches that
				// y, the fade-out below starts.
				oBezier = Board.bezierPoint(particles[i].delay,
						particles[i].position[0], particles[i].position[1],
						particles[i].velocity[0],
						particles[i].velocity[1],
						particles[i].velocity[0],
						bezierCPX);

				if (particles[i].alpha > particles[i].timeScale) {
					particles[i].timeScale += delayM;
				}

				// posX builds up by posY plus 0.12 per unit of frame time, and goes to the
				// renderer where drawDroplets passes its rotation, so the particle spins.
				particles[i].posX += particles[i].posY + (0.12f * delay);
				if (oBezier.y >= bezierCPX) {
					// The shrink scales with full size: alpha 40 loses 0.02 per unit of frame
					// time. Duration falls 0.0005 per unit, so from 1.0 it hits the 0.5 cut-off
					// after 1000 units, and the particle is then reset for reuse.
					float shrink = particles[i].alpha / 2000.0f * delay;
					particles[i].duration -= 0.0005f * delay;
					particles[i].timeScale -= shrink;
					particles[i].posX = 0;
					if (particles[i].duration <= 0.5f) {
						particles[i].visible = false;
						particles[i].delay = 0;
						particles[i].timeScale = 0;
					}
				}
				SpriteRenderer2.drawSpriteTransformed(
						particles[i].index,
						particles[i].posX,
						true, // Scale.
						new float[]{
								oBezier.x,
								oBezier.y,
								particles[i].timeScale,
								particles[i].timeScale,
								particles[i].angle,
								particles[i].width,
								particles[i].scale,
								particles[i].height,
								particles[i].duration, 0.5f, 0.5f});

			}
		}
	}

	/**
	 * Maps tile types 0 to 7 onto droplet atlas columns 0 to 5, with several types sharing a
	 * column. Any other type falls back to column 1.
	 */
	private static int spriteIndex(int tileType) {
		int result = 1;
		switch (tileType) {
			case 0:
				result = 5;
				break;
			case 1:
				result = 2;
				break;
			case 2:
				result = 2;
				break;
			case 3:
				result = 0;
				break;
			case 4:
				result = 1;
				break;
			case 5:
				result = 3;
				break;
			case 6:
				result = 0;
				break;
			case 7:
				result = 3;
				break;
		}
		return result;
	}

}
