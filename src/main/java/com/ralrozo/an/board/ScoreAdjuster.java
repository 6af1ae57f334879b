/*
 * Sets and then adjusts the board's difficulty index from a level's parsed record fields and from
 * mode-specific progress. applyLevel fills the static baseValue and topValue bounds, stores a
 * starting value in GameProgress and sets Board.baseIndex and Board.currentIndex. updateByMode
 * later moves Board.currentIndex according to Board.levelType, most branches mapping a progress
 * ratio onto the range baseValue to baseIndex to topValue. Those branches read the statics left by
 * applyLevel, so applyLevel must run first.
 */
package com.ralrozo.an.board;

import com.ralrozo.an.bonus.DifficultyManager;
import com.ralrozo.an.bonus.EndpointMapScreen;
import com.ralrozo.an.bonus.MapPoint;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.GameProgress;
import com.ralrozo.tappedgeo.IGT_GameActivity;

public class ScoreAdjuster {
	private static int baseValue;
	private static int topValue;
	public static int maxIndex;
	
	/**
	 * Picks the top bound from column 20 + levelZ, with levelZ 3 and above all using column 23,
	 * and forces 40 when levelZ is 5; both bounds then drop by one to match baseIndex = defValue -
	 * 1. A negative levelZ matches no case and keeps the previous topValue.
	 */
	private void parseBounds(int level, String[] parts) {
		baseValue = Integer.parseInt(parts[18]);
		int levelZ = GameProgress.getLevelZ(level);
		int z = levelZ + 2;
		if(z>=5) {
			z = 5;
		}
		switch(z) {
		case 2:
			topValue = Integer.parseInt(parts[20]);
			break;
		case 3:
			topValue = Integer.parseInt(parts[21]);
			break;
		case 4:
			topValue = Integer.parseInt(parts[22]);
			break;
		case 5:
			topValue = Integer.parseInt(parts[23]);
			break;
		}
		if(levelZ==5) {
			topValue = 40;
		}
		
		--baseValue;
		--topValue;
	}
	/**
	 * Reads column 18 + levelZ for levelZ 0–5, column 19 otherwise, then subtracts one.
	 */
	private void parseSetting(int level, String[] parts) {
		switch(GameProgress.getLevelZ(level)) {
		case 0:
			Board.settingValue = Integer.parseInt(parts[18]);
			break;
		case 1:
			Board.settingValue = Integer.parseInt(parts[19]);
			break;
		case 2:
			Board.settingValue = Integer.parseInt(parts[20]);
			break;
		case 3:
			Board.settingValue = Integer.parseInt(parts[21]);
			break;
		case 4:
			Board.settingValue = Integer.parseInt(parts[22]);
			break;
		case 5:
			Board.settingValue = Integer.parseInt(parts[23]);
			break;
		default:
			Board.settingValue = Integer.parseInt(parts[19]);
			break;
		}
		--Board.settingValue;
	}
	public void applyLevel(int level, String[] parts) {
		boolean complete = Boolean.parseBoolean(parts[7]);
		int defValue;
		
		Board.startCount = Integer.parseInt(parts[4]);
		MapPoint point = GameProgress.getLevel(level);
		// History is updated only outside the map screen and only for a point that is both
		// unlocked and locked.
		if(!EndpointMapScreen.mapActive) {
			if(point.unlocked) {
				if(point.locked) {
					PlayHistory.advanceDifficulty(point.pointId, point.modeId);
					if(!point.completed) {
						PlayHistory.recordPlayed(point.pointId, point.modeId);
					}
				}
			}
		}
		
		int z = GameProgress.getLevelZ(level);
		parseBounds(level,parts);
		
		switch(z) {
		case 0:
			defValue = Integer.parseInt(parts[18]);
			break;
		case 1:
			defValue = Integer.parseInt(parts[19]);
			break;
		case 2:
			defValue = Integer.parseInt(parts[20]);
			break;
		case 3:
			defValue = Integer.parseInt(parts[21]);
			break;
		case 4:
			defValue = Integer.parseInt(parts[22]);
			break;
		case 5:
			defValue = Integer.parseInt(parts[23]);
			// On the map screen from level 6, a lower five-level average picks a lower multiplier
			// index; an average of 2 or more leaves the column value unchanged.
			if(EndpointMapScreen.mapActive && level>=6) {
				float ave = DifficultyManager.averageScore(level,5);
				if(ave<.3) {
					defValue = Math.round(defValue*DifficultyManager.multipliers[0]);
				} else if(ave<.6) {
					defValue = Math.round(defValue*DifficultyManager.multipliers[1]);
				} else if(ave<1) {
					defValue = Math.round(defValue*DifficultyManager.multipliers[2]);
				} else if(ave<1.5) {
					defValue = Math.round(defValue*DifficultyManager.multipliers[3]);
				} else if(ave<2) {
					defValue = Math.round(defValue*DifficultyManager.multipliers[4]);
				}
			}
			break;
		default:
			defValue = Integer.parseInt(parts[19]);
			break;
		}
		int i;
		int maxSpin = GameProgress.getLevelX(level);
		// An incomplete level loses one step at i = 2, one at i = 4 and one for each i from 5 up,
		// so maxSpin 6 gives four. maxIndex is written only here, so a complete level or a
		// negative maxSpin leaves it unchanged.
		if(!complete) {
			for(i=0;i<=maxSpin;++i) {
				maxIndex = maxSpin;
				if(i>4) {
					--defValue;
				} else {
					if(i%2==0 && i!=0) {
						--defValue;
					}
				}
			}
		} else {
			defValue = GameProgress.getLevelY(level);
		}

		if(defValue<=1) {
			defValue = 1;
		} else if(defValue>=40) {
			defValue = 40;
		}
		
		
		GameProgress.setLevelY(level, defValue);
		Board.currentIndex = Board.baseIndex = defValue-1;
		
		parseSetting(level,parts);
	}
	
