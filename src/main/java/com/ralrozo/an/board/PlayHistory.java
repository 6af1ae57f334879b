/*
 * Keeps a short per-mode history of recent play totals in preferences and uses it to adjust
 * difficulty. recordPlayed pushes a new total onto a four-slot list, and computeAverage turns the
 * latest three totals into a weighted level score. advanceDifficulty combines that score with
 * counters of levels played and difficulty changes, then chooses and stores the next difficulty.
 * init must run first, because every history call reads or writes through the static prefs.
 */
package com.ralrozo.an.board;

import android.content.Context;

import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.GameProgress;
import com.ralrozo.tappedgeo.IGT_GameActivity;
import com.talrolin.slib.IGT_Preference;

public class PlayHistory {
	public static IGT_Preference prefs;

	/**
	 * Last result of computeAverage.
	 */
	public static float averageScore = 0;

	/**
	 * computeAverage fills rows 0 to 2 with a raw total and its getLevelX value; this class writes
	 * nothing to rows 3 and 4.
	 */
	public final static int[][] scoreTable = new int[5][2];

	public final static void init(Context context) {
		prefs = new IGT_Preference(context);
	}

	/**
	 * Skips totals already stored in any slot. For example, slots 40, 30, 20, 10 plus total 50
	 * become 50, 40, 30, 20, dropping 10, and recording 30 again changes nothing. Unset slots read
	 * as 0, so a total of 0 is ignored while any slot holds 0.
	 */
	public static void recordPlayed(int total, int mode) {
		if (!hasPlayed(mode, total)) {
			int[] totals = getRecentPoints(mode);
			// Shifting from the end downward copies each value before its slot is overwritten.
			for (int i = totals.length - 1; i > 0; i--) {
				totals[i] = totals[i - 1];
				prefs.setInt("prePlayedPoints" + mode + "_" + i,
						totals[i], true);
			}
			totals[0] = total;
			prefs.setInt("prePlayedPoints" + mode + "_0", totals[0],
					true);
		}
	}

	private static boolean hasPlayed(int mode, int totalLevel) {
		boolean hasPlayed = false;
		for (int j = 0; j < 4; j++) {
			if (prefs.getInt(
					"prePlayedPoints" + mode + "_" + j, 0,
					true) == totalLevel) {
				hasPlayed = true;
			}
		}
		return hasPlayed;
	}

	/**
	 * Slot 0 is the most recent total; slots never written read as 0.
	 */
	public static int[] getRecentPoints(int mode) {
		int[] points = new int[4];
		for (int j = 0; j < 4; j++) {

			points[j] = prefs.getInt("prePlayedPoints" + mode + "_" + j,
					0, true);

		}
		return points;
	}

	/**
	 * Uses the most recent total in slot 0, not the largest.
	 */
	private static int getTopScore(int mode) {
		return GameProgress.getLevelX(getRecentPoints(mode)[0]);
	}

	/**
	 * The weights 0.5, 0.34 and 0.16 sum to 1; for example, mapped values 4, 2, 1 give 2 + 0.68 +
	 * 0.16 = 2.84. When all three raw totals are 0 or less, the result is 0 whatever getLevelX
	 * returned.
	 */
	private static float computeAverage(int mode) {
		int[] points = getRecentPoints(mode);
		float[] weights = { 0.5f, 0.34f, 0.16f };
		float sum = 0;

		int last = points.length;
		if (points.length > 3)
			last = 3;

		int nonzeroCount = 0;
		for (int i = 0; i < last; i++) {
			int val = GameProgress.getLevelX(points[i]);
			scoreTable[i][0] = points[i];
			scoreTable[i][1] = val;
			sum += val * weights[i];
			if (points[i] > 0)
				nonzeroCount++;

		}
		if (nonzeroCount <= 0)
			sum = 0;
		averageScore = sum;
		return sum;
	}

	public final static void setGlobalDifficulty(int newDiff) {
		IGT_GameActivity.preferences.setInt(200, newDiff, true);
	}

	public final static void setModeDifficulty(int newDiff, int mode) {
		IGT_GameActivity.preferences.setInt(
				"modeDifficulty" + mode, newDiff,
				true);
	}

