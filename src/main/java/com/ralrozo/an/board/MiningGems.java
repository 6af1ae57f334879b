/*
 * Runs a gem-mining board mode on the 9x9 grid held in Board.cells. Level parameters come from an
 * asset file and stored progress records, and gem layouts come from compact strings. Gems are
 * animated dropping into place, drawn each frame, and worn down by taps. The board is also
 * searched for remaining moves. The methods share static state: gemCount, animating and startTime
 * drive the drop animation, and floodSize, groupSize, looseCount and the cells' visited flags
 * carry the move search. init must run before startLevel, which resets that state and calls
 * setupLevel; countGems must be current before updateGems or updateState compare against gemCount.
 */
package com.ralrozo.an.board;

import android.content.Context;
import android.content.res.AssetManager;

import com.ralrozo.an.bonus.DifficultyManager;
import com.ralrozo.an.bonus.GateRenderer;
import com.ralrozo.an.bonus.GameScreen;
import com.ralrozo.an.bonus.MapPoint;
import com.ralrozo.an.effects.NegativePowerMode;
import com.ralrozo.an.effects.PowerManager2;
import com.ralrozo.an.effects.SpellPowers;
import com.ralrozo.an.effects.WaterEffects;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.GameFlow;
import com.ralrozo.tappedgeo.GameProgress;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.IGT_GameActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class MiningGems {

	private static boolean firstRun = true;
	private static boolean resetPending = true;
	/**
	 * Frame time at which the current drop animation began; 0 means not yet captured, and
	 * updateGems fills it on its first animating frame.
	 */
	private static long startTime = 0;
	private static long lastUpdate = 0;
	/**
	 * Number of filled cells as last computed by countGems; updateState treats 0 as a cleared
	 * board.
	 */
	public static int gemCount = 0;
	/**
	 * Gems placed by setupLevel; startLevel zeroes it first because the layout branch only
	 * increments it.
	 */
	public static int placedCount = 0;
	/**
	 * updateGems does nothing unless this is true, and clears it once every filled gem has landed.
	 */
	public static boolean animating = false;
	/**
	 * Holds 21 entries, filled in file order by loadLevelFile and read 1-based by levelToString.
	 */
	public static LevelInfo[] levels;
	/**
	 * Per-level gem tallies: index 0, 1 and 2 count gems of level 1, 2 and 3, rebuilt by the
	 * layout branch of setupLevel.
	 */
	public static final int[] totalCounts = new int[3];
	private static final int[] typeCounts = new int[3];
	/**
	 * looseCount and groupSize keep the result of the last flood run by hasMovesLeft, not the
	 * largest group found.
	 */
	public static int looseCount;
	public static int groupSize;
	/**
	 * Running total shared by the recursive flood counts; each caller must zero it before starting
	 * a flood.
	 */
	public static int floodSize;
	/**
	 * Gem layouts for setupLevel, where level n reads index n - 1.
	 */
	private static final ArrayList<String> levelStrings = new ArrayList<String>();
	private static final ScoreAdjuster levelLoader = new ScoreAdjuster();

	/**
	 * Scans all 81 cells, so each call costs the same whatever the gem count.
	 */
	public static void countGems() {
		gemCount = 0;
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				if (Board.cells[i][j].filled) {
					gemCount++;
				}
			}
		}
	}

	/**
	 * Per-frame drop animation. Rows are visited bottom-up, in the column order below. Each filled
	 * gem whose fallDelay has elapsed is drawn at fallY and accelerated toward gemY. count tallies
	 * gems already resting at gemY, and the animation ends only when that equals gemCount. Gems
	 * still waiting on their delay are not counted, so the animation keeps running until every gem
	 * has started and landed.
	 */
	public static void updateGems() {
		if (!animating)
			return;
		// Column order in which the gems start dropping
		int order1 = 5;
		int order2 = 1;
		int order3 = 4;
		int order4 = 7;
		int order5 = 6;
		int order6 = 2;
		int order7 = 0;
		int order8 = 3;
		int order9 = 8;
		int[] orderList = { order1, order2, order3, order4, order5, order6,
				order7, order8, order9 };
		// Delays are measured from this first frame; startLevel sets it back to 0 so the next
		// level captures its own start.
		if (startTime == 0) {
			startTime = GameRenderer.currentFrameTime;
		}
		int count = 0;
		for (int i = 8; i >= 0; i--) {
			for (int c = 0; c < orderList.length; c++) {
				int j = orderList[c];
				// Example: startTime 1000 and fallDelay 320 make the gem appear from frame time
				// 1320 onward.
				if ((Board.cells[i][j].filled)
						&& (GameRenderer.currentFrameTime >= 0
								+ Board.cells[i][j].fallDelay + startTime)) {
					if (Board.cells[i][j].filled) {
						if (Board.cells[i][j].gemLevel == 1) {
							SpriteRenderer2.drawSprite(782013884, new float[] { Board.cells[i][j].gemX,
									Board.cells[i][j].fallY, Board.cellWidth,
									Board.cellHeight, 0.5f, 0.0f, 0.75f, 1.0f, 0.5f, 0.5f });

						} else if (Board.cells[i][j].gemLevel == 2) {
							SpriteRenderer2.drawSprite(782013884, new float[] { Board.cells[i][j].gemX,
									Board.cells[i][j].fallY, Board.cellWidth,
									Board.cellHeight, 0.25f, 0.0f, 0.5f, 1.0f, 0.5f, 0.5f });

						} else if (Board.cells[i][j].gemLevel == 3) {

							SpriteRenderer2.drawSprite(782013884, new float[] { Board.cells[i][j].gemX,
									Board.cells[i][j].fallY, Board.cellWidth,
									Board.cellHeight, 0.0f, 0.0f, 0.25f, 1.0f, 0.5f, 0.5f });

						}
					}
					// A gem clamped onto gemY during this frame is counted on the next frame, when
					// this test succeeds.
					if (Board.cells[i][j].fallY >= Board.cells[i][j].gemY) {
						count++;
					} else {
						// Velocity grows with elapsed frame time and the step scales with both.
						// Example: delta 16 and velocity 1 give velocity 2.6 and step 16 × 2.6 ×
						// 0.05 = 2.08.
						float delta = (GameRenderer.currentFrameTime - GameRenderer.lastFrameTime);
						Board.cells[i][j].velocityY += 0.1f * delta;
						float step = (delta * Board.cells[i][j].velocityY * 0.05f);
						Board.cells[i][j].fallY += step;
						// Clamping keeps the gem from passing its resting row, and makes the
						// equality test above succeed next frame.
						if (Board.cells[i][j].fallY >= Board.cells[i][j].gemY) {
							Board.cells[i][j].fallY = Board.cells[i][j].gemY;
						}
					}
				}
			}
		}
		// Equality is needed, so gemCount must match the gems that are actually filled.
		if (count == gemCount) {
			animating = false;
		}
	}

	/**
	 * Draws a filled gem at its resting position gemY, using the same per-level sprite parameters
	 * as the falling draw in updateGems. A gemLevel outside 1 to 3 draws nothing.
	 */
	public static void drawGem(int i, int j) {
		if (Board.cells[i][j].filled) {
			if (Board.cells[i][j].gemLevel == 1) {
				SpriteRenderer2.drawSprite(782013884, new float[] { Board.cells[i][j].gemX,
						Board.cells[i][j].gemY, Board.cellWidth,
						Board.cellHeight, 0.5f, 0.0f, 0.75f, 1.0f, 0.5f, 0.5f });

			} else if (Board.cells[i][j].gemLevel == 2) {
				SpriteRenderer2.drawSprite(782013884, new float[] { Board.cells[i][j].gemX,
						Board.cells[i][j].gemY, Board.cellWidth,
						Board.cellHeight, 0.25f, 0.0f, 0.5f, 1.0f, 0.5f, 0.5f });

			} else if (Board.cells[i][j].gemLevel == 3) {
				SpriteRenderer2.drawSprite(782013884, new float[] { Board.cells[i][j].gemX,
						Board.cells[i][j].gemY, Board.cellWidth,
						Board.cellHeight, 0.0f, 0.0f, 0.25f, 1.0f, 0.5f, 0.5f });

			}
		}
	}

	/**
	 * Gems are drawn only in level type 5 and while WaterEffects is not running. The cell must be
	 * occupied, have tileType 0 to 7, and be neither blocked nor hidden. drawGem then also
	 * requires it to be filled.
	 */
	public static void drawAllGems() {
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				if (Board.cells[i][j].occupied
						&& Board.cells[i][j].tileType >= 0
						&& Board.cells[i][j].tileType <= 7
						&& !Board.cells[i][j].isBlocked
						&& Board.cells[i][j].tileType != 13
						&& !Board.cells[i][j].isHidden
						&& Board.levelType == 5
						&& !WaterEffects.running) {
					drawGem(i, j);
				}
			}
		}
	}

	/**
	 * Clears the dirty flag on matching cells in both Board.cells and Board.liveCells.
	 */
	public static void clearRedraw() {
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				Board.cells[i][j].dirty = false;
				Board.liveCells[i][j].dirty = false;
			}
		}
	}

	/**
	 * Only filled cells react. A normal tap removes one level, empties the cell at 0, then wears
	 * down strong neighbours through chainNeighbors. While a spell is cast or powers are dirty,
	 * the gem is removed outright with no chaining. Example: a level 2 gem tapped normally becomes
	 * level 1 and stays filled; a second tap empties it.
	 */
	public static void tapGem(int row, int col) {
		if (Board.cells[row][col].filled) {
			if (SpellPowers.spellCast == false
					&& PowerManager2.powersDirty == false) {
				// Board.onCellCleared is told before the level changes, in both branches.
				Board.onCellCleared(row, col);
				Board.cells[row][col].gemLevel -= 1;
				if (Board.cells[row][col].gemLevel <= 0)
					Board.cells[row][col].filled = false;
				MiningGems.chainNeighbors(row, col);
			} else {
				Board.onCellCleared(row, col);
				Board.cells[row][col].gemLevel = 0;
				Board.cells[row][col].filled = false;
			}
			// Marks the cell for redraw whichever branch ran.
			Board.cells[row][col].dirty = true;
		}
	}

	/**
	 * Checks the four orthogonal neighbours that lie inside the grid. Any occupied neighbour with
	 * gemLevel 3 or more loses one level and is marked dirty; lower-level neighbours are left
	 * alone. The call does not recurse, and the level it leaves is still at least 2, so filled is
	 * never cleared here. Example: tapping (4,4) with (5,4) at level 3 leaves (5,4) at level 2,
	 * while a level 2 gem at (3,4) is unchanged.
	 */
	public static void chainNeighbors(int row, int col) {

		if (row + 1 < 9 && Board.cells[row + 1][col].occupied) {
			if (Board.cells[row + 1][col].gemLevel >= 3) {
				Board.onCellCleared(row + 1, col);
				Board.cells[row + 1][col].gemLevel -= 1;
				Board.cells[row + 1][col].dirty = true;
			}
		}
		if (row - 1 >= 0 && Board.cells[row - 1][col].occupied) {
			if (Board.cells[row - 1][col].gemLevel >= 3) {
				Board.onCellCleared(row - 1, col);
				Board.cells[row - 1][col].gemLevel -= 1;
				Board.cells[row - 1][col].dirty = true;
			}
		}
		if (col + 1 < 9 && Board.cells[row][col + 1].occupied) {
			if (Board.cells[row][col + 1].gemLevel >= 3) {
				Board.onCellCleared(row, col + 1);
				Board.cells[row][col + 1].gemLevel -= 1;
				Board.cells[row][col + 1].dirty = true;
			}
		}
		if (col - 1 >= 0 && Board.cells[row][col - 1].occupied) {
			if (Board.cells[row][col - 1].gemLevel >= 3) {
				Board.onCellCleared(row, col - 1);
				Board.cells[row][col - 1].gemLevel -= 1;
				Board.cells[row][col - 1].dirty = true;
			}
		}
	}

	/**
	 * Animates up to one piece per used slot in each occupied cell. Slot i eases x with
	 * tweenGrid[i][0] using animBase and animBase + 50, and eases y with tweenGrid[i][1] using the
	 * row value from Board.rowY and 480, both timed by slotTimes[i]. Slots 0, 1 and 2 reuse the
	 * sprite parameters of gem levels 1, 2 and 3. Once both tweens report done, they are reset and
	 * the slot is freed for reuse.
	 */
	public static void drawFalling() {
		for (int br = 0; br < 9; br++) {
			for (int bc = 0; bc < 9; bc++) {
				if (Board.cells[br][bc].occupied) {
					for (int i = 0; i < Board.cells[br][bc].slotUsed.length; i++) {
						if (Board.cells[br][bc].slotUsed[i]) {
							float destX = Board.rowY(br);
							float x = Board.cells[br][bc].tweenGrid[i][0]
									.easeFixed(Board.cells[br][bc].slotTimes[i],
											Board.cells[br][bc].animBase,
											Board.cells[br][bc].animBase + 50.0f,
											2.0F, 11);
							float y = Board.cells[br][bc].tweenGrid[i][1]
									.easeFixed(Board.cells[br][bc].slotTimes[i],
											destX, 480.0f, 2.0f,
											30);
							int tex = 782013884;
							if (i == 2) {
								SpriteRenderer2.drawSprite(tex, new float[] { x, y,
										Board.cellWidth, Board.cellHeight,
										0.0f, 0.0f, 0.25f, 1.0f, 0.5f, 0.5f });
							} else if (i == 1) {
								SpriteRenderer2.drawSprite(tex, new float[] { x, y,
										Board.cellWidth, Board.cellHeight,
										0.25f, 0.0f, 0.5f, 1.0f, 0.5f, 0.5f });
							}
							if (i == 0) {
								SpriteRenderer2.drawSprite(tex, new float[] { x, y,
										Board.cellWidth, Board.cellHeight,
										0.5f, 0.0f, 0.75f, 1.0f, 0.5f, 0.5f });
							}
							// The slot is freed only when both axes have finished, so the piece
							// stays visible until the slower tween completes.
							if (Board.cells[br][bc].tweenGrid[i][0].isDone()
									&& Board.cells[br][bc].tweenGrid[i][1]
											.isDone()) {
								Board.cells[br][bc].tweenGrid[i][0].reset();
								Board.cells[br][bc].tweenGrid[i][1].reset();
								Board.cells[br][bc].slotUsed[i] = false;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * The 21 LevelInfo objects must exist before loadLevelFile writes their fields by index. The
	 * layout strings are loaded afterwards.
	 */
	public void init(Context context) {
		levels = new LevelInfo[21];
		for (int i = 0; i < levels.length; i++) {
			levels[i] = new LevelInfo();
		}
		loadLevelFile(context);
		loadLevelStrings();
	}

	/**
	 * Lines starting with // and blank lines are skipped. Each other line is split on '~' and
	 * fills the next levels entry: fields 0 to 11 always, and field 12 only when rewardId is 1. An
	 * unparsable field, or a 22nd data line that indexes past the array, throws into the catch
	 * below. Reading stops there, and the entries already filled are kept.
	 */
	public void loadLevelFile(Context context) {
		AssetManager am = context.getAssets();
		InputStream is = null;
		InputStreamReader inr = null;
		try {
			is = am.open("Game/Mode_LevelFiles/MiningGems.txt");
			inr = new InputStreamReader(is);
			BufferedReader reader = new BufferedReader(inr);
			String sline = null;
			int index = 0;
			do {
				sline = reader.readLine();
				if (sline != null) {
					if (!sline.startsWith("//")
							&& sline.trim().length() != 0) {
						String[] parts = sline.split("~");
						levels[index].levelId = Integer.parseInt(parts[0]);
						levels[index].colorCount = Integer.parseInt(parts[1]);
						levels[index].typeCount = Integer.parseInt(parts[2]);
						levels[index].slotValues[0] = Integer.parseInt(parts[3]);
						levels[index].slotValues[1] = Integer.parseInt(parts[4]);
						levels[index].slotValues[2] = Integer.parseInt(parts[5]);
						levels[index].slotValues[3] = Integer.parseInt(parts[6]);
						levels[index].slotValues[4] = Integer.parseInt(parts[7]);
						levels[index].slotValues[5] = Integer.parseInt(parts[8]);
						levels[index].targetCount = Integer.parseInt(parts[9]);
						levels[index].extraCount = Integer.parseInt(parts[10]);
						levels[index].rewardId = Integer.parseInt(parts[11]);
						if (levels[index].rewardId == 1) {
							levels[index].rewardAmount = Integer
									.parseInt(parts[12]);
						}
						// baseLevelId starts as a copy of levelId, and levelToString writes it out
						// as a separate field.
						levels[index].baseLevelId = levels[index].levelId;
						index++;
					}
				}
			} while (sline != null);
			// The finally block closes the streams again so the exception path is covered too;
			// closing an already closed stream has no effect under the Closeable contract.
			is.close();
			inr.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println(e.toString());
		} finally {
			try {
				if (inr != null) inr.close();
				if (is != null) is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Runs only until the DefModes5 flag is stored. It writes 21 default records, each a
		// 14-field prefix followed by the 15 fields from levelToString. In that layout, index 4
		// holds the sublevel number, 14 rewardId, 15 rewardAmount, 16 colorCount, 17 typeCount, 23
		// the last slot value, 24 targetCount and 25 extraCount. startLevel and buildLevelString
		// read these indices.
		if (!IGT_GameActivity.preferences.getBoolean("DefModes" + 5, false, false)) {

			// Generate default levels
			for (int i = 0; i < 21; i++) {
				String defString = "" + 0 + "~" + 0 + "~" + 0 + "~" + 5 + "~"
						+ (i + 1) + "~" + false + "~" + false + "~" + false + "~" + 0 + "~"
						+ 0 + "~" + false + "~" + (-1) + "~" + (-1) + "~" + 0 + "~";
				String tempString = defString
						+ levelToString(0, i + 1);
				GameProgress.putPreGen(5, i + 1, tempString,
						false);
				GameProgress.putDefLevel(5, i + 1, tempString,
						false);
			}

			IGT_GameActivity.preferences.setBoolean(
					"DefModes" + 5, true, true);

			// Commits after the flag is set, so both the records and the flag are saved together.
			GameProgress.commitLevels();
		}
	}

	/**
	 * Loads the selected level's stored record and hands it to levelLoader. It then resets the
	 * animation state and GameFlow, showing step 0 in tutorial mode. Gems are placed from field 4.
	 * Moves come from field 24, and afterwards Board.totalMoves holds field 16 while movesLeft
	 * keeps field 24. The power type comes from field 17, and negative power mode starts only when
	 * field 14 equals 1, using field 15.
	 */
	public void startLevel(){
		int levelIndex = GateRenderer.getSelectedLevelId();

		String[] levelInfo = GameProgress.getPointsParts(levelIndex);

		levelLoader.applyLevel(levelIndex, levelInfo);

		// This must precede setupLevel, which adds to placedCount in its layout branch.
		placedCount = 0;
		startTime = 0;
		firstRun = true;
		resetPending = true;
		animating = false;
		lastUpdate = 0;

		GameFlow.modeIndex = -1;
		GameFlow.refresh();
		if (GameFlow.tutorialMode) {
			GameFlow.modeIndex = 0;
			GameFlow.showStep(0);
		}

		// setupLevel only writes the cells named in the layout, and does not recompute gemCount.
		MiningGems.setupLevel(Integer.parseInt(levelInfo[4]));
		Board.totalMoves = Integer.parseInt(levelInfo[24]);
		Board.movesLeft = Board.totalMoves;
		Board.totalMoves = Integer.parseInt(levelInfo[16]);
		Board.levelTotal = LevelTable.getTotal(Board.currentIndex);
		PowerManager2.powerType = Integer.parseInt(levelInfo[17]);

		NegativePowerMode.mode = -1;
		NegativePowerMode.modeActive = false;

		if (Integer.parseInt(levelInfo[14]) == 1 ) {
			NegativePowerMode.modeActive = true;
			NegativePowerMode.mode= Integer.parseInt(levelInfo[15]);
			NegativePowerMode.start(Integer.parseInt(levelInfo[14]), Integer.parseInt(levelInfo[15]));
		}

		// Copies the first 8 entries of colour set 0 into the active colours, so both arrays need
		// at least 8 entries.
		System.arraycopy(Board.colorSets[0], 0, Board.activeColors, 0, 8);
	}

	/**
	 * While playState is positive, levelResult becomes 1 only with preference 99 above 0, no gems,
	 * movesLeft at least 0 and an idle board; otherwise it becomes 0. An idle, unpaused board with
	 * no moves left is refreshed. The loss check runs last, so running out of moves with gems
	 * remaining overrides the earlier result with 2 and sets playState to 0. gemCount must be
	 * recounted beforehand for these tests to hold.
	 */
	public void updateState() {
		if (Board.playState > 0) {
			if (IGT_GameActivity.preferences.getInt(99, 0, false) > 0
					&& gemCount == 0 && Board.movesLeft >= 0
					&& Board.isIdle()) {
				Board.levelResult = 1;
			} else {
				Board.levelResult = 0;
			}
		}
		if (!hasMovesLeft() && Board.isIdle() && !Board.paused) {
			Board.refreshBoard();
		}
		if (Board.movesLeft <= 0 && gemCount > 0 && Board.isIdle()) {
			Board.playState = 0;
			Board.levelResult = 2;
		}
	}

	/**
	 * Serialises levels[sublevel - 1] as 15 '~'-separated fields, so sublevel is 1-based, from 1
	 * to 21. Example: sublevel 3 reads levels[2]. A nonzero type also resets that type's map
	 * point, setting its mapIndex to targetCount and the other counters to 0.
	 */
	public String levelToString(int type, int sublevel) {
		String levelInfo = levels[sublevel-1].rewardId + "~"
				+ levels[sublevel-1].rewardAmount + "~"
				+ levels[sublevel-1].colorCount + "~"
				+ levels[sublevel-1].typeCount + "~"
				+ levels[sublevel-1].slotValues[0] + "~"
				+ levels[sublevel-1].slotValues[1] + "~"
				+ levels[sublevel-1].slotValues[2] + "~"
				+ levels[sublevel-1].slotValues[3] + "~"
				+ levels[sublevel-1].slotValues[4] + "~"
				+ levels[sublevel-1].slotValues[5] + "~"
				+ levels[sublevel-1].targetCount + "~"
				+ levels[sublevel-1].extraCount + "~"
				+ levels[sublevel-1].baseLevelId + "~"
				+ levels[sublevel-1].bonusA + "~"
				+ levels[sublevel-1].bonusB;

		if (type != 0) {
			MapPoint point = GameProgress.getLevel(type);
			point.mapIndex = levels[sublevel-1].targetCount;
			point.sortKey = 0;
			point.colorIndex = 0;
			point.moveCount = 0;
			point.lastScore = 0;
			GameProgress.putLevel(type, point);
		}

		return levelInfo;
	}

	/**
	 * Builds a record from stored default fields 14 onward, with field 24 replaced by the lives
	 * value and no trailing '~'. Lives is the larger of extraCount and targetCount minus (page +
	 * 1). Example: targetCount 20 on page 2 gives 17; with extraCount 15 lives is 17, and with
	 * extraCount 18 it stays 18. The point also takes its reward flag from field 14 and its reward
	 * value from field 15.
	 */
	public String buildLevelString(int sublevel, MapPoint point) {
		String[] parts = GameProgress.getDefLevel(5, sublevel);

		boolean hasReward = (Integer.parseInt(parts[14]) >= 1);
		int powerType = Integer.parseInt(parts[15]);
		point.hasReward = hasReward;
		point.rewardValue = powerType;

		int maxLives = Integer.parseInt(parts[24]);
		int lives = Integer.parseInt(parts[25]);
		Integer.parseInt(parts[23]);

		int nextLives = maxLives - ((DifficultyManager.currentPage + 1) * 1);
		if (nextLives >= lives) {
			lives = nextLives;
		}

		point.mapIndex = lives;
		point.sortKey = 0;
		point.colorIndex = 0;
		point.moveCount = 0;
		point.lastScore = 0;

		StringBuilder builder = new StringBuilder();
		for (int i = 14; i < parts.length; i++) {
			if (i < parts.length - 1) {
				if (i == 24) {
					builder.append("").append(lives).append("~");
				} else {
					builder.append("").append(parts[i]).append("~");
				}
			} else {
				builder.append("").append(parts[i]);
			}
		}

		return builder.toString();
	}

	/**
	 * Registers two asset textures under integer ids; the second id is the one every gem draw in
	 * this class uses.
	 */
	public void loadTextures() {
		SpriteRenderer2.loadAssetTexture(-75551284, "Game/GameTextures/tilebreak.png", false);
		SpriteRenderer2.loadAssetTexture(782013884, "Game/GameTextures/tile_mining.png", false);
	}

	/**
	 * Passes fields 24, 17, 14 and 15 of the level record to the alert banner, the same fields
	 * startLevel reads for moves, power type and negative mode.
	 */
	public static void startModeLevel(MapPoint point, String[] levelInfo) {
		GameScreen.drawAlertBanner(5, 0, Integer.parseInt(levelInfo[24]), Integer.parseInt(levelInfo[17]),
				Integer.parseInt(levelInfo[14]), Integer.parseInt(levelInfo[15]), null);
	}

	/**
	 * Two passes over the board, each starting from freshly cleared visited flags. First, it looks
	 * for a group of gems at level 0 with the same tileType; a group of at least 2 means moves
	 * remain. Otherwise, it looks for a group of gems below level 3; at least 3 is needed there.
	 * Each pass stops at the first group that meets its threshold. Example: two touching level-0
	 * cells of one type make the first flood return 2, so this returns true.
	 */
	public static boolean hasMovesLeft() {
		MiningGems.looseCount = 0;
		MiningGems.groupSize = 0;
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				Board.cells[i][j].visited=false;
			}
		}
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				if (Board.cells[i][j].tileType >= 0
						&& Board.cells[i][j].occupied
						&& !Board.cells[i][j].visited
						&& Board.cells[i][j].gemLevel == 0) {
					// floodSize is zeroed before each flood because the recursive counters only
					// add to it.
					MiningGems.floodSize = 0;
					MiningGems.groupSize = floodCountStrong(i, j);
				}
				// This is tested after every cell, but groupSize changes only when a flood
				// actually runs there.
				if (MiningGems.groupSize >= 2) {
					break;
				}
			}
			if (MiningGems.groupSize >= 2) {
				break;
			}
		}
		if (MiningGems.groupSize >= 2) {
			return true;
		} else {
			// The visited flags set by the first pass would otherwise block the second pass from
			// re-entering those cells.
			for (int i = 0; i < 9; i++) {
				for (int j = 0; j < 9; j++) {
					Board.cells[i][j].visited=false;
				}
			}
			for (int i = 0; i < 9; i++) {
				for (int j = 0; j < 9; j++) {
					if (Board.cells[i][j].tileType >= 0
							&& Board.cells[i][j].occupied
							&& !Board.cells[i][j].visited
							&& Board.cells[i][j].gemLevel < 3) {
						MiningGems.floodSize = 0;
						MiningGems.looseCount = floodCountWeak(i, j);
					}
					if (MiningGems.looseCount >= 3) {
						break;
					}
				}
				if (MiningGems.looseCount >= 3) {
					break;
				}
			}
			if (MiningGems.looseCount >= 3) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Recursive flood over the 3x3 block around (row, col), which includes the cell itself. A cell
	 * joins when it has the same tileType, is occupied, is unvisited and has gemLevel 0. The start
	 * cell is counted when the middle-row loop reaches it. Each joining cell is marked visited
	 * before recursing, so no cell is counted twice. Diagonal contact counts as connection, and
	 * recursion can go as deep as the group size, at most 81.
	 */
	public static int floodCountStrong(int row, int col) {
		if (row - 1 >= 0 && row - 1 < 9) {
			for (int c = col - 1; c <= col + 1; c++) {
				if (c >= 0 && c < 9 && Board.cells[row - 1][c].tileType == Board.cells[row][col].tileType
						&& Board.cells[row - 1][c].occupied
						&& !Board.cells[row - 1][c].visited
						&& Board.cells[row - 1][c].gemLevel == 0) {
					Board.cells[row - 1][c].visited=true;
					floodSize++;
					floodCountStrong(row - 1, c);
				}
			}
		}
		// For a row already inside the grid, this bound check is always met.
		if (row >= 0 && row < 9) {
			for (int c = col - 1; c <= col + 1; c++) {
				if (c >= 0 && c < 9 && Board.cells[row][c].tileType == Board.cells[row][col].tileType
						&& Board.cells[row][c].occupied
						&& !Board.cells[row][c].visited
						&& Board.cells[row][c].gemLevel == 0) {
					Board.cells[row][c].visited=true;
					floodSize++;
					floodCountStrong(row, c);
				}
			}
		}
		if (row + 1 >= 0 && row + 1 < 9) {
			for (int c = col - 1; c <= col + 1; c++) {
				if (c >= 0 && c < 9 && Board.cells[row + 1][c].tileType == Board.cells[row][col].tileType
						&& Board.cells[row + 1][c].occupied
						&& !Board.cells[row + 1][c].visited
						&& Board.cells[row + 1][c].gemLevel == 0) {
					Board.cells[row + 1][c].visited=true;
					floodSize++;
					floodCountStrong(row + 1, c);
				}
			}
		}
		return floodSize;
	}

	/**
	 * Same 3x3 recursive flood as floodCountStrong, except that cells with gemLevel 0, 1 or 2
	 * join. Groups found here are therefore at least as large as the level-0 groups.
	 */
	public static int floodCountWeak(int row, int col) {
		if (row - 1 >= 0 && row - 1 < 9) {
			for (int c = col - 1; c <= col + 1; c++) {
				if (c >= 0 && c < 9 && Board.cells[row - 1][c].tileType == Board.cells[row][col].tileType
						&& Board.cells[row - 1][c].occupied
						&& !Board.cells[row - 1][c].visited
						&& Board.cells[row - 1][c].gemLevel < 3) {
					Board.cells[row - 1][c].visited=true;
					floodSize++;
					floodCountWeak(row - 1, c);
				}
			}
		}
		if (row >= 0 && row < 9) {
			for (int c = col - 1; c <= col + 1; c++) {
				if (c >= 0 && c < 9 && Board.cells[row][c].tileType == Board.cells[row][col].tileType
						&& Board.cells[row][c].occupied
						&& !Board.cells[row][c].visited
						&& Board.cells[row][c].gemLevel < 3) {
					Board.cells[row][c].visited=true;
					floodSize++;
					floodCountWeak(row, c);
				}
			}
		}
		if (row + 1 >= 0 && row + 1 < 9) {
			for (int c = col - 1; c <= col + 1; c++) {
				if (c >= 0 && c < 9 && Board.cells[row + 1][c].tileType == Board.cells[row][col].tileType
						&& Board.cells[row + 1][c].occupied
						&& !Board.cells[row + 1][c].visited
						&& Board.cells[row + 1][c].gemLevel < 3) {
					Board.cells[row + 1][c].visited=true;
					floodSize++;
					floodCountWeak(row + 1, c);
				}

			}
		}
		return floodSize;
	}

	// Each level string is a list of row-col-gemLevel triples
	private static void loadLevelStrings() {

		// Example: string0 begins 3-3-1, a level 1 gem at row 3, column 3.
		String string0 = "3-3-1-3-4-1-3-5-1-4-3-1-4-4-1-4-5-1-5-3-1-5-4-1-5-5-1";

		String string1 = "3-2-1-3-3-1-3-4-1-3-5-1-3-6-1-4-3-1-4-4-1-4-5-1-5-2-1-5-3-1-5-4-1-5-5-1-5-6-1";

		String string2 = "2-4-1-2-5-1-2-6-1-3-6-1-4-2-1-4-6-1-5-2-1-6-2-1-6-3-1-6-4-1";

		String string3 = "4-1-1-4-7-1-5-1-1-5-2-1-5-3-1-5-4-1-5-5-1-5-6-1-5-7-1-6-3-1-6-4-1-6-5-1-7-3-1-7-4-1-7-5-1";

		String string4 = "1-1-2-1-7-2-2-2-2-2-6-2-3-3-2-3-4-2-3-5-2-4-3-2-4-4-2-4-5-2-5-3-2-5-4-2-5-5-2-6-2-2-6-6-2-7-1-2-7-7-2";

		String string5 = "2-3-2-2-4-2-2-5-2-3-3-2-3-5-2-4-3-2-4-4-2-4-5-2-8-0-1-8-1-1-8-2-1-8-3-1-8-5-1-8-6-1-8-7-1-8-8-1";

		String string6 = "2-2-2-2-3-2-2-4-2-2-5-2-2-6-2-4-3-2-4-4-2-4-5-2-6-2-2-6-3-2-6-4-2-6-5-2-6-6-2";

		String string7 = "1-1-2-1-2-2-1-6-2-1-7-2-2-1-2-2-3-2-2-5-2-2-7-2-3-2-2-3-3-2-3-5-2-3-6-2-5-2-2-5-3-2-5-5-2-5-6-2-6-1-2-6-3-2-6-5-2-6-7-2-7-1-2-7-2-2-7-6-2-7-7-2";

		String string8 = "3-0-2-3-8-2-4-0-2-4-2-2-4-6-2-4-8-2-5-0-2-5-2-2-5-4-2-5-6-2-5-8-2-6-0-2-6-2-2-6-4-2-6-6-2-6-8-2-7-2-2-7-4-2-7-6-2-8-2-2-8-4-2-8-6-2";

		String string9 = "3-3-3-3-5-3-4-3-3-4-4-3-4-5-3-6-0-3-6-1-3-6-2-3-6-6-3-6-7-3-6-8-3-7-2-3-7-6-3-8-2-3-8-6-3";

		String string10 = "2-1-3-2-2-3-2-3-3-2-4-3-2-5-3-2-6-3-2-7-3-3-1-3-3-7-3-5-1-3-5-7-3-6-1-3-6-2-3-6-3-3-6-4-3-6-5-3-6-6-3-6-7-3";

		String string11 = "3-0-3-3-1-3-3-2-3-3-3-3-3-4-3-3-5-3-3-6-3-3-7-3-3-8-3-4-0-3-4-8-3-5-1-3-5-7-3-6-2-3-6-6-3-7-3-3-7-5-3-8-3-3-8-4-3-8-5-3";

		String string12 = "0-2-3-0-6-3-1-2-3-1-6-3-2-0-3-2-1-3-2-2-3-2-3-3-2-4-3-2-5-3-2-6-3-2-7-3-2-8-3-3-2-3-3-6-3-4-2-3-4-6-3-5-2-3-5-6-3-6-0-3-6-1-3-6-2-3-6-3-3-6-4-3-6-5-3-6-6-3-6-7-3-6-8-3-7-2-3-7-6-3-8-2-3-8-6-3";

		String string13 = "1-2-3-1-3-3-1-4-3-1-5-3-1-6-3-2-2-3-2-6-3-3-2-3-3-6-3-4-2-3-4-3-3-4-4-3-4-5-3-4-6-3-5-3-3-5-4-3-5-5-3-6-3-3-6-4-3-6-5-3-7-1-3-7-2-3-7-3-3-7-4-3-7-5-3-7-6-3-7-7-3";

		String string14 = "0-4-3-1-4-3-2-3-3-2-4-3-2-5-3-3-2-3-3-3-1-3-4-1-3-5-1-3-6-3-4-0-3-4-1-3-4-2-3-4-3-1-4-4-1-4-5-1-4-6-3-4-7-3-4-8-3-5-2-3-5-3-1-5-4-1-5-5-1-5-6-3-6-3-3-6-4-3-6-5-3-7-4-3-8-4-3";

		String string15 = "0-4-3-0-5-3-0-6-3-0-7-3-0-8-3-1-3-3-2-2-3-3-1-3-4-0-3-4-8-3-5-7-3-6-6-3-7-5-3-8-4-3-8-3-3-8-2-3-8-1-3-8-0-3";

		String string16 = "3-4-3-4-3-3-4-4-3-4-5-3-5-2-3-5-3-3-5-4-3-5-5-3-5-6-3-6-1-3-6-2-3-6-3-3-6-4-3-6-5-3-6-6-3-6-7-3-7-0-3-7-1-3-7-2-3-7-3-3-7-4-3-7-5-3-7-6-3-7-7-3-7-8-3";

		String string17 = "0-0-3-0-1-3-0-2-3-0-3-3-0-4-3-0-5-3-0-6-3-0-7-3-0-8-3-1-0-3-1-8-3-2-0-3-2-8-3-3-0-3-3-8-3-4-0-3-4-8-3-5-0-3-5-8-3-6-0-3-6-8-3-7-0-3-7-8-3-8-0-3-8-1-3-8-2-3-8-3-3-8-4-3-8-5-3-8-6-3-8-7-3-8-8-3";

		String string18 = "1-2-3-1-3-3-1-4-3-1-5-3-1-6-3-3-2-3-3-3-3-3-4-3-3-5-3-3-6-3-5-2-3-5-3-3-5-4-3-5-5-3-5-6-3-7-2-3-7-3-3-7-4-3-7-5-3-7-6-3";

		String string19 = "1-3-3-1-4-3-1-5-3-2-2-3-2-3-3-2-4-3-2-5-3-2-6-3-3-1-3-3-2-3-3-6-3-3-7-3-4-1-3-4-2-3-4-6-3-4-7-3-5-1-3-5-2-3-5-6-3-5-7-3-6-2-3-6-3-3-6-4-3-6-5-3-6-6-3-7-3-3-7-4-3-7-5-3";

		String string20 = "3-3-1-3-4-1-3-5-1-4-3-1-4-4-1-4-5-1-5-3-1-5-4-1-5-5-1";

		String string21 = "1-4-3-1-5-3-3-2-2-3-7-2-4-0-3-4-2-2-4-3-2-4-6-2-4-7-2-5-2-2-5-3-2-5-6-2-5-7-2-7-4-2-7-5-3";

		// Entries 22 to 29 share string21's layout.
		String string22 = string21;
		String string23 = string21;
		String string24 = string21;
		String string25 = string21;
		String string26 = string21;
		String string27 = string21;
		String string28 = string21;
		String string29 = string21;

		// Inserting at ascending indices places each string at its own index only when the list
		// starts empty.
		levelStrings.add(0, string0);
		levelStrings.add(1, string1);
		levelStrings.add(2, string2);
		levelStrings.add(3, string3);
		levelStrings.add(4, string4);
		levelStrings.add(5, string5);
		levelStrings.add(6, string6);
		levelStrings.add(7, string7);
		levelStrings.add(8, string8);
		levelStrings.add(9, string9);
		levelStrings.add(10, string10);
		levelStrings.add(11, string11);
		levelStrings.add(12, string12);
		levelStrings.add(13, string13);
		levelStrings.add(14, string14);
		levelStrings.add(15, string15);
		levelStrings.add(16, string16);
		levelStrings.add(17, string17);
		levelStrings.add(18, string18);
		levelStrings.add(19, string19);
		levelStrings.add(20, string20);
		levelStrings.add(21, string21);
		levelStrings.add(22, string22);
		levelStrings.add(23, string23);
		levelStrings.add(24, string24);
		levelStrings.add(25, string25);
		levelStrings.add(26, string26);
		levelStrings.add(27, string27);
		levelStrings.add(28, string28);
		levelStrings.add(29, string29);

	}

	/**
	 * level must be from 1 to 30. Level 21 places three gems by hand on row 8, at columns 3, 4 and
	 * 5 with levels 3, 2 and 1, and sets placedCount to 3 without resetting totalCounts. Any other
	 * level parses its layout string in triples. The listed cells get a centred target position, a
	 * start at fallY -50, velocity 1 and a random delay. Cells not listed keep their previous
	 * state.
	 */
	private static void setupLevel(int level) {
		if (level == 21) {

			// Level 21: three gems on the bottom row
			Board.cells[8][3].filled = true;
			Board.cells[8][3].gemLevel = 3;
			// Centres the gem in its column. Example: boardLeft 20 and cellWidth 60 at column 3
			// give 20 + 180 + 30 = 230.
			Board.cells[8][3].gemX = Board.boardLeft + 3 * Board.cellWidth
					+ (Board.cellWidth / 2);
			Board.cells[8][3].gemY = 8 * Board.cellHeight + 124
					+ (Board.cellHeight / 2);
			Board.cells[8][3].fallY = -50.0f;
			Board.cells[8][3].velocityY = 1.0f;
			// Math.random() × 10000 lies in [0, 10000), so taking it modulo 500 and casting yields
			// a delay from 0 to 499.
			Board.cells[8][3].fallDelay = (int) (Math.random() * 10000 % 500) + 0;

			Board.cells[8][4].filled = true;
			Board.cells[8][4].gemLevel = 2;
			Board.cells[8][4].gemX = Board.boardLeft + 4 * Board.cellWidth
					+ (Board.cellWidth / 2);
			Board.cells[8][4].gemY = 8 * Board.cellHeight + 124
					+ (Board.cellHeight / 2);
			Board.cells[8][4].fallY = -50.0f;
			Board.cells[8][4].velocityY = 1.0f;
			Board.cells[8][4].fallDelay = (int) (Math.random() * 10000 % 500) + 0;

			Board.cells[8][5].filled = true;
			Board.cells[8][5].gemLevel = 1;
			Board.cells[8][5].gemX = Board.boardLeft + 5 * Board.cellWidth
					+ (Board.cellWidth / 2);
			Board.cells[8][5].gemY = 8 * Board.cellHeight + 124
					+ (Board.cellHeight / 2);
			Board.cells[8][5].fallY = -50.0f;
			Board.cells[8][5].velocityY = 1.0f;
			Board.cells[8][5].fallDelay = (int) (Math.random() * 10000 % 500) + 0;

			placedCount = 3;
		} else {
			// Tallies are reset per call so they reflect only this layout.
			for (int i = 0; i < 3; i++) {
				totalCounts[i] = 0;
				typeCounts[i] = 0;
			}

			String gemString = levelStrings.get(level - 1);
			String[] parts = gemString.split("-");
			for (int i = 0; i < parts.length; i += 3) {
				int row = Integer.parseInt(parts[i]);
				int col = Integer.parseInt(parts[i + 1]);
				int gemLevel = Integer.parseInt(parts[i + 2]);
				// Levels above 3 are still placed below but are left out of the tallies.
				if (gemLevel == 1) {
					totalCounts[0]++;
					typeCounts[0]++;
				} else if (gemLevel == 2) {
					totalCounts[1]++;
					typeCounts[1]++;
				} else if (gemLevel == 3) {
					totalCounts[2]++;
					typeCounts[2]++;
				}
				// A triple with level 0 or less empties its cell instead, and it is not counted in
				// placedCount.
				if (gemLevel > 0) {
					placedCount++;
					Board.cells[row][col].filled = true;
					Board.cells[row][col].gemLevel = gemLevel;
					Board.cells[row][col].gemX = Board.boardLeft + col
							* Board.cellWidth + (Board.cellWidth / 2);
					Board.cells[row][col].gemY = row * Board.cellHeight + 124
							+ (Board.cellHeight / 2);
					Board.cells[row][col].fallY = -50.0f;
					Board.cells[row][col].velocityY = 1.0f;
					Board.cells[row][col].fallDelay = (int) (Math.random() * 10000 % 500) + 0;
				} else {
					Board.cells[row][col].filled = false;
					Board.cells[row][col].gemLevel = 0;
				}
			}
		}
	}

}
