/*
 * Picks difficulty values for map levels and saves each level's state. startLevel, startLevelQuick
 * and getLevelRewards all use the same rule. The level's page of 20 seeds a small linear
 * congruential generator. Levels 1 to 20 get 21 minus their number, and later levels take the
 * value at their slot in a page-seeded shuffle of 1..20. startLevel passes the value to
 * finishLevel, which may adjust the key, saves the point as tilde-separated fields plus a mode
 * string, and starts play. startLevelQuick saves through markLevelSolved without starting. The
 * generator state, currentPage and the shuffle buffer are static and shared between calls.
 */
package com.ralrozo.an.bonus;

import com.ralrozo.an.board.PlayHistory;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.GameProgress;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.IGT_GameActivity;

public class DifficultyManager {
	
	public final static float[] multipliers={ 1.4F, 1.3F, 1.2F, 1.13F, 1.06F };
	private static final int boardSize=20;
	/**
	 * Template holding 1 through 20. It is copied into the shuffle buffer before every shuffle.
	 */
	private final static int[] values0to19 =
		{ 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20 };
	/**
	 * Reused buffer. After shuffleOrder it holds a permutation of 1..20, because the shuffle only
	 * swaps entries.
	 */
	private final static int[] gemsInBoardToShuffle=
		{ 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20 };
	/**
	 * Generator state: setRandomSeed sets it and nextRandom advances it.
	 */
	private static int rand_ = 0;
	/**
	 * Page of 20 levels for the level handled most recently. The start and reward methods each
	 * overwrite it.
	 */
	public static int currentPage = 0;
	private static final String[] modeNames = { "Classic", "Butterfly", "GemMania", "WordMania", "MiningGems",
			"SnowFall", "Freezing", "BringItDown", "SixtyFourGems", "RevealIt", "ReducingGems", "CatchTheFlag",
			"Spider" };

	/**
	 * Averages getLevelX over the limit levels just before selectedLevel and rounds the result. It
	 * returns 0 unless selectedLevel is above limit. Example: selectedLevel 10 and limit 3
	 * averages levels 9, 8 and 7.
	 */
	public static int averageScore(int mode,int limit)
	{
		float sum=0;
		if (EndpointMapScreen.selectedLevel > limit) {
			for (int i = 1; i <= limit; i++) {
				int levelIndex = EndpointMapScreen.selectedLevel - i;
				if (levelIndex >= 0) {// Limit history limit to array bound
					sum += GameProgress.getLevelX(levelIndex);
				} else {
					break;// Do not go below 0
				}
			}
			return Math.round(sum / limit);
		}
		return 0;
	}
	/**
	 * Weights the three levels before selectedLevel by 0.5, 0.34 and 0.16, the nearest level
	 * weighted most. It also records their indices and values in PlayHistory.scoreTable rows 0 to
	 * 2. Example: values 4, 2 and 1 give 2 + 0.68 + 0.16 = 2.84. When selectedLevel is 3 or less
	 * the result is 0.
	 */
	public static float computeWeightedScore(int mode) {
		final float weight[]={0.5f, 0.34f, 0.16f};
		float limit = 0f;
		if (EndpointMapScreen.selectedLevel > 3) {
			for (int i = 1; i <= 3; i++) {
				int levelIndex = EndpointMapScreen.selectedLevel - i;
				if (levelIndex >= 0) {// Limit history limit to array bound
					PlayHistory.scoreTable[i-1][0] = levelIndex;
					PlayHistory.scoreTable[i-1][1] = GameProgress
							.getLevelX(levelIndex);
					limit += GameProgress.getLevelX(levelIndex)*weight[i-1];
				} else {
					break;// Do not go below 0
				}
			}
		}

		PlayHistory.averageScore = limit;
		return limit;
	}

