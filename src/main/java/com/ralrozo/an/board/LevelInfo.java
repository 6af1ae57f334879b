package com.ralrozo.an.board;

/**
 * One level of a mode's level file; each mode keeps its own table of 21. Every value is an int,
 * parsed from the file or derived, and written back in the mode's "~" record. Record fields 14 and
 * 15 carry one name in every mode because the level map reads them; the other slots are named by
 * the mode that fills them.
 */
public class LevelInfo {
	public int id, levelId, levelNumber, number, baseNumber, baseLevelId, savedLevelId, originalId,
			defaultId, displayId, displayNumber, tableId;
	public int rewardId, rewardAmount;
	public int startValue, initialValue, currentValue, progressValue, recordValue, finalValue;
	public int goal, goalCount, targetCount, targetScore, maxTargetScore, maxScore, score, targetA,
			targetB, threshold;
	public int moves, moveLimit, moveCount, limit, limitValue, timeLimit, remaining;
	public int mode, startMode, kind, originalKind, kindA, kindB, kindC, type, variant, group,
			layout, levelConfig, difficulty, category, wordIndex, rows, cols, slots, slotCount,
			colorCount, colorIndex, typeCount, mapIndex, blockCount, weight;
	public int powerType, special, optionValue;
	public int bonus, bonusA, bonusB, bonusSlot, bonusValue, reward, rewardBase, rewardIndex,
			rewardType, rewardValue, extraA, extraB, extraCount, extraType, extraValue, extras,
			spareLabel, pinned, pinnedCount, completed, unlocked;
	public final int[] tileCounts = new int[6], colorCounts = new int[6], slotCounts = new int[6],
			slotValues = new int[6], slotTargets = new int[6], maxSlotTargets = new int[6],
			targets = new int[6], quotas = new int[6], thresholds = new int[6], values = new int[6],
			params = new int[6], settings = new int[6], extraParams = new int[6], blocks = new int[6];
}
