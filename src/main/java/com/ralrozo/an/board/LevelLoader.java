/*
 * Loads the classic-mode level table from a ~-separated asset file into a shared static array and
 * turns each entry into a stored level string. It also moves level data between those strings,
 * saved progress and the static Board state. initialize must run first: it allocates the 21
 * entries that loadLevelsFromAssets fills and serializeLevel reads. On first run the generated
 * strings are saved as both pre-generated and default levels for mode 1, and buildLevelString and
 * loadCurrentLevel later read fields back by fixed index. updateUnlockState decides win or loss
 * from Board and preference values.
 */
package com.ralrozo.an.board;

import android.content.Context;
import android.content.res.AssetManager;

import com.ralrozo.an.bonus.DifficultyManager;
import com.ralrozo.an.bonus.GameScreen;
import com.ralrozo.an.bonus.GateRenderer;
import com.ralrozo.an.bonus.MapPoint;
import com.ralrozo.an.effects.NegativePowerMode;
import com.ralrozo.an.effects.PowerManager2;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.GameFlow;
import com.ralrozo.tappedgeo.GameProgress;
import com.ralrozo.tappedgeo.IGT_GameActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LevelLoader {
	
	/**
	 * Shared by every instance, with one entry per level indexed by level number minus one; it
	 * stays null until initialize runs.
	 */
	public static LevelInfo levels[];
	/**
	 * Applies the selected level's fields in loadCurrentLevel before any Board value is set from
	 * them.
	 */
	private static final ScoreAdjuster levelStore = new ScoreAdjuster();
	
	public void initialize(Context ctx) {
		// The size matches the 21 levels written to stored defaults in loadLevelsFromAssets, and
		// entries are created up front so loading can write fields directly.
		LevelLoader.levels = new LevelInfo[21];
		
		for (int i = 0; i < LevelLoader.levels.length; i++) {
			LevelLoader.levels[i] = new LevelInfo();
		}
		loadLevelsFromAssets(ctx);
	}
	
	
	/******************** Level Manipulation *************************/
	
	/**
	 * Take the LevelInfo instance, and serialize it into a string with a specific format
	 *  Return String of serialized levels 
	 */
	public String serializeLevel(int tableIndex, int levelNum) {
		
		// Level numbers are 1-based, the array is 0-based
		levelNum = levelNum-1;
		
		// Produces 17 fields. Placed after the 14 header fields built in loadLevelsFromAssets,
		// rewardId lands at index 14, targetScore at 24, mapIndex at 25 and maxScore at 27, which
		// are the indices buildLevelString and loadCurrentLevel read.
		StringBuilder str = new StringBuilder();
		
		str.append(levels[levelNum].rewardId).append("~");
		str.append(levels[levelNum].rewardAmount).append("~");
		str.append(levels[levelNum].goalCount).append("~");
		str.append(levels[levelNum].moveLimit).append("~");
		str.append(levels[levelNum].tileCounts[0]).append("~");
		str.append(levels[levelNum].tileCounts[1]).append("~");
		str.append(levels[levelNum].tileCounts[2]).append("~");
		str.append(levels[levelNum].tileCounts[3]).append("~");
		str.append(levels[levelNum].tileCounts[4]).append("~");
		str.append(levels[levelNum].tileCounts[5]).append("~");
		str.append(levels[levelNum].targetScore).append("~");
		str.append(levels[levelNum].mapIndex).append("~");
		str.append(levels[levelNum].colorIndex).append("~");
		str.append(levels[levelNum].maxScore).append("~");
		str.append(levels[levelNum].initialValue).append("~");
		str.append(levels[levelNum].extraValue).append("~");
		str.append(levels[levelNum].spareLabel);
		
		// A tableIndex of 0 builds the string only; default generation in loadLevelsFromAssets
		// passes 0, so no saved MapPoint is touched.
		if (tableIndex!=0) {
			MapPoint point = GameProgress.getLevel(tableIndex);
			point.mapIndex = levels[levelNum].mapIndex;
			point.sortKey = levels[levelNum].targetScore;
			point.colorIndex = 0;
			point.moveCount = 0;
			point.lastScore = 0;
			GameProgress.putLevel(tableIndex, point);
		}
		
		return str.toString();
	}
	
	
	/**
	 * Builds the level string from the stored default level data and updates the given point
	 */
	public String buildLevelString(int level, MapPoint point) {
		StringBuilder str = new StringBuilder();
		
		String[] parts = GameProgress.getDefLevel(1, level);
		int nodeCount = Integer.parseInt(parts[25]);
		int targ = Integer.parseInt(parts[24]);
		int maxScore = Integer.parseInt(parts[27]);
		boolean reward = (Integer.parseInt(parts[14])>=1);
		int passCount = Integer.parseInt(parts[15]);
		point.hasReward = reward;
		point.rewardValue = passCount;
		// Caps the maximum at the target plus 1000 per page, with pages counted from 0. Example:
		// target 5000, stored max 7000 and currentPage 0 give a cap of 6000, so maxScore becomes
		// 6000.
		int pageMax = (DifficultyManager.currentPage+1)*1000 + targ;
		
		if (pageMax < maxScore)
			maxScore = pageMax;
		
		float pageRatio = maxScore / (float)targ;
		float ratioAdj = pageRatio;

		// Scales the field-25 count by the max-to-target ratio; continuing the example, 6000/5000
		// = 1.2, and a count of 20 becomes 24.
		int adjBoard = Math.round(ratioAdj * nodeCount);

		point.mapIndex = adjBoard;
		point.sortKey = maxScore;
		point.colorIndex = 0;
		point.moveCount = 0;
		point.lastScore = 0;
		
		// Rebuilds only from field 14 on, so the result has serializeLevel's layout, with fields
		// 24 and 25 replaced by the adjusted values and no trailing separator.
		for (int i = 14; i < parts.length; ++i) {
			if (i < parts.length-1) {

				if (i == 25)
					str.append("").append(adjBoard).append("~");
				else if (i == 24)
					str.append("").append(maxScore).append("~");
				else
					str.append("").append(parts[i]).append("~");
				
			} else {
				str.append("").append(parts[i]);
			}
		}
		
		return str.toString();
	}
	
	
	/**
	 * Fill levels level with values loaded from levels text file in assets
	 */
	public void loadLevelsFromAssets(Context ctx) {

		AssetManager assetManager = ctx.getAssets();
		
		InputStream inputStream = null;
		InputStreamReader inputStreamReader = null;
		try {
			inputStream = assetManager.open("Game/Mode_LevelFiles/Classic.txt");
			inputStreamReader = new InputStreamReader(inputStream);
			BufferedReader reader = new BufferedReader(inputStreamReader);
			String nextLine = "";
			int i = 0;
			
			do {
				nextLine = reader.readLine();
				
				// Lines starting with // and blank lines are skipped and do not advance i; the
				// null check also ends the loop at end of file.
				if (nextLine != null && nextLine.startsWith("//") == false && nextLine.trim().length() != 0) {
							//Convert to string array
					String[] thisLine = nextLine.split("~");
					
					// Field 12 of each line is never read, and rewardId comes from field 13.
					levels[i].startValue = Integer.parseInt(thisLine[0]);								
					levels[i].goalCount = Integer.parseInt(thisLine[1]);
					levels[i].moveLimit = Integer.parseInt(thisLine[2]);

					levels[i].tileCounts[0] = Integer.parseInt(thisLine[3]);
					levels[i].tileCounts[1] = Integer.parseInt(thisLine[4]);
					levels[i].tileCounts[2] = Integer.parseInt(thisLine[5]);
					levels[i].tileCounts[3] = Integer.parseInt(thisLine[6]);
					levels[i].tileCounts[4] = Integer.parseInt(thisLine[7]);
					levels[i].tileCounts[5] = Integer.parseInt(thisLine[8]);
					levels[i].targetScore = Integer.parseInt(thisLine[9]);
					
					levels[i].mapIndex = Integer.parseInt(thisLine[10]);				
					
					levels[i].colorIndex = Integer.parseInt(thisLine[11]);
					
					//Set max score, rounded up to the next thousand
					levels[i].maxScore = Math.round(levels[i].targetScore * 1.4f);
					
					// Example: target 3300 gives round(4620.0) = 4620 and a remainder of 620, so
					// 380 is added to reach 5000; target 5000 gives exactly 7000 and is left
					// unchanged.
					int rOff = (levels[i].maxScore % 1000);
					
					if (rOff != 0) {
						levels[i].maxScore += (1000 - rOff);
					}
										
					levels[i].rewardId = Integer.parseInt(thisLine[13]);		
					
					// rewardAmount is read only for reward id 1; for any other id it keeps its
					// prior value.
					if (levels[i].rewardId == 1) {
						levels[i].rewardAmount = Integer.parseInt(thisLine[14]);
					}
					
					levels[i].initialValue = levels[i].startValue;
					
					++i;
				}
			} while(nextLine != null);
			
			inputStream.close();
			inputStreamReader.close();

		} catch (Exception e) {
			// Any failure, such as a bad number, a short line or more than 21 data lines, stops
			// loading at that line. Entries already filled keep their values, the rest keep their
			// defaults, and the default-level generation below still runs.
			e.printStackTrace();
			System.err.println(e.toString());
		} finally {
			try {
				if (inputStreamReader != null) inputStreamReader.close();
				if (inputStream != null) inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// The DefModes1 flag makes default generation happen once; later runs still reload the
		// asset values into levels but leave the stored level strings as they are.
		if (!IGT_GameActivity.preferences.getBoolean("DefModes"+1, false, false)) {
			String storLevel = "0~0~0~1~";
			String levString = "";
			
			for (int i2 = 0; i2 < 21; i2++) {
				// Builds the 14 header fields, with the 1-based level number at index 4, ahead of
				// the serialized level fields.
				levString = storLevel + (i2+1) + "~false~" + "false~false~0~0~" + "false~-1~-1~0~";
				levString = levString + serializeLevel(0, i2+1);
				GameProgress.putPreGen(1, (i2+1), levString, false);
				GameProgress.putDefLevel(1, (i2+1), levString, false);
			}
		
			IGT_GameActivity.preferences.setBoolean("DefModes"+1, true, true);
			// Saved progress is committed once, after all 21 levels are stored.
			GameProgress.commitLevels();
		}
	}
	
	
	
	/******************** Level Management *************************/
	
	public void updateUnlockState() {
		
		if (Board.playState > 0) {
			// The value stored under preference key 99 must reach targetScore while the board is
			// idle; otherwise levelResult is reset to 0.
			if (IGT_GameActivity.preferences.getInt(99, 0, false) >= Board.targetScore
					&& Board.isIdle()) {
				Board.levelResult = 1;
				if (GameFlow.challengeActive) {
					// An active challenge ends on either outcome unless perfectMode is set.
					if (!GameFlow.perfectMode) {
						GameFlow.chainActive = false;
						GameFlow.challengeActive = false;
					}
				}
			} else {
				Board.levelResult = 0;
			}
		}
		
		// This loss check applies only in mode 1 and, unlike the win path, also clears
		// levelActive.
		if ((Board.movesLeft <= 0 || !Board.hasMoves(2))
				&& IGT_GameActivity.preferences.getInt(99, 0, false) < Board.targetScore
				&& Board.levelType == 1
				&& Board.isIdle()) {
			// Unlike the win check, this is not gated on playState. Because it requires the value
			// to be below target, it never overrides a win set earlier in the same call.
			Board.playState = 0;
			Board.levelResult = 2;
			if (GameFlow.challengeActive) {
				if (!GameFlow.perfectMode) {
					GameFlow.chainActive = false;
					GameFlow.challengeActive = false;
				}
			}
		}
	}

	
	/**
	 * This method sets all level variables to the values of the current level
	 */
	public void loadCurrentLevel() {
		// Fields 25, 16, 24, 17, 14 and 15 of the selected level's stored string feed the moves,
		// level number, target, power type and negative power mode below.
		int plateId = GateRenderer.getSelectedLevelId();
		String[] gateParts = GameProgress.getPointsParts(plateId);
		levelStore.applyLevel(plateId, gateParts);
		
		Board.totalMoves = Integer.parseInt(gateParts[25]);
		Board.movesLeft = Board.totalMoves;
			
		Board.levelNumber = Integer.parseInt(gateParts[16]);
		// resetBoard runs after the move counts and level number are set, and before the target
		// and power settings.
		Board.resetBoard();
		
		
		Board.levelTotal = LevelTable.getTotal(Board.currentIndex);
		Board.targetScore = Integer.parseInt(gateParts[24]);
		Board.startTargetScore = Board.targetScore;
		PowerManager2.setPowerType(Integer.parseInt(gateParts[17]));
		// Negative mode is cleared first, so a level whose field 14 is not 1 does not inherit the
		// previous level's mode.
		NegativePowerMode.mode = -1;
		NegativePowerMode.modeActive = false;
		
		if (Integer.parseInt(gateParts[14]) == 1) {
			NegativePowerMode.modeActive = true;
			NegativePowerMode.mode = Integer.parseInt(gateParts[15]);
			NegativePowerMode.start(Integer.parseInt(gateParts[14]), Integer.parseInt(gateParts[15]));
		}
		
		//Keep a copy of the board's first row
		System.arraycopy(Board.colorSets[0], 0, Board.activeColors, 0, 8);
	}

	
	public static void startLevel(MapPoint point, String[] levelInfo) {
		// Shows the level banner from the same field indices that loadCurrentLevel reads, passing
		// 1 as the first argument.
		GameScreen.drawAlertBanner(1, Integer.parseInt(levelInfo[24]), 
				Integer.parseInt(levelInfo[25]), Integer.parseInt(levelInfo[17]),
				Integer.parseInt(levelInfo[14]), Integer.parseInt(levelInfo[15]), null);
	}
	
	
	
	/******************** Reset Manipulation *************************/
	
	
	public void release() {
		// Nothing to release
	}
	
}
