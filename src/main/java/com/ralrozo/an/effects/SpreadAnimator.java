/*
 * Runs a power effect that gathers the plain tiles in the 3x3 block around a tapped cell into that
 * cell and then clears them. start creates the sprite animator and tween. spreadFrom then claims
 * eligible neighbours by setting their occupied flag and giving them targets beside the origin.
 * update, called each frame, runs three overlapping stages: a growing sprite at the origin while
 * progress is below 1, then a 16-frame sheet driven by radius up to 15, then, from radius 8,
 * neighbours that slide toward the origin, shrink and get cleared. All stages share state through
 * the fields of Board.cells, and update clears active and sets ready once no stage has work left.
 */
package com.ralrozo.an.effects;

import com.ralrozo.an.animation.SpriteAnimator;
import com.ralrozo.an.animation.Tween;
import com.ralrozo.an.board.FreezingCandyMode;
import com.ralrozo.an.board.MiningGems;
import com.ralrozo.an.board.SnowFallMode;
import com.ralrozo.an.board.SpiderMode;
import com.ralrozo.an.board.WordManiaGame;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.CoinManager;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.MainMenuScreen;
import com.ralrozo.tappedgeo.R;
import com.ralrozo.tappedgeo.SoundPlayer;

public class SpreadAnimator {
	// Row and column offsets of the origin cell and its eight neighbours, with their angle in degrees.
	private static final int[][] DIRECTIONS = {
			{ 0, 0, 0 }, { 1, 1, 45 }, { 0, 1, 90 }, { -1, 1, 135 },
			{ -1, 0, 180 }, { -1, -1, 225 }, { 0, -1, 270 }, { 1, -1, 315 },
			{ 1, 0, 360 } };
	/**
	 * Set by spreadFrom and cleared by update once every stage has finished.
	 */
	public boolean active;
	private int originRow;
	private int originCol;
	private SpriteAnimator batch;
	private Tween tween;
	/**
	 * Fraction of the first stage. It grows by 0.002 per unit of frame time, so it passes 1 after
	 * 500 units and is then held at 1.
	 */
	private float progress;
	/**
	 * Frame position in the 16-frame sheet, capped at 15. The gathering stage waits for it to
	 * reach 8.
	 */
	private float radius;
	/**
	 * Degrees from 0 to 180 that drive the swell-then-shrink of gathered tiles.
	 */
	private float angle = 0;
	public boolean ready = true;

	/**
	 * Must run before update or highlight, because both draw through batch and tween. Each call
	 * replaces them.
	 */
	public void start(int line, int row) {
		ready = false;
		batch = new SpriteAnimator(false);
		tween = new Tween();

	}

	public void spreadFrom(int type, int row, int col) {

		if (Board.cells[row][col].tileType >= 0)
			Board.cells[row][col].lastId = Board.cells[row][col].tileType;

		if (Board.levelType == 6 && Board.cells[row][col].iceLevel > 0
				&& MainMenuScreen.isSoundOn()) {
			SoundPlayer.releaseSound(R.raw.ice_break_sud);
			SoundPlayer.playSoundOn(R.raw.ice_break_sud, true);
		}
		PowerManager2.onCellTapped(row, col);
		angle = 0;
		int cellX = Board.columnX(col);
		int cellY = Board.rowY(row);
		radius = 0;
		progress = 0;

		// Walks the origin's 3x3 block and skips positions outside the 9x9 board, so edge and
		// corner taps gather fewer cells.
		for (int r = row - 1; r <= row + 1; r++) {
			for (int c = col - 1; c <= col + 1; c++) {
				if (r < 0 || r > 8 || c < 0 || c > 8)
					continue;
				if (Board.levelType == 4 && Board.cells[r][c].tileType > 7)
					continue;

				if (!Board.cells[r][c].isBlocked && !Board.cells[r][c].isLocked
						&& Board.levelType != 13 && !Board.cells[r][c].pinned)
					PowerManager2.onCellTapped(r, c);

				if (Board.levelType == 8 && Board.cells[r][c].tileType >= 8
						&& Board.cells[r][c].tileType <= 12)
					continue;

				// Only cells with no slot key, not already claimed by another spread, and with a
				// tile type from 0 to 7 are gathered. Setting occupied is the claim that both
				// loops in update look for.
				if (Board.cells[r][c].slotA.key != ' ')
					continue;
				if (Board.cells[r][c].occupied)
					continue;
				if (Board.cells[r][c].tileType < 0 || Board.cells[r][c].tileType > 7)
					continue;

				Board.cells[r][c].spreadType = Board.cells[r][c].tileType;
				Board.cells[r][c].isSelected = false;
				Board.cells[r][c].isHighlighted = false;

				Board.cells[r][c].occupied = true;

				Board.refreshCell(r, c, Board.cells);

				Board.cells[r][c].drawX = (float) (Board.boardLeft + Board.cellWidth
						* c + Board.cellWidth / 2);
				Board.cells[r][c].drawY = (float) (Board.cellHeight * r
						+ 124 + Board.cellHeight / 2);

				// The target is the same for every gathered cell, so all neighbours converge on
				// one point near the origin.
				Board.cells[r][c].targetX = cellX + 3;
				Board.cells[r][c].targetY = cellY + (float) Board.cellHeight / 2
						- 41;

				// Both trail tweens restart so the slide in update begins from the start position.
				Board.cells[r][c].trailTweens[0].resetProgress();
				Board.cells[r][c].trailTweens[1].resetProgress();

			}
		}

		tween.resetProgress();

		originRow = row;
		originCol = col;
		active = true;
	}