	/**
	 * Computes a new key for the level at index. base is the level number. The key is clamped to
	 * 0..5 and stored with setLevelZ, and the mode's change counter is raised by one.
	 */
	private static void adjustDifficulty(int mode, int index,int base) {
		int lockKeyA = 0;
		float historyAverage = 0f;
		// For level numbers up to 3, it averages lockKeyA over at most three recent points of this
		// mode, and a missing point counts as 0. With no recent points the division is 0/0, which
		// is NaN, and Math.round gives 0.
		if(base<=3){
			// Average difficulty of the recently played points of this mode
			int[] recentIndecies = PlayHistory
					.getRecentPoints(mode);
			int limit=3;
			int len = recentIndecies.length;
			if(recentIndecies.length<=3){
				limit = len;
			}
			float recentScoreSum = 0.0f;
			
			for(int i=0;i<limit;i++){
				MapPoint p2 = GameProgress
						.getLevel(recentIndecies[i]);
				if (p2 == null) {
					recentScoreSum += 0;
				} else {
					recentScoreSum += p2.lockKeyA;
				}
			}
			historyAverage = (recentScoreSum / limit);
			lockKeyA = Math.round(historyAverage);
		}else{
			int prevIndex = index - 1;
			// Pull stats for previous level
			String previousString[] = GameProgress.getPointsParts(prevIndex);
	
			 // Field 11 of the stored string is lockKeyA, following the field order written by
			 // finishLevel and markLevelSolved. A non-numeric field throws NumberFormatException.
			 lockKeyA = Integer.parseInt(previousString[11]);
			 // second key is parsed but not used
			 Integer.parseInt(previousString[12]);
			 historyAverage=computeWeightedScore(index);
		
			// Select adjustment to score
			if (historyAverage < 2.5f) {
				lockKeyA++;
				if (historyAverage < 1.3f) {
					int selectRandom = Board
							.randomInt(20000) % 100;
					if (selectRandom > 50) {
						lockKeyA += 2;
					}else{
						lockKeyA++;
					}
				}
			}else{
				// Once the mode's counter is over 2, the key drops by 1, or by 2 when the average
				// is at least 4, and the counter is reset. Otherwise the key rises by 1 if the
				// previous level's value is at most 1.
				int changed=IGT_GameActivity.preferences.getInt("modeDifficultyChangeEP" + mode, 0, true);
				if(changed>2){
					lockKeyA=lockKeyA-1;
					if(historyAverage>=4){
						lockKeyA=lockKeyA-1;
					}
					IGT_GameActivity.preferences.setInt("modeDifficultyChangeEP" + mode, 0, true);
					
				}else{
					if (GameProgress.getLevelX(prevIndex) <=1) {
						lockKeyA++;
					}
				}
			}
		}
	
		if(lockKeyA<=0){
			lockKeyA=0;
		}
		if(lockKeyA>=5){
			lockKeyA=5;
		}

		GameProgress.setLevelZ(index, lockKeyA);
		// The counter rises on every call, including right after a reset, which leaves it at 1. So
		// the next drop comes no sooner than the third following call that reaches this branch.
		int mdiff = IGT_GameActivity.preferences.getInt("modeDifficultyChangeEP" + mode, 0, true);
		IGT_GameActivity.preferences.setInt("modeDifficultyChangeEP" + mode, mdiff + 1, true);
	}

	/**
	 * A seed of zero or less becomes 999. Callers pass ((page + 1) % 500) * 99, which is 0 for
	 * page 499.
	 */
	private static void setRandomSeed(int seed) {
		if (seed <= 0) {
			seed = 999;
		}
		rand_ = seed;
	}

	/**
	 * Dispatches on modeId 1 to 13 to that mode's string builder, passing rewardType as the key.
	 * addPoint picks the method that takes the point itself instead of its pointId. Any other mode
	 * yields "".
	 */
	public static String getLevelTitle(MapPoint point,boolean addPoint){
		int type=point.modeId;
		int lockKey = point.rewardType;
		String title="";
		switch (type) {
		case 1:
			if(addPoint){
				title=Board.mode1.buildLevelString(lockKey, point);
			}else{
				title=Board.mode1.serializeLevel(point.pointId,lockKey);
			}
			break;
		case 2:
			if(addPoint){
				title=Board.mode2.readLevelString(lockKey, point);
			}else{
				title=Board.mode2.buildLevelString(point.pointId, lockKey);
			}
			break;
		case 3:
			if(addPoint){
				title=Board.mode3.generateLevel(lockKey, point);
			}else{
				title=Board.mode3.serializeLevel(point.pointId, lockKey);
			}
			break;
		case 4:
			if(addPoint){
				title=Board.mode4.buildLevelString(lockKey, point);
			}else{
				title=Board.mode4.serializeLevel(point.pointId, lockKey);
			}
			break;
		case 5:
			if(addPoint){
				title=Board.mode5.buildLevelString(lockKey, point);
			}else{
				title=Board.mode5.levelToString(point.pointId, lockKey);
			}
			break;
		case 6:
			if(addPoint){
				title=Board.mode6.buildSavedLevel(lockKey, point);
			}else{
				title=Board.mode6.buildLevelString(point.pointId, lockKey);
			}
			break;
		case 7:
			if(addPoint){
				title=Board.mode7.buildRecordString(lockKey, point);
			}else{
				title=Board.mode7.encodeLevel(point.pointId, lockKey);
			}
			break;
		case 8:
			if(addPoint){
				title=Board.mode8.buildLevelSettings(lockKey, point);
			}else{
				title=Board.mode8.formatLevel(point.pointId, lockKey);
			}
			break;
		case 9:
			if(addPoint){
				title=Board.mode9.decodeLevel(lockKey, point);
			}else{
				title=Board.mode9.encodeLevel(point.pointId, lockKey);
			}
			break;
		case 10:
			if(addPoint){
				title=Board.mode10.levelSettingsString(lockKey, point);
			}else{
				title=Board.mode10.levelToString(point.pointId, lockKey);
			}
			break;
		case 11:
			if(addPoint){
				title=Board.mode11.prepareLevelRecord(lockKey, point);
			}else{
				title=Board.mode11.buildLevelString(point.pointId, lockKey);
			}
			break;
		case 12:
			if(addPoint){
				title=Board.mode12.describeLevel(lockKey, point);
			}else{
				title=Board.mode12.buildLevelSaveString(point.pointId, lockKey);
			}
			break;
			
		case 13:
			if(addPoint){
				title=Board.mode13.prepareLevel(lockKey, point);
			}else{
				title=Board.mode13.exportLevel(point.pointId, lockKey);
			}
			break;
		}

		return title;
	}

