package com.ralrozo.an.effects;

import com.ralrozo.an.animation.SpriteAnimator;
import com.ralrozo.an.board.WordManiaGame;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.PuzzleBoardActivity;
import com.ralrozo.tappedgeo.R;
import com.ralrozo.tappedgeo.Settings2;
import com.ralrozo.tappedgeo.SoundPlayer;

public class IceBreakSweep {

	public boolean sweeping;
	public int pivotIndex;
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
	public boolean ready = true;

	public IceBreakSweep() {
		super();
	}

	public void initEmitters(int i, int j) {

		// ready stays false until update sees the sweep finished.
		ready = false;
		glowEmitter = new SpriteAnimator(true);
		sparkEmitter = new SpriteAnimator(true);
	}

	/**
	 * Starts a horizontal sweep from one tapped cell across its row, breaking cells as the two
	 * fronts pass them.
	 */
	public void startSweep(int matchType, int row, int col) {
		PuzzleBoardActivity.cells[row][col].lastType = PuzzleBoardActivity.cells[row][col].type;
		// Locked cells record lastType but are not set exploding.
		if (!PuzzleBoardActivity.cells[row][col].locked) {
			PuzzleBoardActivity.cells[row][col].exploding = true;
			PuzzleBoardActivity.cells[row][col].explodeAnim.reset();
		}

		if (PuzzleBoardActivity.levelType == 6
				&& PuzzleBoardActivity.cells[row][col].iceLevel > 0
				&& Settings2.isSoundOn()) {
			SoundPlayer.releaseSound(R.raw.ice_break_sud);
			SoundPlayer.playSoundOn(R.raw.ice_break_sud, true);
		}
		PowerManager2.onCellTapped(row, col);

		// The left front starts at the tapped cell and moves toward higher x, up to half a cell
		// past the row's last column. The right front moves toward lower x, down to half a cell
		// before the row's first column.
		leftSweep = PuzzleBoardActivity.columnToX(col);
		// These hold pixel y, not a row; update converts them back with yToRow.
		leftIndex = PuzzleBoardActivity.rowToY(row);
		rightSweep = PuzzleBoardActivity.columnToX(col);
		rightIndex = PuzzleBoardActivity.rowToY(row);
		rightLimit = PuzzleBoardActivity.columnToX(PuzzleBoardActivity.rowFirstColumn[row])
				- PuzzleBoardActivity.cellSize / 2;
		leftLimit = PuzzleBoardActivity.columnToX(PuzzleBoardActivity.rowLastColumn[row])
				+ PuzzleBoardActivity.cellSize / 2;

		rightEmitter = new SpriteAnimator(true);
		leftEmitter = new SpriteAnimator(true);
		rightEmitter.reset();
		leftEmitter.reset();
		// col indexes the 9-slot array, so it must be 0 to 8.
		cellEmitters[col] = new SpriteAnimator(true);
		sweeping = true;
	}

	public void emitTileEffect(int row, int col) {

		// Returns for exploding, linked or burrowed cells, except an exploding cell while the
		// water effect runs and its progress is below 13.
		if (!(WaterEffects.running
				&& PuzzleBoardActivity.cells[row][col].exploding && WaterEffects.progress < 13)
				&& (PuzzleBoardActivity.cells[row][col].exploding
						|| PuzzleBoardActivity.cells[row][col].linked || PuzzleBoardActivity.cells[row][col].burrowed))
			return;

		// The glow covers 1.5 tiles each way and the sparks cover 2.5 tiles.
		float emitWidth = PuzzleBoardActivity.tileWidth + PuzzleBoardActivity.tileWidth
				* 0.5f;
		float emitHeight = PuzzleBoardActivity.tileHeight + PuzzleBoardActivity.tileHeight
				* 0.5f;
		float sparkWidth = 2.5f * PuzzleBoardActivity.tileWidth;
		float sparkHeight = 2.5f * PuzzleBoardActivity.tileHeight;
		glowEmitter.drawEightFrameShort(R.drawable.cell_effects, PuzzleBoardActivity.cells[row][col].drawX,
				PuzzleBoardActivity.cells[row][col].drawY, emitWidth, emitHeight, 8f);
		sparkEmitter.stepFifteenFramesRewind(R.drawable.effects_15frames_a,
				true, PuzzleBoardActivity.cells[row][col].drawX,
				PuzzleBoardActivity.cells[row][col].drawY, sparkWidth, sparkHeight,
				1f, 0.5f, 0.5f, 10f);

	}