	public void update() {
		// Frame time elapsed since the previous frame. Every stage advances by this amount, so
		// speed does not depend on frame rate.
		float dt = GameRenderer.currentFrameTime - GameRenderer.lastFrameTime;

		progress += (0.002f * dt);

		float w = Board.tileWidth;
		float sz = Board.tileHeight;
		boolean soundNeeded = false;
		boolean done = true;

		for (int i = 0; i < 9; i++) {
			int r = originRow + DIRECTIONS[i][0];
			int c = originCol + DIRECTIONS[i][1];
			if (r < 0 || r > 8 || c < 0 || c > 8)
				continue;

			if (Board.cells[r][c].occupied && Board.cells[r][c].tileType >= 0
					&& Board.cells[r][c].tileType <= 7) {

				if (Board.cells[r][c].visible && !Board.cells[r][c].isBlocked) {

					if (Board.levelType == 8 && Board.cells[r][c].tileType >= 8
							&& Board.cells[r][c].tileType <= 12
							&& Board.cells[r][c].visible) {
						SpriteRenderer2
								.drawSprite(
										Board.textureIds[Board.cells[r][c].tileType],
										new float[] { Board.cells[r][c].posX,
												Board.cells[r][c].posY, Board.tileWidth,
												Board.tileHeight, 0.5f, 0.5f });
					} else if (Board.cells[r][c].tileType >= 0
							&& Board.cells[r][c].tileType <= 7 && radius <= 7.0) {

						if (Board.levelType != 3 || Board.cells[r][c].covered == false) {
							SpriteRenderer2
									.drawSprite(
											Board.textureIds[Board.cells[r][c].tileType],
											new float[] { Board.cells[r][c].drawX,
													Board.cells[r][c].drawY,
													Board.tileWidth,
													Board.tileHeight, 0.0f, 0.0f,
													0.125f, 1f, 0.5f, 0.5f });
						}

						soundNeeded = true;
					}

					if (Board.levelType == 13) {
						SpiderMode.drawCell(r, c);

						if (SpiderMode.pieces[r][c].placed) {
							SpiderMode.drawPieceAt(r, c);
						}
					}

					if (Board.levelType == 7 && Board.cells[r][c].isLocked && Board.cells[r][c].visible) {

						FreezingCandyMode.drawIceCube(r, c);
					}

					if (Board.levelType == 5) {
						MiningGems.drawGem(r, c);

					}

					CoinManager.drawCoin(r, c);

					if (Board.levelType == 6) {

						SnowFallMode.drawIceCube(r,c);
					}

					if (Board.cells[r][c].effectFlag == 1) {
						batch.drawSixteenFrameLoop(561003157, true,
								Board.cells[r][c].posX + 12,
								Board.cells[r][c].posY + Board.cellHeight / 2 + 2,
								40f, 40f, 1f, 0.5f, 1f, 10.0f);
					}

				}
				// Any remaining claimed cell keeps the animation alive.
				done = false;
			}

			if (Board.cells[r][c].occupied && Board.levelType == 4) {
				if (Board.cells[r][c].visible) {
					if (Board.cells[r][c].tileType == 13) {

						WordManiaGame.drawCellLabel(r, c,
								Board.cells[r][c].slotA.key,
								Board.cells[r][c].slotA.index);
					}
				}
			}
		}

		if (progress < 1.0f) {

			float pw = Board.cellWidth;
			pw *= 0.3f;
			float ps = 34;
			// Worked example: with cellWidth 80, pw is 24, and p = 17 gives px = posX + 12 and a
			// size g of 53. As p grows, the sprite moves left toward posX and grows from 36.
			float p = tween.ease(300, 1, 0, 34, 1, 11);

			float px = Board.cells[originRow][originCol].posX + pw - ((p / ps) * pw);
			float py = Board.cells[originRow][originCol].posY + ((float) Board.cellHeight * 0.52f);

			float g = p + 36;

			SpriteRenderer2.drawSpriteScaled(561003157, true, new float[] { px, py,
					g, g, 0.0f, 0.0f, 0.125f, 0.5f, 0.5f, 1.0f });

			done = false;
		} else {
			progress = 1.0f;
			float s;

			s = 8f;
			// Advances 8 frames every 700 units of frame time.
			float step = dt / 700;
			step *= s;
			float x = 0;
			float y = 0;
			// Radius picks a 0.125-wide column of an 8-by-2 sheet, using the top row for radius
			// below 8 and the bottom row up to 16. Example: radius 10.3 gives round(1.8) = 2, so x
			// = 0.25 and y = 0.5.
			if (radius >= 0 && radius < s) {
				x = Math.round(radius - 0.5f) / s;
				y = 0;
			} else if (radius >= s && radius < s * 2) {

				x = Math.round(radius - s - 0.5f) / s;
				y = 0.5f;
			}

			SpriteRenderer2
					.drawSpriteScaled(
							-268652616,
							true,
							Board.cells[originRow][originCol].posX
									+ (Board.cellWidth * 0.156f),
							Board.cells[originRow][originCol].posY + (Board.cellHeight) / 2.0f
									+ 4.7999997f, 80f, 80f, x, y, x + 0.125f,
							y + 0.5f, 1f, 0.5f, 1.0f);

			radius += step;
			// The sheet stops on its last frame, and only then does this stage stop holding done
			// false.
			if ((int) radius >= 15) {
				radius = 15f;
			} else {
				done = false;
			}
		}

		// Starts the gathering stage once the sheet is halfway through and no tile was drawn at
		// rest this frame.
		if ((int) radius >= 8 && soundNeeded == false) {
			angle += dt * 0.9f;
			if (angle >= 180.0f) {
				angle = 180.0f;
			}
			// w and sz restart at the tile size every frame. Up to 90 degrees they grow by at most
			// 3. Past 90 they scale by the sine, so 150 degrees gives half size, with a floor of a
			// quarter.
			float wm = angle;
			if (wm <= 90.0f) {
				sz = sz + (float) Math.sin(Math.toRadians(wm)) * 3;
				w = w + (float) Math.sin(Math.toRadians(angle)) * 3;
			} else {
				sz = sz * (float) Math.sin(Math.toRadians(wm));
				w = w * (float) Math.sin(Math.toRadians(angle));
			}
			if (w <= Board.tileWidth * 0.25f) {
				w = Board.tileWidth * 0.25f;
			}
			if (sz <= Board.tileHeight * 0.25f) {
				sz = Board.tileHeight * 0.25f;
			}
			boolean fxSoundGoal = false;
			for (int i = 0; i < 9; i++) {
				int r = originRow + DIRECTIONS[i][0];
				int c = originCol + DIRECTIONS[i][1];

				if (r < 0 || r > 8 || c < 0 || c > 8)
					continue;
				if (!Board.cells[r][c].occupied)
					continue;
				if (Board.cells[r][c].tileType < 0 || Board.cells[r][c].tileType > 7)
					continue;
				// Each cell slides from its own position to the shared target in x and y on
				// separate tweens.
				Board.cells[r][c].drawY = Board.cells[r][c].trailTweens[0]
						.ease(400,
								1,
								Board.cells[r][c].posY
										+ ((float) Board.cellHeight * 0.625f),
								Board.cells[r][c].targetY,
								1,
								19);
				Board.cells[r][c].drawX = Board.cells[r][c].trailTweens[1].ease(400, 1, Board.cells[r][c].posX,
						Board.cells[r][c].targetX, 1, 19);
				done = false;

				// Cells that cannot move still trigger the power on their own cell. Ice cells in
				// level type 6 request the break sound played after the loop.
				if (Board.cells[r][c].isBlocked
						|| (Board.levelType == 13 && Board.cells[r][c].occupancy > 0)
						|| Board.cells[r][c].isLocked
						|| Board.cells[r][c].pinned) {
					if (Board.levelType == 6 && Board.cells[r][c].iceLevel > 0) {
						fxSoundGoal = true;

					}
					if (Board.cells[r][c].isBlocked) {
						// Cells that cannot move finish their tweens at once and are not drawn.
						Board.cells[r][c].trailTweens[0].progress = 1.0f;
						Board.cells[r][c].trailTweens[1].progress = 1.0f;

						Board.cells[r][c].trailTweens[0].finished = true;
						Board.cells[r][c].trailTweens[1].finished = true;
					}
					PowerManager2.onCellTapped(r, c);
				}
				if (Board.cells[r][c].visible
						&& !(Board.cells[r][c].tileType < 0 || Board.cells[r][c].tileType > 7)
						&& !Board.cells[r][c].isBlocked) {
					if (Board.levelType != 3 || Board.cells[r][c].covered == false)
						SpriteRenderer2
								.drawSprite(
										Board.textureIds[Board.cells[r][c].tileType],
										new float[] { Board.cells[r][c].drawX,
												Board.cells[r][c].drawY, w, sz,
												0.0f, 0.0f, 0.125f, 1f, 0.5f,
												0.5f });
				}
				// A cell is finished only when both tweens are done.
				if (Board.cells[r][c].trailTweens[0].isDone()
						&& Board.cells[r][c].trailTweens[1].isDone()) {
					if (Board.cells[r][c].counted == false) {
						if (Board.cells[r][c].effectFlag == 1)
							PowerManager2.usePower(
									Board.cells[r][c].effectFlag, r, c);

						// pendingClears rises once per arriving cell on either branch. The power
						// on effectFlag 1 fires only the first time a cell is counted.
						PowerManager2.pendingClears++;
						Board.cells[r][c].counted = true;
					} else {
						PowerManager2.pendingClears++;
					}

					// Clearing the tile type and occupied takes the cell out of both loops, so it
					// is counted once per spread.
					Board.cells[r][c].tileType = -1;
					Board.cells[r][c].occupied = false;
					if (Board.levelType == 3
							&& Board.cells[r][c].covered == true)
						Board.cells[r][c].covered = false;

				}

			}
			if (fxSoundGoal == true
					&& Board.breakSoundPending == true) {
				if (Board.levelType == 6 && MainMenuScreen.isSoundOn()) {
					SoundPlayer.releaseSound(R.raw.ice_break_sud);
					SoundPlayer.playSoundOn(R.raw.ice_break_sud, true);
				}
			}
		}

		// Reached only when no cell is left and the sheet and first stage have both ended.
		if (done == true) {
			active = false;
			ready = true;
		}

	}

	public void highlight(int row, int col) {

		// Read as two cases: a running water effect below 13 on an occupied cell, or an unoccupied
		// cell that is not hidden. Either case draws a looping sprite at the same offset as the
		// first stage.
		if (WaterEffects.running && Board.cells[row][col].occupied
				&& WaterEffects.progress < 13.0f
				|| !Board.cells[row][col].occupied
				&& !Board.cells[row][col].isHidden) {
			if (Board.cells[row][col].tileType < 0) return;
			float px = Board.cells[row][col].posX;
			float pw = Board.cellWidth;
			pw *= 0.3f;
			float py = Board.cells[row][col].posY + ((float) Board.cellHeight * 0.52f);
			float s = 40;
			batch.drawSixteenFrameLoop(561003157, true, px + pw, py, s, s, 1f,
					0.5f, 1f, 5.0f);
		}
	}
}
