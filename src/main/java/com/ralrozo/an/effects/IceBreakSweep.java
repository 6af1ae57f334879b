/*
 * Runs a row-clearing sweep effect on the shared static Board. startSweep marks the tapped cell
 * and places two fronts at its position, each with a limit half a cell past one end of the row's
 * range. update, called each frame, plays the explode animation of exploding tiles, moves the two
 * fronts in opposite directions by elapsed time, and marks the tiles they reach as exploding
 * through PowerManager2. The sweep ends once both fronts rest at their limits and no tile of type
 * 0 to 7 is still exploding. initEmitters must run before emitTileEffect, which draws with the
 * emitters it creates.
 */
package com.ralrozo.an.effects;

import com.ralrozo.an.animation.SpriteAnimator;
import com.ralrozo.an.board.WordManiaGame;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.R;
import com.ralrozo.tappedgeo.MainMenuScreen;
import com.ralrozo.tappedgeo.SoundPlayer;

public class IceBreakSweep {

	public boolean sweeping;
	/**
	 * Never assigned in this class; update's walk-back stops one column short of it.
	 */
	public int pivotIndex;
	/**
	 * Pixel x of the front that grows toward leftLimit; leftIndex holds that front's pixel y from
	 * rowY.
	 */
	private float leftSweep;
	private int leftIndex;
	private float leftLimit;
	private float rightSweep;
	private int rightIndex;
	private float rightLimit;
	private SpriteAnimator glowEmitter;
	private SpriteAnimator sparkEmitter;
	private SpriteAnimator rightEmitter;
	private SpriteAnimator leftEmitter;
	private final float spreadRange = 15f;
	private final float spreadStep = 2f;
	private final SpriteAnimator[] cellEmitters = new SpriteAnimator[9];
	/**
	 * False from initEmitters until update finishes a sweep.
	 */
	public boolean ready = true;

	public IceBreakSweep() {
		super();
	}

	public void initEmitters(int i, int j) {

		ready = false;
		glowEmitter = new SpriteAnimator(true);
		sparkEmitter = new SpriteAnimator(true);
	}

	public void startSweep(int matchType, int row, int col) {
		// lastId is kept even for a locked cell, which is not marked exploding.
		Board.cells[row][col].lastId = Board.cells[row][col].tileType;
		if (!Board.cells[row][col].isLocked) {
			Board.cells[row][col].exploding = true;
			Board.cells[row][col].animator.reset();
		}

		// The ice-break sound plays only on level type 6, for an iced cell, with sound on; it is
		// released, then played again.
		if (Board.levelType == 6
				&& Board.cells[row][col].iceLevel > 0
				&& MainMenuScreen.isSoundOn()) {
			SoundPlayer.releaseSound(R.raw.ice_break_sud);
			SoundPlayer.playSoundOn(R.raw.ice_break_sud, true);
		}
		PowerManager2.onCellTapped(row, col);

		// Both fronts start at the tapped cell. The limits sit half a cell beyond this row's
		// rangeEnd and rangeStart columns, so each front stops just past the last cell it should
		// reach.
		leftSweep = Board.columnX(col);
		leftIndex = Board.rowY(row);
		rightSweep = Board.columnX(col);
		rightIndex = Board.rowY(row);
		rightLimit = Board.columnX(Board.rangeStart[row])
				- Board.cellWidth / 2;
		leftLimit = Board.columnX(Board.rangeEnd[row])
				+ Board.cellWidth / 2;

		rightEmitter = new SpriteAnimator(true);
		leftEmitter = new SpriteAnimator(true);
		rightEmitter.reset();
		leftEmitter.reset();
		cellEmitters[col] = new SpriteAnimator(true);
		sweeping = true;
	}