	/**
	 * Runs once per frame: plays explosions, moves both fronts, breaks the cells they reach, and
	 * ends the sweep when everything is done.
	 */
	public void update() {
		boolean stillSweeping = false;
		boolean sparkling = false;
		float delta = GameRenderer.currentFrameTime - GameRenderer.lastFrameTime;

		for (int row = 0; row < 9; row++) {
			for (int col = 0; col < 9; col++) {

				if (PuzzleBoardActivity.cells[row][col].exploding
						&& PuzzleBoardActivity.cells[row][col].type >= 0 && PuzzleBoardActivity.cells[row][col].type < 8) {

					// When the explosion strip ends, the cell is emptied: type and powerType
					// become -1 and the animation is reset.
					if (PuzzleBoardActivity.cells[row][col].explodeAnim.drawStripReportingEnd(
							R.drawable.explode_blue, true,
							PuzzleBoardActivity.cells[row][col].drawX, PuzzleBoardActivity.cells[row][col].drawY,
							40f, 40f, 12f, 8)) {
						PuzzleBoardActivity.cells[row][col].type = -1;
						PuzzleBoardActivity.cells[row][col].powerType = -1;
						PuzzleBoardActivity.cells[row][col].exploding = false;
						PuzzleBoardActivity.cells[row][col].explodeAnim.reset();
					}

					sparkling = true;
				}

				// Level type 4: draw the goodie of type-13 cells
				if (PuzzleBoardActivity.levelType == 4
						&& PuzzleBoardActivity.cells[row][col].active
						&& PuzzleBoardActivity.cells[row][col].type == 13) {
					WordManiaGame.drawCellLabel(row, col,
							PuzzleBoardActivity.cells[row][col].goodie.x,
							PuzzleBoardActivity.cells[row][col].goodie.y);
				}

			}
		}

		if (leftSweep < leftLimit) {
			leftEmitter.drawStripWrapping(R.drawable.effects_9frames_a,
					leftSweep, leftIndex, 32f, 32f, 5f, 5);
		}
		if (rightSweep > rightLimit) {
			rightEmitter.drawStripWrapping(R.drawable.effects_9frames_a,
					rightSweep, rightIndex, 32f, 32f, 5f, 5);
		}

		// Each front moves one cell width per 150 units of frame time: with cellSize 60 and a
		// 16-unit frame, it moves 6.4 pixels.
		float HORIZ_SPEED = PuzzleBoardActivity.cellSize / 150f * delta;
		leftSweep += HORIZ_SPEED;
		rightSweep -= HORIZ_SPEED;
		// Clamping makes both fronts end exactly at their limits, so the strict checks below turn
		// false and the sweep can finish.
		if (leftSweep >= leftLimit)
			leftSweep = leftLimit;
		if (rightSweep <= rightLimit)
			rightSweep = rightLimit;

		// Both sweep fronts: break the cells they reached this frame
		for (int k = 0; k < 2; k++) {
			int x, y, check;
			if (k == 0) {
				x = PuzzleBoardActivity.xToColumn(leftSweep);
				y = PuzzleBoardActivity.yToRow(leftIndex);
			} else {
				x = PuzzleBoardActivity.xToColumn(rightSweep);
				y = PuzzleBoardActivity.yToRow(rightIndex);
			}

			// A step of a whole cell or more may skip cells, so walk back to the pivot
			if (HORIZ_SPEED >= PuzzleBoardActivity.cellSize) {

				if (k == 0) {
					check = x;
					while (check > pivotIndex) {
						if (PuzzleBoardActivity.isValidCell(y, check)) {
							if (PuzzleBoardActivity.cells[y][check].active
									&& PuzzleBoardActivity.cells[y][check].type >= 0 && PuzzleBoardActivity.cells[y][check].type < 8) {

								// Only the first hit on a cell counts toward pendingClears; the
								// tapped-cell call and ice sound below still run each frame the
								// front covers it.
								if (!PuzzleBoardActivity.cells[y][check].exploding) {
									PowerManager2.pendingClears++;
									PuzzleBoardActivity.cells[y][check].exploding = true;
									if (PuzzleBoardActivity.cells[y][check].type >= 0)
										PuzzleBoardActivity.cells[y][check].lastType = PuzzleBoardActivity.cells[y][check].type;
									if (PuzzleBoardActivity.cells[y][check].powerType != -1) {
										PowerManager2.markExploding(y, check);
									}
									// Quick-exploding cells start their explosion strip at frame 8
									// instead of the beginning.
									if (PuzzleBoardActivity.cells[y][check].quickExplode)
										PuzzleBoardActivity.cells[y][check].explodeAnim.frame = 8;
								}

								if (PuzzleBoardActivity.levelType == 6
										&& PuzzleBoardActivity.cells[y][check].iceLevel > 0
										&& Settings2.isSoundOn()) {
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
					while (check < pivotIndex) {
						if (PuzzleBoardActivity.isValidCell(y, check)) {
							if (PuzzleBoardActivity.cells[y][check].active
									&& PuzzleBoardActivity.cells[y][check].type >= 0 && PuzzleBoardActivity.cells[y][check].type < 8) {

								if (!PuzzleBoardActivity.cells[y][check].exploding) {
									PowerManager2.pendingClears++;
									PuzzleBoardActivity.cells[y][check].exploding = true;
									if (PuzzleBoardActivity.cells[y][check].type >= 0)
										PuzzleBoardActivity.cells[y][check].lastType = PuzzleBoardActivity.cells[y][check].type;
									if (PuzzleBoardActivity.cells[y][check].powerType != -1) {
										PowerManager2.markExploding(y, check);
									}
									if (PuzzleBoardActivity.cells[y][check].quickExplode)
										PuzzleBoardActivity.cells[y][check].explodeAnim.frame = 8;
								}

								if (PuzzleBoardActivity.levelType == 6
										&& PuzzleBoardActivity.cells[y][check].iceLevel > 0
										&& Settings2.isSoundOn()) {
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
				if (PuzzleBoardActivity.isValidCell(y, x)) {
					if (PuzzleBoardActivity.cells[y][x].active
							&& PuzzleBoardActivity.cells[y][x].exploding == false
							&& PuzzleBoardActivity.cells[y][x].type >= 0 && PuzzleBoardActivity.cells[y][x].type < 8) {
						
						if (!PuzzleBoardActivity.cells[y][x].exploding) {
							PowerManager2.pendingClears++;
							PuzzleBoardActivity.cells[y][x].exploding = true;
							if (PuzzleBoardActivity.cells[y][x].type >= 0)
								PuzzleBoardActivity.cells[y][x].lastType = PuzzleBoardActivity.cells[y][x].type;
							if (PuzzleBoardActivity.cells[y][x].powerType != -1) {
								PowerManager2.markExploding(y, x);
							}
							
							if (PuzzleBoardActivity.cells[y][x].quickExplode)
								PuzzleBoardActivity.cells[y][x].explodeAnim.frame = 8;
						}
		
						if (PuzzleBoardActivity.levelType == 6
								&& PuzzleBoardActivity.cells[y][x].iceLevel > 0
								&& Settings2.isSoundOn()) {
							SoundPlayer.releaseSound(R.raw.ice_break_sud);
							SoundPlayer.playSoundOn(R.raw.ice_break_sud, true);
						}

						PowerManager2.onCellTapped(y, x);
						
					}
				}
			}

		}

		if (rightSweep > rightLimit || leftSweep < leftLimit) {
			stillSweeping = true;
		}

		// The sweep ends, and ready is set again, only when both fronts have reached their limits
		// and no cell of type 0 to 7 is still exploding.
		if (!stillSweeping && !sparkling) {
			sweeping = false;
			ready = true;
		}

	}

}