	/**
	 * Saves a point's state without starting play; type is not read. A hidden point returns at
	 * once, so each point is processed only once. If the point is completed, the next point is
	 * unlocked, up to id 940. If it is not locked, its completion and scores are cleared.
	 */
	protected static void markLevelSolved(
			int index, int type,int lockKey){
		MapPoint point = EndpointMapScreen.pointsById.get(index);
		if (point.hidden)
			return;
		
		point.rewardType = lockKey;

		if (point.completed) {
			int nextIndex = index + 1;
			if (nextIndex <= 940) {
				MapPoint point2 = EndpointMapScreen.pointsById
						.get(nextIndex);
				point2.unlocked = true;
				EndpointMapScreen.pointsById.put(
						point2.pointId, point2);
			}

		}		

		if (!point.locked) {

			point.completed = false;
			point.newRecord = false;
			point.bestScore = 0;
			point.bestValue = 0;

		}
		// The tilde-separated order must stay the same: adjustDifficulty reads lockKeyA back as
		// field 11.
		String levelDetails = point.checksum + "~"
				+ point.category + "~" + point.pointId + "~"
				+ point.modeId + "~"
				+ point.rewardType + "~"
				+ point.unlocked + "~"
				+ point.locked + "~"
				+ point.completed + "~"
				+ point.bestScore + "~"
				+ point.bestValue + "~"
				+ point.newRecord + "~" + point.lockKeyA
				+ "~" + point.lockKeyB + "~"
				+ point.attempts + "~";

		String pointDescription=getLevelTitle(point, true);

		// The string is stored twice, once under mode and reward type and once under the point
		// index. Here the last flag is false, while finishLevel passes true.
		GameProgress.putPreGen(point.modeId,
				point.rewardType, levelDetails
				+ pointDescription, false);

		// Update DB for point
		GameProgress.putPointsString(
				index, levelDetails + pointDescription,
				4, false);
		point.hidden=true;
		EndpointMapScreen.pointsById.put(point.pointId, point);
	}

	/**
	 * Opens the map at the point. Only for an unlocked, not-locked point does it adjust difficulty
	 * and then lock and reset it, so a second call skips the adjustment. Finally it saves the
	 * point, hides it and starts the level.
	 */
	private static void finishLevel(
			int index, int levelNumber,int lockKey,boolean addPoint) {
		MapPoint point = EndpointMapScreen.pointsById
				.get(index);
		
		EndpointMapScreen.open(EndpointMapScreen.currentWorld, index);

		if (point.unlocked && !point.locked) {
			adjustDifficulty(
					point.modeId, index, levelNumber);
			point.rewardType = lockKey;
			point.unlocked = true;
			point.locked = true;
			point.completed = false;
			point.newRecord = false;
			point.bestScore = 0;
			point.bestValue = 0;

		}		

		String levelDetails = point.checksum + "~"
				+ point.category + "~" + point.pointId + "~"
				+ point.modeId + "~"
				+ point.rewardType + "~"
				+ point.unlocked + "~"
				+ point.locked + "~"
				+ point.completed + "~"
				+ point.bestScore + "~"
				+ point.bestValue + "~"
				+ point.newRecord + "~" + point.lockKeyA
				+ "~" + point.lockKeyB + "~"
				+ point.attempts + "~";

		String pointDescription=getLevelTitle(point, addPoint);

		GameProgress.putPreGen(point.modeId,
				point.rewardType, levelDetails
				+ pointDescription, true);

		// Update DB for point
		GameProgress.putPointsString(
				index, levelDetails + pointDescription,
				4, true);

		point.hidden=true;
		EndpointMapScreen.pointsById.put(point.pointId, point);
		GameScreen.startLevel(true,false);
	}