	public void emitTileEffect(int row, int col) {

		// Skips cells that are exploding, linked or burrowed. The exception is an exploding cell
		// while WaterEffects is running with progress below 13, which is still drawn.
		if (!(WaterEffects.running
				&& Board.cells[row][col].exploding && WaterEffects.progress < 13)
				&& (Board.cells[row][col].exploding
						|| Board.cells[row][col].linked || Board.cells[row][col].burrowed))
			return;

		// The glow covers 1.5 tiles each way and the spark 2.5 tiles, both at the cell's draw
		// position.
		float emitWidth = Board.tileWidth + Board.tileWidth
				* 0.5f;
		float emitHeight = Board.tileHeight + Board.tileHeight
				* 0.5f;
		float sparkWidth = 2.5f * Board.tileWidth;
		float sparkHeight = 2.5f * Board.tileHeight;
		glowEmitter.drawEightFrameQuad(R.drawable.cell_effects, Board.cells[row][col].drawX,
				Board.cells[row][col].drawY, emitWidth, emitHeight, 8f);
		sparkEmitter.drawSixteenFrameOnce(R.drawable.effects_15frames_a,
				true, Board.cells[row][col].drawX,
				Board.cells[row][col].drawY, sparkWidth, sparkHeight,
				1f, 0.5f, 0.5f, 10f);

	}