	public final static void advanceDifficulty(int levelZ, int mode) {
		// Acts only when getLevelZ or getLevelY returns -1 for levelZ; otherwise nothing is stored
		// or counted.
		if (GameProgress.getLevelZ(levelZ) == -1
				|| GameProgress.getLevelY(levelZ) == -1) {
			// Count that includes the current level.
			int modeLevelsPlayed = GameProgress.modePrefs.getInt(
					"modeLevelsPlayed" + mode, 0, true) + 1;
			int newDiff;
			if ((Board.levelType == 1 && modeLevelsPlayed <= 7)
					|| modeLevelsPlayed == 1)
				newDiff = 0;
			else if (modeLevelsPlayed == 2) {
				// The second and third levels start two and one below the global difficulty;
				// negative results are clamped to 0 further down.
				newDiff = IGT_GameActivity.preferences.getInt(
						200, 0, true) - 2;
			} else if (modeLevelsPlayed == 3) {
				newDiff = IGT_GameActivity.preferences.getInt(
						200, 0, true) - 1;
			} else {
				int increment = 1;
				int lastDiff = IGT_GameActivity.preferences.getInt(
						"modeDifficulty" + mode, 0,
						true);
				float avg = computeAverage(mode);
				int MAX_DIFF = 5;

				// A low average raises difficulty by 1. Below 1.3 it rises by 2, plus a third step
				// when Board.nextRandom(20000) % 100 exceeds 50, and the result is capped at 5;
				// for example, lastDiff 2, avg 1.0 and random 70 give 5.
				if (avg < 2.5f) {
					lastDiff += increment;
					if (avg < 1.3f) {
						int chanceToStayLowerDiff = Board.nextRandom(20000) % 100;
						if (chanceToStayLowerDiff > 50)
							lastDiff++;
						lastDiff++;
					}
					if (lastDiff < MAX_DIFF) {
						newDiff = lastDiff;
					} else {
						newDiff = MAX_DIFF;
					}
					// Levels up to 7 stay at difficulty 2 at most
					if (levelZ <= 7 && newDiff >= 2)
						newDiff = 2;
				} else {
					int diffChange = IGT_GameActivity.preferences.getInt(
							"modeDifficultyChange"
									+ mode, 0, true);
					// After more than two recorded changes, the difficulty drops by 1, or by 2
					// from an average of 4, and the change counter resets. Otherwise it rises by 1
					// only when getTopScore is at most 1, capped at 5.
					if (diffChange > 2) {
						newDiff = lastDiff - 1;
						if (avg >= 4)
							newDiff = newDiff - 1;
						if (newDiff <= 0)
							newDiff = 0;
						IGT_GameActivity.preferences.setInt(
								"modeDifficultyChange"
										+ mode, 0, true);
					} else {
						int topScore = getTopScore(mode);
						if (topScore <= 1)
							lastDiff++;
						newDiff = lastDiff;
						int maxDiff = 5;
						if (newDiff >= maxDiff)
							newDiff = maxDiff;
					}
				}
				// A difficulty of 4 or more becomes 3 before 15 total mode levels and 4 before 25;
				// from 25 on, a 5 is kept.
				int maxExcellenceDiff = 4;
				if (newDiff >= maxExcellenceDiff) {
					if (GameProgress.totalModeLevelsPlayed() < 15)
						newDiff = 3;
					else if (GameProgress.totalModeLevelsPlayed() < 25)
						newDiff = maxExcellenceDiff;
				}
				// Only this branch updates the global difficulty that the second and third levels
				// read.
				PlayHistory.setGlobalDifficulty(newDiff);
			}
			if (newDiff < 0)
				newDiff = 0;
			final int LEVEL_PLAYED = newDiff;
			PlayHistory.setModeDifficulty(LEVEL_PLAYED, mode);
			GameProgress.setLevelZ(levelZ, newDiff);
			GameProgress.modePrefs.setInt(
					"modeLevelsPlayed" + mode,
					modeLevelsPlayed, true);
			int changeOutCount = IGT_GameActivity.preferences
					.getInt("modeDifficultyChange"
							+ mode, 0, true);
			// The change counter rises on every call that reaches this point, so a reset above
			// leaves it at 1.
			changeOutCount++;
			IGT_GameActivity.preferences.setInt(
					"modeDifficultyChange" + mode,
					changeOutCount, true);

		}
	}
}