	public static void updateByMode() {
		// Types 0, 5, 8, 9, 11 and any unlisted type leave currentIndex as applyLevel set it.
		switch(Board.levelType) {
		case 0:
			break;
		case 1:
			applyStoredLevelAlt();
			break;
		case 2:
			applyProgressRatio();
			break;
		case 3:
			applyTotals();
			break;
		case 4:
			applyCompletion();
			break;
		case 5:
			break;
		case 6:
			applyStoredCount();
			break;
		case 7:
			applyStoredLevel();
			break;
		case 8:
			break;
		case 9:
			break;
		case 10:
			applyScoreRatio();
			break;
		case 11:
			break;
		case 12:
			applyDifficulty();
			break;
		case 13:
			applyStoredLevelAlt();
			break;
		}
	}
	private static float completedFraction() {
		float complete = 0;
		for(int i=0;i<WordManiaGame.wordLength;++i) {
			if(WordManiaGame.letterTiles[i].visible) {
				++complete;
			}
		}
		// With wordLength 0 this is 0/0, NaN, which the int cast in applyCompletion turns into 0;
		// 3 of 5 visible gives 0.6.
		return complete/WordManiaGame.wordLength;
	}
	private static void applyCompletion() {
		applyInterpolated(100,(int)(completedFraction()*100));
	}
	
	private static void applyStoredCount() {
		int value = IGT_GameActivity.preferences.getInt(99,0,false);
		applyInterpolated(Board.maxValue,value);
	}
	
	// Moves currentIndex between baseValue, baseIndex and topValue according to the achieved ratio
	private static void applyInterpolated(int param1, int param2) {
		int i;
		float perStep = ((float)param1/Board.maxLevel);
		i = Board.maxLevel-Board.minLevel; 
		if(param2>param1) {
			param2 = param1;
		}
		if(param2<=0) {
			param2 = 0;
		}
		float ratio = ((float)param2/(i*perStep));
		float val;
		if(ratio<=1) {
			val = baseValue+ratio*(Board.baseIndex-baseValue);
		} else {
			if(ratio>=2) {
				ratio = 2;
			}
			val = Board.baseIndex+(ratio-1)*(topValue-Board.baseIndex);
		}
		Board.currentIndex = Math.round(val);
	}

	private static void applyTotals() {
		int i;
		int total = 0;
		int left=0;
		for(i=0;i<GemManiaModes.slotCount;++i) {
			// Each slot adds the smaller of columns 2 and 1 to left; column 1 values 10 and 5 with
			// column 2 values 4 and 8 give left 9, total 15 and an achieved amount of 6.
			left+=GemManiaModes.slots[i][2]>=GemManiaModes.slots[i][1]?GemManiaModes.slots[i][1]:GemManiaModes.slots[i][2];
			total+=GemManiaModes.slots[i][1];
		}
		applyInterpolated(total,(total-left));
	}
	private static void applyDifficulty() {
		Board.currentIndex = Board.baseIndex;
		if(Board.completion>10) {
			--Board.currentIndex;
		}
		if(Board.completion>20) {
			--Board.currentIndex;
		}
		// This threshold and the 60 one sit just above the round value, so exactly 30 or 60 does
		// not count; all steps together lower the index by up to ten, e.g. 45 gives −6 before the
		// clamp to 8–39.
		if(Board.completion>=30.000002F) {
			Board.currentIndex-=2;
		}
		if(Board.completion>=40) {
			Board.currentIndex-=2;
		}
		if(Board.completion>=50) {
			Board.currentIndex-=2;
		}
		if(Board.completion>=60.000004F) {
			--Board.currentIndex;
		}
		if(Board.completion>=80) {
			--Board.currentIndex;
		}
		if(Board.currentIndex<=8) {
			Board.currentIndex = 8;
		}
		if(Board.currentIndex>=39) {
			Board.currentIndex = 39;
		}
	}
	private static void applyStoredLevel() {
		int value = IGT_GameActivity.preferences.getInt(99,0,false);
		applyInterpolated(Board.maxValue,value);
	}
	private static void applyStoredLevelAlt() {
		int value = IGT_GameActivity.preferences.getInt(99,0,false);
		applyInterpolated(Board.maxValue,value);
	}
	private static void applyProgressRatio() {
		float unit = (float)Board.maxValue/3;
		int value = 3-ButterflyMode.lives;
		int score = IGT_GameActivity.preferences.getInt(99,0,false);
		if(score>=Board.maxValue) {
			score = Board.maxValue;
		}
		float ratio;
		// Three or more lives make the divisor zero or negative and force ratio 2, i.e. topValue;
		// maxValue 300 with one life gives divisor 200, so score 150 gives ratio 0.75.
		if(value*unit<=0) {
			ratio = 2;
		} else {
			ratio = (score/(value*unit));
		}
		float val;
		if(ratio<=1) {
			val = baseValue+ratio*(Board.baseIndex-baseValue);
		} else {
			if(ratio>=2) {
				ratio = 2;
			}
			val = Board.baseIndex+(ratio-1)*(topValue-Board.baseIndex);
		}
		Board.currentIndex = Math.round(val);
	}
	private static void applyScoreRatio() {
		applyInterpolated(100,RevealItMode.score);
	}
}
