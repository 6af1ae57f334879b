/*
 * Merges a server sync response into local game progress and maintains the shared friend-score
 * collections. parseScores stores remote totals, remote play history and the remote current level
 * in static fields. loadLevelInfo then merges each remote level entry into its local MapPoint,
 * saves and reloads the changed points, and compares the stored totals with local ones to decide
 * whether to adopt the remote history and current level. That comparison uses whatever parseScores
 * last stored, so parseScores should run first. loadRemoteScores, syncScores and resetScores
 * rebuild scoresById, the region and global lists, and the six-entry ranking, all held in static
 * collections shared by every caller.
 */
package com.ralrozo.an.friends;

import com.ralrozo.an.bonus.AchievementManager;
import com.ralrozo.an.bonus.GameScreen;
import com.ralrozo.an.bonus.GateManager;
import com.ralrozo.an.bonus.LevelMap;
import com.ralrozo.an.bonus.LevelSlotManager;
import com.ralrozo.an.bonus.MapPoint;
import com.ralrozo.an.board.PlayHistory;
import com.ralrozo.facebook.FacebookManager;
import com.ralrozo.tappedgeo.AppContext;
import com.ralrozo.tappedgeo.FriendsDatabase;
import com.ralrozo.tappedgeo.GameProgress;
import com.ralrozo.tappedgeo.IGT_GameActivity;
import com.ralrozo.tappedgeo.MainMenuScreen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderboardSync2 {

	/** Contains scores for each mode level*/
	private static final long[] modeLevelScores = new long[13];
	
	/** Endpoint scores for each mode */
	private static final long[] endpointScores = new long[13];
	
	
	/** Region scores that a user has */
	private static final long[] regionScores = new long[6];
	
	/** Last played points of each mode, four values per mode. */
	private static final int[][] lastPlayed = new int[13][4];
	
	/** Progress player point */
	private static int playerPoint;
	
	/** FB global score player */
	private static long globalScore;
	
	/* players score list */
	
	public static final Map<Integer, MapPoint> levelsById = new ConcurrentHashMap<Integer, MapPoint>(new HashMap<Integer, MapPoint>());
	/**
	 * Copies made in syncScores and loadRemoteScores; only entries whose score in the region
	 * chosen by LeaderboardSync.regionIndex is above zero are added.
	 */
	public static final List<ScoreEntry> playedPlayers = Collections.synchronizedList(new ArrayList<ScoreEntry>());  // players with a score in the current region
	public static final List<ScoreEntry> fbPlayers = Collections.synchronizedList(new ArrayList<ScoreEntry>());  // players with a global score
	/**
	 * Keyed by playerId, so a later entry with the same id replaces an earlier one;
	 * loadRemoteScores and resetScores both add the four GameProgress.worlds entries to it.
	 */
	public static final Map<String, ScoreEntry> scoresById = new ConcurrentHashMap<String, ScoreEntry>(new HashMap<String, ScoreEntry>());
	/**
	 * After buildRanking it holds one entry per sort index 1..6 when scoresById yields at least
	 * two distinct entries, and is empty otherwise.
	 */
	public static final List<ScoreEntry> rankedPlayers = Collections.synchronizedList(new ArrayList<ScoreEntry>());     // top players
	
	
	/**
	 * Zeroes only the cached remote values and clears levelsById; the score maps and player lists
	 * are left as they are.
	 */
	public static void resetProgress() {
		playerPoint = 0;
		globalScore = 0;
		
		for (int i = 0; i < 13; i++) { 
			 modeLevelScores[i] = 0; 
			 endpointScores[i] = 0;
			 for (int j = 0; j < 4; j++) {
		        	lastPlayed[i][j] = 0;
		     }
		}
		
		for (int i = 0; i < 6; i++) { 
			regionScores[i] = 0;
		}
		
		levelsById.clear();
		
	}
	
	
	/**
	 * Every key "1".."13" of "endptscore" must exist; a missing key throws JSONException, which is
	 * caught, so earlier slots keep their new values and the rest keep old ones, e.g. a missing
	 * "7" updates endpointScores[0..5] only.
	 */
	public static void parseScores(JSONObject jObj){
		try {
			JSONArray jScore = jObj.getJSONArray("score");
			JSONObject jPoint = jObj.getJSONObject("endptscore");
			
			endpointScores[0] = jPoint.getLong("1");
			endpointScores[1] = jPoint.getLong("2");
			endpointScores[2] = jPoint.getLong("3");
			endpointScores[3] = jPoint.getLong("4");
			endpointScores[4] = jPoint.getLong("5");
			endpointScores[5] = jPoint.getLong("6");
			endpointScores[6] = jPoint.getLong("7");
			endpointScores[7] = jPoint.getLong("8");
			endpointScores[8] = jPoint.getLong("9");
			endpointScores[9] = jPoint.getLong("10");
			endpointScores[10] = jPoint.getLong("11");
			endpointScores[11] = jPoint.getLong("12");
			endpointScores[12] = jPoint.getLong("13");
			
			// Each element overwrites the same static fields, so when "score" has several elements
			// only the last one's values remain.
			for (int i = 0; i < jScore.length(); i++) {
				JSONObject jTmp = jScore.getJSONObject(i);
				if (jTmp != null) {
					playerPoint = jTmp.getInt("point");
					globalScore = jTmp.getLong("fbglobal");
					
					JSONObject jRegion = jTmp.getJSONObject("region");
					JSONObject jModeScore = jTmp.getJSONObject("mode");
					
					modeLevelScores[0] = jModeScore.getLong("1");
					modeLevelScores[1] = jModeScore.getLong("2");
					modeLevelScores[2] = jModeScore.getLong("3");
					modeLevelScores[3] = jModeScore.getLong("4");
					modeLevelScores[4] = jModeScore.getLong("5");
					modeLevelScores[5] = jModeScore.getLong("6");
					modeLevelScores[6] = jModeScore.getLong("7");
					modeLevelScores[7] = jModeScore.getLong("8");
					modeLevelScores[8] = jModeScore.getLong("9");
					modeLevelScores[9] = jModeScore.getLong("10");
					modeLevelScores[10] = jModeScore.getLong("11");
					modeLevelScores[11] = jModeScore.getLong("12");
					modeLevelScores[12] = jModeScore.getLong("13");
					
					regionScores[0] = jRegion.getLong("1");
					regionScores[1] = jRegion.getLong("2");
					regionScores[2] = jRegion.getLong("3");
					
					regionScores[3] = jRegion.getLong("4");
					regionScores[4] = jRegion.getLong("5");
					regionScores[5] = jRegion.getLong("6");
				}
			}
			
			
			JSONArray jPlayedPoints = jObj.getJSONArray("lastplayedpts");
			// At most 13 rows are read; extra array entries are ignored and rows past a shorter
			// array keep their previous values.
			int playedCount = Math.min(jPlayedPoints.length(), lastPlayed.length);
			for (int i = 0; i < playedCount; i++) {
				String val = jPlayedPoints.getString(i);
				// For example "12~3~0~7" fills row i with 12, 3, 0, 7; parts past the fourth are
				// ignored, and a non-numeric part throws NumberFormatException, which the
				// JSONException handler does not catch.
				String[] parts = val.split("~");
				int partCount = Math.min(parts.length, lastPlayed[i].length);
				for (int j = 0; j < partCount; j++) {
		        	lastPlayed[i][j] = Integer.parseInt(parts[j]);
		        }
			} 
			
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	/** Load level info */
	public static void loadLevelInfo(JSONObject jObj) {
		
			// If "levelinfo" is missing, the catch skips everything below; otherwise
			// saveLevelProgress and saveModeCounts run even when no entry changed.
			try {
				JSONArray jPointList = jObj.getJSONArray("levelinfo");
				// Key and value are both the level id, so the map acts as a set of changed ids
				// passed to commitLevels.
				Map<Integer, Integer> changedPointMap = new ConcurrentHashMap<Integer, Integer>(new HashMap<Integer, Integer>());
				
				for (int i = 0; i < jPointList.length(); i++) {
					
					LeaderboardSync2.parseLevelEntry( jPointList.getJSONObject(i), changedPointMap);
				
				}
				// commit changes
				if (changedPointMap.size() > 0) {
					// The points preferences are committed before commitLevels reloads the changed
					// ids with GameProgress.loadPoints.
					GameProgress.pointsPrefs.commitEditor();
					LeaderboardSync2.commitLevels(changedPointMap);
				}
				
				 // save level score and level id
				LeaderboardSync2.saveLevelProgress();
				LeaderboardSync2.saveModeCounts();
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}
	
	/** Recalculate number of levels played and completed in each mode */
	private static void saveModeCounts() {
		// point.modeId is 1-based and must be 1..13, or the array index is out of range.
		int[] levelsBeaten = new int[13];
		// Over every point in LevelMap.pointsById, a locked point counts as played and a completed
		// one as beaten for its mode; the counts are stored as
		// "modeLevelsPlayed1".."modeLevelsPlayed13" and "modeLevelsCompleted1".."13", committed
		// once, and only then are achievements and gates re-evaluated.
		int[] levelsPlayed = new int[13];
		
		for (Map.Entry<Integer, MapPoint> mp : LevelMap.pointsById.entrySet()) {
			MapPoint point = mp.getValue();
			if (point.locked) {
				levelsPlayed[point.modeId-1]++;
			}
			if (point.completed) {
				levelsBeaten[point.modeId-1]++;
			}
		}
		
		for (int j = 0; j < 13; j++) {
			GameProgress.modePrefs.setInt("modeLevelsPlayed" + (j+1), levelsPlayed[j], false);
			GameProgress.modePrefs.setInt("modeLevelsCompleted" + (j+1), levelsBeaten[j], false);
		}
		
		GameProgress.modePrefs.commitEditor();
		
		AchievementManager.updateAll(AppContext.getContext(), true);
		GateManager.unlockReadyGates();
	}
	
	/** Save level progress, done by comparing total score and setting level to whichever
	 * has higher score.
	 */
	private static void saveLevelProgress() {
		
		// save level scores
		for (int i = 0; i < 13; i++) {
			// Local and remote differences are compared per mode, ties going to the remote side;
			// e.g. local 500 and 100 give 400, remote 900 and endpoint 300 give 600, and since 400
			// <= 600 mode 3 takes the remote history.
			if (GameProgress.getModeScore(i+1, false)-GameProgress.getModeScore(i+1, true) <=  (modeLevelScores[i] - endpointScores[i])) {  
				// Save play history
				for (int j = 0; j < 4; j++) {
					// Writes four keys per mode, e.g. "prePlayedPoints3_0" to "prePlayedPoints3_3"
					// for i = 2.
					PlayHistory.prefs.setInt("prePlayedPoints" + (i+1) + "_" + j, lastPlayed[i][j], true);
				}
				
				// set last played point
				if (lastPlayed[i][0] != 0) {
					MapPoint lastPlayedPoint = LevelMap.pointsById.get(lastPlayed[i][0]);
					PlayHistory.setModeDifficulty(lastPlayedPoint.lockKeyA, lastPlayedPoint.modeId);
				}
				
			}
		
		}
		
		
		// if the remote points are more, then set current level to remote level
		if (GameProgress.getGlobalScore() <= globalScore) {
				
			// Reached only when the local global score is at most the remote one; for a remote
			// level other than 1 the tutorial, HUD animation, gestures and intro screen are turned
			// off, while level 1 leaves them as they are.
			if (playerPoint != 1) { 
				GameScreen.showTutorial = false;
				MainMenuScreen.hudAnimation.resetProgress();
				AppContext.getRenderer().gestureHandler.setActive(false);
				AppContext.getActivity();
				IGT_GameActivity.introScreen.enabled = false;
			}
			LevelMap.setCurrentLevel(playerPoint);
			MainMenuScreen.levelsDirty = true;
		}	
	}
	
	/**
	 * Reloads the changed points and updates the scores
	 * @param pointList changed point ids
	 */
	private static void commitLevels(Map<Integer, Integer> pointList) {
		// Each changed id is reloaded once, and scores are recomputed a single time after all
		// reloads.
		for (Map.Entry<Integer, Integer> point : pointList.entrySet()) {
			GameProgress.loadPoints(point.getValue().intValue()); 
		}
		GameProgress.updateScores();
		LevelSlotManager.setRefreshPending(true);
	}
	
	/**
	 * Parses remote level entry
	 */
	private static void parseLevelEntry(JSONObject jTmp, Map changedList) {
		// A remote entry replaces the local point unless one of the two checks below keeps the
		// local point in levelsById and returns early.
		if (jTmp != null) {
			try {
				int levelId = jTmp.getInt("point");
				MapPoint point = GameProgress.getLevel(levelId);
				// if point already have a qualified score, then do not replace with remote
				if (point.bestScore > 0) {
					// For example local best 800 against remote 600 keeps local; local best 500
					// with bestValue 3 against remote 600 with star 2 also keeps local; a remote
					// score of 0 never replaces a scored local point.
					if (jTmp.getInt("score") == 0 || point.bestScore > jTmp.getInt("score") || point.bestValue > jTmp.getInt("star")) {  // store local point from higher score or higher rank
						levelsById.put(point.pointId, point);
						return;
					}
				} 
				// no local score: keep the local point if it has more attempts than the remote one
				else {
					// A remote entry with a nonzero score always replaces an unscored local point,
					// whatever the attempt counts.
					if (jTmp.getInt("score") == 0 && point.attempts > jTmp.getInt("attempts")) {
						levelsById.put(point.pointId, point);
						return;
					}
				}
					
				changedList.put(levelId, levelId);
				
				point.pointId = jTmp.getInt("point");
				point.rewardType = jTmp.getInt("level");
				point.modeId = jTmp.getInt("mode");
				// Any status of 1 or more reads as true; 0 or a negative value reads as false.
				point.unlocked = jTmp.getInt("unlock_status") < 1 ? false : true;
				point.locked = jTmp.getInt("reach_status") < 1 ? false : true;
				point.completed = jTmp.getInt("complete_status") < 1 ? false : true;
				point.newRecord = true;
				point.bestScore = jTmp.getInt("score");
				point.bestValue = jTmp.getInt("star");
				point.lockKeyB = jTmp.getInt("pointprob");
				point.attempts = jTmp.getInt("attempts");
				
				point.lockKeyA = jTmp.getInt("modediff");
				
				// The checksum is computed after every field is assigned, so it covers the remote
				// values; saveLevel writes it as part 0.
				point.checksum = LeaderboardSync.computeLevelChecksum(point);
				
				saveLevel(point);
				
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/** Save current level configuration */
	public static void saveLevel(MapPoint point) {
		// The point is written as "~"-joined parts with indexes 0..13 overwritten, so the parts
		// array needs at least 14 entries; any parts past 13 are kept as they were read.
		if (point != null) {
			String[] tmpParts = GameProgress.getPointsParts(point.pointId); 
			// A stored string giving at most one part is replaced by the default parts before the
			// fields are written.
			if (tmpParts.length <= 1) {
				tmpParts = GameProgress.defaultPointsParts();
			}
			if (tmpParts != null) {
			  tmpParts[0] = point.checksum+"";
			  tmpParts[1] = point.category +"";
			  tmpParts[2] = point.pointId +"";
			  tmpParts[3] = point.modeId +"";
			  tmpParts[4] = point.rewardType +"";
			  // Booleans in parts 5, 6, 7 and 10 are stored as the text "true" or "false".
			  tmpParts[5] = point.unlocked +"";
			  tmpParts[6] = point.locked +"";
			  tmpParts[7] = point.completed +"";
			  tmpParts[8] = point.bestScore +"";
			  tmpParts[9] = point.bestValue +"";
			  tmpParts[10] = point.newRecord +"";
			  tmpParts[11] = point.lockKeyA +"";
			  tmpParts[12] = point.lockKeyB +"";
			  tmpParts[13] = point.attempts +"";
			}
			  
			StringBuilder sb = new StringBuilder();
			  
			  // Joins without a trailing separator: parts "a", "b", "c" become "a~b~c".
			  for (int c = 0; c < tmpParts.length; c++) {
			  	if (c == tmpParts.length-1){
			  		sb.append(tmpParts[c]);
		  		}
			  	else{
			  		sb.append(tmpParts[c]).append("~");
		  		}
			  }
			  
			  GameProgress.putPointsString(point.pointId, sb.toString(), 2, false);
		}
	}
	
	/**
	 * Updates the current user's entry with the local scores and rebuilds the player lists
	 */
	public static void syncScores() {
	  	
		// Only the entry whose playerId matches the current Facebook user gets the local level,
		// six region scores and global score; all other entries are left unchanged.
		for (Map.Entry<String, ScoreEntry> entry : scoresById.entrySet()) {
			ScoreEntry score = entry.getValue();	
			if (score.playerId.equals(FacebookManager.getCurrentUserFromMap().userId)){
				score.points = LevelMap.getCurrentLevel();
				score.modeScores[0] = GameProgress.getRegionScore(1);
				score.modeScores[1] = GameProgress.getRegionScore(2);
				score.modeScores[2] = GameProgress.getRegionScore(3);
				score.modeScores[3] = GameProgress.getRegionScore(4);
				score.modeScores[4] = GameProgress.getRegionScore(5);
				score.modeScores[5] = GameProgress.getRegionScore(6);						
				score.globalScore = GameProgress.getGlobalScore();
			}
		}

		playedPlayers.clear();
		fbPlayers.clear();
		for (String id : scoresById.keySet()) {
			// ScoreEntry does not override equals, so contains compares identity and each fresh
			// copy is added whenever its score is above zero.
			ScoreEntry scoreByRegion = new ScoreEntry(scoresById.get(id));
			ScoreEntry scoreByGlobal = new ScoreEntry(scoresById.get(id));
			if (scoreByRegion.modeScores[LeaderboardSync.regionIndex] > 0 && !playedPlayers.contains(scoreByRegion) ) {
				playedPlayers.add(scoreByRegion);
			}
			if (scoreByGlobal.globalScore > 0 && !fbPlayers.contains(scoreByGlobal)) {
		    	fbPlayers.add(scoreByGlobal);
		    }
		}
		
		// save changes to database
		FriendsDatabase.saveFriends(AppContext.getContext(), scoresById, true);
		
		// Tab 1 sorts by the current region and tab 2 by friend score; any other tab leaves the
		// lists in map order.
		switch (Leaderboard.tab){
		case 1:
			Leaderboard.sortRegionBy(LeaderboardSync.regionIndex);
			break;
		case 2:
			Leaderboard.sortFriendsByScore();
			break;
		}
		
		buildRanking();
		
		// Syncing is allowed again and the retry counter reset only after the lists and ranking
		// are rebuilt.
		LeaderboardSync.syncAllowed = true;
		LeaderboardSync.resetRetryCount(1);
	}
	
	/**
	 * Catches any Exception, so a failure midway leaves scoresById partly filled and skips the
	 * list rebuild, database save, ranking, sync flags and "syncTime".
	 */
	public static void loadRemoteScores(JSONObject jObj){
		try {
			JSONArray users = jObj.getJSONArray("score");
			
			scoresById.clear();
			for (int i = 0; i < users.length(); i++) {
				JSONObject friendScore = users.getJSONObject(i);
				// "fbglobal" is read as a string and parsed to a long.
				long globalScore = Long.parseLong(friendScore.getString("fbglobal"));
				
				if (friendScore != null) {
					JSONObject cleansers = friendScore.getJSONObject("region"); 
					ScoreEntry entry = new ScoreEntry(6, 13);
					
					entry.points = friendScore.getInt("point");
					entry.playerId = friendScore.getString("id");
					
					// Names come from the Facebook user with that id, or "PLAYER" when none is
					// found.
					if (FacebookManager.getUserById(entry.playerId) != null) {
						entry.playerName = FacebookManager.getUserById(entry.playerId).name;
					} else {
						entry.playerName = "PLAYER";
					}
					
					// Names of eight or more characters are cut to the first eight, e.g.
					// "ABCDEFGHIJ" becomes "ABCDEFGH".
					if (entry.playerName.length() >= 8) {
						entry.playerName = entry.playerName.substring(0, 8);
					}
					
					// Region keys "1".."6" are read as ints into the six-slot long array.
					entry.modeScores[0] = cleansers.getInt("1");
					entry.modeScores[1] = cleansers.getInt("2");
					entry.modeScores[2] = cleansers.getInt("3");
					
					entry.modeScores[3] = cleansers.getInt("4");
					entry.modeScores[4] = cleansers.getInt("5");
					entry.modeScores[5] = cleansers.getInt("6");
							
					entry.globalScore = globalScore;
					scoresById.put(entry.playerId, entry);
				}
			}
			
			// The world entries are put after the remote ones, so they replace any remote entry
			// with the same playerId.
			for (int i = 0 ; i < 4; i++) {
				scoresById.put(GameProgress.worlds[i].playerId, GameProgress.worlds[i]);
			}

			playedPlayers.clear();
			fbPlayers.clear();
			for (String id : scoresById.keySet()) {
				ScoreEntry scoreByRegion = new ScoreEntry(scoresById.get(id));
			    ScoreEntry scoreByGlobal = new ScoreEntry(scoresById.get(id));
			    if (scoreByRegion.modeScores[LeaderboardSync.regionIndex] > 0 && !playedPlayers.contains(scoreByRegion) ) {
					playedPlayers.add(scoreByRegion);
				}
			    if (scoreByGlobal.globalScore > 0 && !fbPlayers.contains(scoreByGlobal)) {
			    	fbPlayers.add(scoreByGlobal);
			    }
			}
			
			FriendsDatabase.saveFriends(AppContext.getContext(), scoresById, true);
			
			switch (Leaderboard.tab){
			case 1:
				Leaderboard.sortRegionBy(LeaderboardSync.regionIndex);
				break;
			case 2:
				Leaderboard.sortFriendsByScore();
				break;
			}
			
			buildRanking();
			
			LeaderboardSync.syncAllowed = true;
			// Stored in milliseconds, only when the whole load has succeeded.
			IGT_GameActivity.globalPreferences.setLong("syncTime", System.currentTimeMillis(), true); // save time of last sync;
			LeaderboardSync.resetRetryCount(1); // reset retry count
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Collects distinct entries from scoresById, then for each sort index 1..6 sorts the list with
	 * ScoreComparator and takes its last element; with fewer than two entries the ranking is left
	 * empty.
	 */
	private static void buildRanking() {
		List<ScoreEntry> playerList = new ArrayList<ScoreEntry>();
		for (String id : scoresById.keySet()) {
			if (!playerList.contains(scoresById.get(id))) {
	    		playerList.add(scoresById.get(id));
	    	}
		}
		
		rankedPlayers.clear();
		int listCount = playerList.size() - 1;
		if (listCount > 0) {
			for (int i = 1; i <= 6; i++) {  // top player of each sorted list
				// The sort index is static state on ScoreComparator and must be set before each
				// sort.
				ScoreComparator.setSortIndex(i);
				Collections.sort(playerList, new ScoreComparator());
				rankedPlayers.add(playerList.get(listCount));
			}
		}
		
		// Obtain special flag for various top players for each region
		PlayerType:
		for (int i = 0; i < 6 ; i++) {
			// Slot i holds the leader for sort index i+1; when that is the local player, by
			// Facebook id if logged in and device id otherwise, invite flag i+1 is set.
			ScoreEntry score = rankedPlayers.get(i);
			if (FacebookManager.isLoggedIn()) {
				if (score.playerId.equals(FacebookManager.getCurrentUserFromMap().userId)) {
					GameProgress.setInviteFriendsFlag(i+1);
					continue PlayerType;
				}
			} else {
				if (score.playerId.equals(LeaderboardSync.getDeviceId())) {
					GameProgress.setInviteFriendsFlag(i+1);
					continue PlayerType;
				}
			}
		}	
		
	}
	
	/**
	 * Rebuilds scoresById without network data from the four world entries and a "Me" entry keyed
	 * by the device id, then re-ranks; playedPlayers and fbPlayers are not rebuilt.
	 */
	public static void resetScores() {
		
		scoresById.clear();
		for (int i = 0 ; i < 4; i++) {
			scoresById.put(GameProgress.worlds[i].playerId, GameProgress.worlds[i]);
		}
		
		ScoreEntry localUser = new ScoreEntry(6, 13);
		
		localUser.points = LevelMap.getCurrentLevel();
		
			localUser.playerId = LeaderboardSync.getDeviceId() + "";
			localUser.playerName = "Me";

	        long gScore = 0;
			
			for (int j = 0; j < 6; j++) {
				localUser.modeScores[j] = GameProgress.getRegionScore(j+1);
				
				// The global score is the sum of the six region scores, e.g. 100, 0, 250, 0, 0 and
				// 50 give 400.
				gScore += localUser.modeScores[j];
			}
			localUser.globalScore = gScore;
			
			scoresById.put(localUser.playerId, localUser);
			
		buildRanking();
	}
	
	
}
