/*
 * Drives a monster that flies onto the board, lands on one plain piece and then falls down that
 * piece's column, clearing pieces as it goes. All state is static and shared. triggerSweep picks
 * the target cell and start() sets up the path. process/checkTrigger turn a pending trigger into
 * active and set the flight origin. updateSweep flies the monster there, then clears active and
 * sets finished. advance then moves it down to endRow and clears finished. reset returns every
 * field to its idle value.
 */
package com.ralrozo.an.effects;

import com.ralrozo.an.animation.AnimationPresets;
import com.ralrozo.an.animation.Tween;
import com.ralrozo.an.board.SpiderMode;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.Layers;
import com.ralrozo.tappedgeo.MainMenuScreen;
import com.ralrozo.tappedgeo.R;
import com.ralrozo.tappedgeo.SoundPlayer;

import java.util.ArrayList;

public class MonsterSweep {
	public static boolean active = false;
	public static boolean triggerPending = false;
	public static boolean finished = false;
	private static float startX, targetY, fromX, fromY;
	private static int selectedRow = -1, selectedColumn = -1, rows, endRow, rotation1, pulseScale;
	public static float scale = 0;
	/**
	 * Row-choice weights, indexed by position in listRow and not by board row, so at most nine
	 * occupied rows can be weighted.
	 */
	private static final int[] weights = { 8, 9, 10, 12, 15, 17, 15, 9, 5 };
	public static boolean ready = false;
	private static final Tween tweenY = new Tween();
	private static final Tween tweenX = new Tween();
	private static final ArrayList<Integer> listRow = new ArrayList<Integer>();

	/**
	 * Picks a row with a weighted draw. For example, three occupied rows give a total of
	 * 8+9+10=27, and rand=12 passes 8 but not 17, so the second listed row is chosen. It then
	 * tries random columns in that row. If that row has no clearable cell, the loop continues to
	 * the later rows, which are scanned column by column.
	 */
	public static void triggerSweep() {
		boolean clearable = false;
		int count = collectOccupiedRows();
		int total = 0;
		for (int i = 0; i < count; i++) {
			total += weights[i];
		}
		int rand = Board.random(total);
		int s = 0;
		// the random attempts are shared by all rows; once used up, columns are scanned in order
		int attempts = 0;
		for (int a = 0; a < count; a++) {
			s += weights[a];
			if (s > rand) {
				// The `<=` check allows up to 201 random tries.
				while (clearable == false && attempts <= 200) {
					selectedRow = listRow.get(a);
					selectedColumn = Board.random(9);
					attempts++;
					if (isClearable(selectedRow, selectedColumn))
						clearable = true;
				}
				if (attempts >= 200 && clearable == false) {
					selectedRow = listRow.get(a);
					for (int lp = 0; lp < 9; lp++) {
						selectedColumn = lp;
						if (isClearable(selectedRow, selectedColumn)) {
							clearable = true;
							break;
						}
					}
				}
			}
			if (clearable)
				break;
		}
		// Only a cell that passed isClearable starts a sweep; otherwise nothing changes and no
		// sound plays.
		if (clearable && Board.cells[selectedRow][selectedColumn].occupied) {
			start(selectedRow, selectedColumn);
			if (MainMenuScreen.isSoundOn()) {
				SoundPlayer.playSoundOn(R.raw.green_monster_sud, true);
			}
		}
	}

	static void reset() {
		triggerPending = false;
		active = false;
		finished = false;
		ready = false;
		startX = targetY = fromX = fromY = 0;
		selectedColumn = selectedRow = -1;
		scale = 0;
		rotation1 = 0;
		pulseScale = 0;
		tweenX.resetProgress();
		tweenY.resetProgress();
	}

	public static void advance() {
		// Falls from the landing point to the vertical centre of row endRow-1, over a time that
		// grows with rows, which is set when updateSweep finishes.
		float y = tweenY.easeFixed(16, targetY, Board.rowY(endRow - 1) + Board.cellHeight / 2, rows * 1.5f, 30);
		draw(startX, y, 14);
		if (tweenY.isDone()) {
			finished = false;
			tweenY.resetProgress();
			// Undoes the swelling that updateSweep applied, for the whole board and not only the
			// swept column.
			for (int row = 0; row < 9; row++) {
				for (int column = 0; column < 9; column++) {
					Board.cells[row][column].drawWidth = Board.tileWidth;
					Board.cells[row][column].drawHeight = Board.tileHeight;
					Board.cells[row][column].popAngle = 0;
				}
			}
			Layers.popupLayer.reset();
			Layers.popupLayer.restart(false);
		}
	}