	public void update() {
		boolean stillSweeping = false;
		boolean sparkling = false;
		// Elapsed time since the previous frame sets the fronts' step, so they move at the same
		// rate at any frame rate.
		float delta = GameRenderer.currentFrameTime - GameRenderer.lastFrameTime;

		for (int row = 0; row < 9; row++) {
			for (int col = 0; col < 9; col++) {

				// Only tile types 0 to 7 get the explode strip. sparkling is set even on the frame
				// the strip finishes, which keeps the sweep alive for that frame.
				if (Board.cells[row][col].exploding
						&& Board.cells[row][col].tileType >= 0 && Board.cells[row][col].tileType < 8) {

					// When the strip ends, the cell is emptied: type and kind become -1, and the
					// animator is reset for reuse.
					if (Board.cells[row][col].animator.drawStripUntilEnd(
							R.drawable.explode_blue, true,
							Board.cells[row][col].drawX, Board.cells[row][col].drawY,
							40f, 40f, 12f, 8)) {
						Board.cells[row][col].tileType = -1;
						Board.cells[row][col].kind = -1;
						Board.cells[row][col].exploding = false;
						Board.cells[row][col].animator.reset();
					}

					sparkling = true;
				}

				// Level type 4: draw the goodie of type-13 cells
				if (Board.levelType == 4
						&& Board.cells[row][col].enabled
						&& Board.cells[row][col].tileType == 13) {
					WordManiaGame.drawCellLabel(row, col,
							Board.cells[row][col].slotA.key,
							Board.cells[row][col].slotA.index);
				}

			}
		}

		// Each front is drawn only while it is short of its limit.
		if (leftSweep < leftLimit) {
			leftEmitter.drawStripWrapping(R.drawable.effects_9frames_a,
					leftSweep, leftIndex, 32f, 32f, 5f, 5);
		}
		if (rightSweep > rightLimit) {
			rightEmitter.drawStripWrapping(R.drawable.effects_9frames_a,
					rightSweep, rightIndex, 32f, 32f, 5f, 5);
		}

		// One cell per 150 time units. With a delta of 15 a front moves a tenth of a cell, and
		// with a delta of 150 or more it moves at least a whole cell.
		float HORIZ_SPEED = Board.cellWidth / 150f * delta;
		leftSweep += HORIZ_SPEED;
		rightSweep -= HORIZ_SPEED;
		// Clamping stops each front exactly at its limit, which the finish check below relies on.
		if (leftSweep >= leftLimit)
			leftSweep = leftLimit;
		if (rightSweep <= rightLimit)
			rightSweep = rightLimit;

		// Both sweep fronts: break the cells they reached this frame
		for (int k = 0; k < 2; k++) {
			int x, y, check;
			if (k == 0) {
				// Pixel positions are mapped back to the grid column and row under the front.
				x = Board.columnAt(leftSweep);
				y = Board.rowAt(leftIndex);
			} else {
				x = Board.columnAt(rightSweep);
				y = Board.rowAt(rightIndex);
			}

			// A step of a whole cell or more may skip cells, so walk back to the pivot
			if (HORIZ_SPEED >= Board.cellWidth) {

				if (k == 0) {
					check = x;
					// Visits columns from the front's column down to one above pivotIndex;
					// pivotIndex itself is not visited.
					while (check > pivotIndex) {
						if (Board.isInBounds(y, check)) {
							if (Board.cells[y][check].enabled
									&& Board.cells[y][check].tileType >= 0 && Board.cells[y][check].tileType < 8) {

								// Only a newly reached tile adds to pendingClears and updates
								// lastId, so revisiting it in a later frame does not count it
								// twice.
								if (!Board.cells[y][check].exploding) {
									PowerManager2.pendingClears++;
									Board.cells[y][check].exploding = true;
									if (Board.cells[y][check].tileType >= 0)
										Board.cells[y][check].lastId = Board.cells[y][check].tileType;
									if (Board.cells[y][check].kind != -1) {
										PowerManager2.markExploding(y, check);
									}
									// quickExplode cells jump to frame 8, the frame count update
									// passes for the explode strip.
									if (Board.cells[y][check].quickExplode)
										Board.cells[y][check].animator.frame = 8;
								}

								// In this walk, the sound and onCellTapped run for every
								// qualifying cell, including ones already exploding.
								if (Board.levelType == 6
										&& Board.cells[y][check].iceLevel > 0
										&& MainMenuScreen.isSoundOn()) {
									SoundPlayer
											.releaseSound(R.raw.ice_break_sud);
									SoundPlayer.playSoundOn(
											R.raw.ice_break_sud, true);
								}
								PowerManager2.onCellTapped(y, check);
							}
						}
						check--;
					}
				} else {
					check = x;
					// Mirror of the walk above: visits columns from the front's column up to one
					// below pivotIndex.
					while (check < pivotIndex) {
						if (Board.isInBounds(y, check)) {
							if (Board.cells[y][check].enabled
									&& Board.cells[y][check].tileType >= 0 && Board.cells[y][check].tileType < 8) {

								if (!Board.cells[y][check].exploding) {
									PowerManager2.pendingClears++;
									Board.cells[y][check].exploding = true;
									if (Board.cells[y][check].tileType >= 0)
										Board.cells[y][check].lastId = Board.cells[y][check].tileType;
									if (Board.cells[y][check].kind != -1) {
										PowerManager2.markExploding(y, check);
									}
									if (Board.cells[y][check].quickExplode)
										Board.cells[y][check].animator.frame = 8;
								}

								if (Board.levelType == 6
										&& Board.cells[y][check].iceLevel > 0
										&& MainMenuScreen.isSoundOn()) {
									SoundPlayer
											.releaseSound(R.raw.ice_break_sud);
									SoundPlayer.playSoundOn(
											R.raw.ice_break_sud, true);
								}
								PowerManager2.onCellTapped(y, check);
							}
						}
						check++;
					}

				}

			} else {
				// Normal step: only the single cell under the front is checked, and only when it
				// is not yet exploding.
				if (Board.isInBounds(y, x)) {
					if (Board.cells[y][x].enabled
							&& Board.cells[y][x].exploding == false
							&& Board.cells[y][x].tileType >= 0 && Board.cells[y][x].tileType < 8) {
						
						if (!Board.cells[y][x].exploding) {
							PowerManager2.pendingClears++;
							Board.cells[y][x].exploding = true;
							if (Board.cells[y][x].tileType >= 0)
								Board.cells[y][x].lastId = Board.cells[y][x].tileType;
							if (Board.cells[y][x].kind != -1) {
								PowerManager2.markExploding(y, x);
							}
							
							if (Board.cells[y][x].quickExplode)
								Board.cells[y][x].animator.frame = 8;
						}
		
						if (Board.levelType == 6
								&& Board.cells[y][x].iceLevel > 0
								&& MainMenuScreen.isSoundOn()) {
							SoundPlayer.releaseSound(R.raw.ice_break_sud);
							SoundPlayer.playSoundOn(R.raw.ice_break_sud, true);
						}

						PowerManager2.onCellTapped(y, x);
						
					}
				}
			}

		}

		// A front still short of its limit keeps the sweep running.
		if (rightSweep > rightLimit || leftSweep < leftLimit) {
			stillSweeping = true;
		}

		// The sweep ends only when both fronts are done and no tile explosion was drawn this
		// frame; ready then allows a new sweep.
		if (!stillSweeping && !sparkling) {
			sweeping = false;
			ready = true;
		}

	}

}