	// Refills the shuffle order and shuffles it with the seeded generator
	private static void shuffleOrder() {
		int[] order = gemsInBoardToShuffle;
		System.arraycopy(values0to19, 0, order, 0, 20);
		// Swaps each position with one chosen by nextRandom(19, 0). That index is 0 to 18 while
		// the state is non-negative, so index 19 moves only when it is i0.
		for (int i0 = 0; i0 < 20; i0++) {
			int i1 = nextRandom(19,0);
			if (i0 == i1)
				continue;
			int j = order[i1];
			order[i1] = order[i0];
			order[i0] = j;
		}
	}

	public static int nextRandom(int limit, int origin)
	{ 
		// For a large state the multiply overflows int and the state goes negative. Math.abs then
		// makes the result 1 to limit instead of 0 to limit - 1.
		rand_ = ((rand_ * 9301) + 49297) % 233280;
		float rnd = rand_ / 233280.0f;
		return (int) Math.abs(Math.floor(origin + rnd * (limit - origin)));
	}

	public static void resetPage(){
		currentPage=0;
	}
	
	/**
	 * Example: level 7 is on page 0, gets seed 99 and difficulty 14. Level 27 has position 26, so
	 * page 1, seed 198 and shuffle slot 6.
	 */
	public static void startLevel(int pointIndex) {
		int levelNumber = GameRenderer.endpointMapScreen.getLevelNumber(EndpointMapScreen.currentWorld,
				pointIndex);
		int positionInPage=levelNumber-1;
		currentPage = positionInPage / boardSize;
		setRandomSeed(((currentPage + 1) % 500) * 99);
		int difficulty;
		
		if (levelNumber<= boardSize) {	
			 difficulty = (boardSize) - levelNumber + 1;
			 finishLevel(pointIndex,
					levelNumber,difficulty,true);
			
		} else {
			int i0 = positionInPage % boardSize;
			shuffleOrder();
			difficulty = gemsInBoardToShuffle[i0];
			finishLevel(pointIndex,
					levelNumber,difficulty, true);
		}
	}

	/**
	 * Same difficulty rule as startLevel, but it saves through markLevelSolved, so no level
	 * starts.
	 */
	public static void startLevelQuick(int pointIndex) {
		int levelNumber = GameRenderer.endpointMapScreen.getLevelNumber(EndpointMapScreen.currentWorld,
				pointIndex);
		int positionInPage=levelNumber-1;
		currentPage = positionInPage / boardSize;
		setRandomSeed(((currentPage + 1) % 500) * 99);
		int difficulty;
		if (levelNumber<= boardSize) {
			 difficulty = (boardSize) - levelNumber + 1;
			markLevelSolved(pointIndex, levelNumber,difficulty);
		} else {
			int i0 = positionInPage % boardSize;
			shuffleOrder();
			difficulty = gemsInBoardToShuffle[i0];
			markLevelSolved(pointIndex,
					levelNumber, difficulty);
		}
	}
	
	/**
	 * Returns {difficulty, 0} for levels 1 to 20 and {shuffled value, 1} for later ones. It also
	 * changes currentPage and the generator state.
	 */
	public static int[] getLevelRewards(int depth,int index){
		int[] vals=new int[2];
		int levelNumber = GameRenderer.endpointMapScreen.getLevelNumber(depth,
				index);
		int positionInPage=levelNumber-1;
		currentPage = positionInPage / boardSize;
		setRandomSeed(((currentPage + 1) % 500) * 99);
		int difficulty;
		
		if (levelNumber<= boardSize) {
			 difficulty = (boardSize) - levelNumber + 1;
			vals[0]= difficulty;
			vals[1]=0;
			
		} else {
			int imageIndex = positionInPage % boardSize;
			shuffleOrder();
			vals[0]=gemsInBoardToShuffle[imageIndex];
			vals[1]=1;
		}
		return vals;
	}
}