	/**
	 * The parameter scale shadows the static field, so the field is named explicitly when sizing.
	 */
	public static void draw(float x, float y, int scale) {
		float timePassed = GameRenderer.currentFrameTime - GameRenderer.lastFrameTime;
		int rotation2 = 0;
		// Compound assignment narrows to int, so the fractional part of each step is dropped.
		pulseScale += 0.18f * timePassed;
		rotation1 += 0.24f * timePassed;
		// Wrapping at 180 keeps sin non-negative, so the pulse only grows the sprites, by 0 to 3.
		if (pulseScale >= 180)
			pulseScale = 0;
		if (rotation1 >= 360)
			rotation1 = 0;
		// Spins the second glow the opposite way from the first.
		rotation2 = 360 - rotation1;
		int drawsc = (int) (MonsterSweep.scale * scale) + (int) (Math.sin(Math.toRadians(pulseScale)) * 3);
		SpriteRenderer2.drawSpriteTransformed(R.drawable.rotate_light, rotation1, true, new float[] { x, y, 2.5f * drawsc,
				2.5f * drawsc, 0, 0, 1, 1, 1, 0.5f, 0.5f });
		SpriteRenderer2.drawSpriteTransformed(R.drawable.colorglow, rotation2, true, new float[] { x, y, 1.8f * drawsc,
				1.8f * drawsc, 0, 0, 1, 1, 1, 0.5f, 0.5f });
		if (y >= targetY) {
			// Maps y to a board row using the same 124 base as targetY, with 32 units per row. For
			// example, y=220 gives row 3.
			int theRow = (int) ((y - 124) / 32);
			int theColumn = selectedColumn;
			int deadrow = 0;
			// clear every cell the monster has passed on its way down
			while (true) {
				// Steps upward 32 units at a time from the current y back to targetY, so every row
				// passed since landing is cleared even if a frame skipped over it.
				float tempY = y - deadrow * 32f;
				if (!(tempY >= targetY))
					break;
				deadrow++;
				int rowMon = (int) ((tempY - 124) / 32);
				int colMon = selectedColumn;
				if (rowMon >= 0 && colMon >= 0 && rowMon < 9 && colMon < 9) {
					if (Board.cells[rowMon][colMon].occupied) {
						Board.cells[rowMon][colMon].occupied = false;
						Board.cells[rowMon][colMon].tileType = -1;
						Board.cells[rowMon][colMon].kind = -1;
						Board.cells[rowMon][colMon].drawHeight = Board.cellHeight;
						if (Board.levelType == 13) {
							SpiderMode.removePiece(rowMon, colMon);
						}
						Board.onCellCleared();
					}
				}
			}
			if (theRow >= 0 && theColumn >= 0 && theRow < 9 && theColumn < 9
					&& Board.cells[theRow][theColumn].occupied) {
				Board.cells[theRow][theColumn].occupied = false;
				Board.cells[theRow][theColumn].tileType = -1;
				Board.cells[theRow][theColumn].kind = -1;
				Board.cells[theRow][theColumn].drawHeight = Board.cellHeight;
				if (Board.levelType == 13) {
					SpiderMode.removePiece(theRow, theColumn);
				}
				Board.onCellCleared();
			}
		}
	}

	// only plain pieces without any special state can be picked
	private static boolean isClearable(int x, int y) {
		boolean result = false;
		if (Board.isInBounds(x, y) && Board.cells[x][y].occupied) {
			if (Board.cells[x][y].slotA.key != ' ')
				result = false;
			else if (Board.cells[x][y].layerCount > 1)
				result = false;
			else if (Board.cells[x][y].tileType >= 8 && Board.cells[x][y].tileType <= 12)
				result = false;
			else if (Board.cells[x][y].tileType == 13 || Board.cells[x][y].isLocked)
				result = false;
			else if (Board.cells[x][y].hitCount >= 3)
				result = false;
			else if (Board.cells[x][y].blockerCount > 0)
				result = false;
			else if (Board.cells[x][y].kind < 0)
				result = true;
		}
		return result;
	}

	/**
	 * Rebuilds listRow with the indices of rows holding at least one occupied cell, in ascending
	 * order, and returns their count.
	 */
	private static int collectOccupiedRows() {
		listRow.clear();
		int result = 0;
		for (int row = 0; row < 9; row++) {
			boolean hasMember = false;
			for (int column = 0; column < 9; column++) {
				if (Board.cells[row][column].occupied)
					hasMember = true;
			}
			if (hasMember) {
				listRow.add(row);
				result++;
			}
		}
		return result;
	}

	private static void start(int row, int column) {
		// The horizontal centre of the column.
		startX = Board.boardLeft + (column * Board.cellWidth) + (Board.cellWidth / 2);
		// The top of the row, at 104+20; draw and updateSweep invert this with their 124 base.
		targetY = 104 + 20 + row * Board.cellHeight;
		// The fall ends two or three rows below the start, capped at 9. For example, row 7 gives 9
		// either way.
		endRow = row + (Board.random(10000) % 2) + 2;
		if (endRow >= 9)
			endRow = 9;
		tweenX.resetProgress();
		tweenY.resetProgress();
	}

	private static void setOrigin(float x, float y) {
		fromX = x;
		fromY = y;
	}

	public static void updateSweep() {
		// The vertical distance to travel also sets the tween length, at 1/35 of that distance.
		float duration = (targetY - fromY);
		float x = tweenX.ease(600, 10, fromX, startX, duration / 35.0f, 30);
		float y = tweenY.ease(600, 10, fromY, targetY, duration / 35.0f, 30);
		draw(x, y, 14);
		if (tweenY.isDone() && tweenX.isDone()) {
			active = false;
			finished = true;
			// rows becomes the number of board rows from the landing row through row 8. For
			// example, a startRow of 5 gives 4.
			int startRow = (int) ((targetY - 124) / 32);
			rows = 0;
			for (int row = startRow; row < 9; row++) {
				rows++;
			}
			tweenX.resetProgress();
			tweenY.resetProgress();
		}
		// Swells each piece the monster will pass, from selectedRow up to but not including
		// endRow. popAngle is capped at 90, so pieces grow by at most 10.
		for (int row = selectedRow; row < endRow; row++) {
			if (Board.cells[row][selectedColumn].tileType >= 0) {
				float delta = GameRenderer.getElapsedTime() * 0.225f;
				Board.cells[row][selectedColumn].popAngle += delta;
				if (Board.cells[row][selectedColumn].popAngle >= 90)
					Board.cells[row][selectedColumn].popAngle = 90;
				float drawOffset = (float) (Math.sin(Math.toRadians(Board.cells[row][selectedColumn].popAngle)) * 10);
				Board.cells[row][selectedColumn].drawWidth = Math.round(Board.tileWidth + drawOffset);
				Board.cells[row][selectedColumn].drawHeight = Math.round(Board.tileHeight + drawOffset);
				SpriteRenderer2.drawSprite(
						Board.textureIds[Board.cells[row][selectedColumn].tileType],
						new float[] { Board.cells[row][selectedColumn].posX, Board.cells[row][selectedColumn].posY,
								Board.cells[row][selectedColumn].drawWidth, Board.cells[row][selectedColumn].drawHeight,
								0f, 0f, 1f / 8f, 1f, 0.5f, 0.5f });
			}
		}
	}

	public static void process() {
		// The animation track is advanced before checkTrigger reads its state.
		AnimationPresets.attackFrames.updateTrack(false);
		checkTrigger();
	}

	private static void checkTrigger() {
		if (AnimationPresets.attackFrames.getTrackType() == 10 && AnimationPresets.attackFrames.getRoundedValue() >= 6) {
			if (MonsterSweep.triggerPending && !MonsterSweep.active) {
				// Converts the rounded value to an offsetTable index clamped to 5. For example, a
				// rounded value of 6 gives 5, so the monster starts from (240,100) shifted by that
				// table entry.
				int frame = AnimationPresets.attackFrames.getRoundedValue() - 1;
				if (frame > 5)
					frame = 5;
				if (frame >= 0)
					setOrigin(240 - NegativePowerMode.offsetTable[frame][0], 100 - NegativePowerMode.offsetTable[frame][1]);
				active = true;
				triggerPending = false;
			}
		}
		// Cycles the animation: a finished track of type 8 or 10 switches to type 0, and a
		// finished type 0 switches to type 8.
		if (AnimationPresets.attackFrames.isComplete() && (AnimationPresets.attackFrames.getTrackType() == 8
				|| AnimationPresets.attackFrames.getTrackType() == 10)) {
			AnimationPresets.attackFrames.switchTrack(0, 3, 240, 240);
			AnimationPresets.attackFrames.configureKeyframe(-1032254056, 1, 16, true, Board.random(3) + 2, 10, false, true);
		} else if (AnimationPresets.attackFrames.isComplete() && AnimationPresets.attackFrames.getTrackType() == 0) {
			AnimationPresets.attackFrames.switchTrack(8, 3, 240, 240);
			AnimationPresets.attackFrames.configureKeyframe(-1032254056, 1, 16, true, Board.random(3) + 2, 10, false, true);
		}
	}
}
