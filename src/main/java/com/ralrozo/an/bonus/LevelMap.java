/*
 * Loads the level map from asset text into static maps keyed by point id, writes default
 * saved-progress strings on first run, and records level results. The constructor runs
 * loadMapPoints, then loadSubPoints, then initializeMap. loadMapPoints reads six lines of region
 * coordinates and 510 point records, and loadSubPoints groups path coordinates by point pair.
 * initializeMap generates two 20-point chunks per area once, guarded by progress flag 0.
 * completePoint marks a finished point, unlocks children, raises best values and persists. All
 * state is static, so a second instance reloads into the same maps; the file lines are cached
 * after the first read.
 */
package com.ralrozo.an.bonus;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.graphics.PointF;

import com.ralrozo.an.board.BringMeDownMode;
import com.ralrozo.an.board.ButterflyMode;
import com.ralrozo.an.board.CatchTheFlagMode;
import com.ralrozo.an.board.FreezingCandyMode;
import com.ralrozo.an.board.GemManiaModes;
import com.ralrozo.an.board.GemModeLogic;
import com.ralrozo.an.board.LevelLoader;
import com.ralrozo.an.board.MiningGems;
import com.ralrozo.an.board.ReducingCandyMode;
import com.ralrozo.an.board.RevealItMode;
import com.ralrozo.an.board.SnowFallMode;
import com.ralrozo.an.board.SpiderMode;
import com.ralrozo.an.board.WordManiaGame;
import com.ralrozo.an.friends.FeedStoryPoster;
import com.ralrozo.an.friends.LeaderboardSync;
import com.ralrozo.tappedgeo.AppContext;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.GameProgress;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.IGT_GameActivity;
import com.ralrozo.tappedgeo.LifeManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Maintains all the levelmap data
 * 
 * All points are stored in maps keyed by point id
 */

public class LevelMap {

	/**
	 * Area count; area index i maps to region and mode number i + 1 in createPoints and
	 * initializeMap.
	 */
	public static final int TOTAL_AREAS = 13;

	/**
	 * Whitespace-stripped, non-comment lines of the map asset, kept across loads so the file is
	 * opened only while this list is empty.
	 */
	private static final ArrayList<String> mapLines = new ArrayList<String>();
	public static int pointCount;

	/**
	 * Live point records by id; the child lookups, completePoint and the position code read and
	 * update these.
	 */
	static public final HashMap<Integer, MapPoint> pointsById = new HashMap<Integer, MapPoint>();
	/**
	 * Per-point copies made at load time with reward info applied, kept apart from the live
	 * records.
	 */
	static public final HashMap<Integer, MapPoint> savedPointsById = new HashMap<Integer, MapPoint>();
	/**
	 * Path coordinate groups keyed by makeKey of the two point ids they join.
	 */
	public static final HashMap <Integer, SubPointGroup> subPointGroups = new HashMap <Integer, SubPointGroup> ();

	/**
	 * Set only by a successful completePoint on a point of kind 102.
	 */
	static public boolean bonusUnlocked;
	/**
	 * Map position of the current level, refreshed whenever the current level is set.
	 */
	static public final PointF currentPosition = new PointF();

	/**
	 * Map points load before initializeMap runs, and the loop loads worlds 1 through 13 with 0 as
	 * the second argument.
	 */
	public LevelMap(Context context) {

		loadMapPoints();
		loadSubPoints();

		initializeMap();

		for (int i = 0; i < TOTAL_AREAS; i++)
			GameRenderer.endpointMapScreen.loadWorld(i + 1, 0);
	}

	/**
	 * Build a chunk
	 * @param category  Area
	 * @param start     Starting point id
	 */
	public static void createPoints(int category, int start) {
		// A chunk is 20 points: start 0 covers i = 0..19 and start 20 covers i = 20..39, so area 0
		// with start 20 yields ids makeId(1, 21) through makeId(1, 40).
		final int count = 20;
		for (int i = start; i < start + count; i++) {
			MapPoint point = new MapPoint();
			point.checksum = 0;
			point.category = RegionPainter.regionValues[category];
			point.pointId = EndpointMapScreen.makeId(category + 1, i + 1);
			point.modeId = category + 1;
			point.childCount = 1;
			// A single child at pointId + 1 links each point to the next id.
			point.childIds[0] = point.pointId + 1;
			// Only i == 0 starts unlocked, so a chunk built with start 20 has no unlocked point.
			point.unlocked = i == 0 ? true : false;
			point.locked = false;
			point.completed = false;
			point.bestScore = 0;
			point.bestValue = 0;
			point.newRecord = false;
			point.lockKeyA = -1;
			point.lockKeyB = -1;
			point.attempts = 0;

			// The reward lookup returns a pair: index 0 becomes rewardType and index 1 is the
			// amount.
			int [] rewardInfo = DifficultyManager.getLevelRewards(point.modeId, point.pointId);

			int rewardAmount = rewardInfo[1];
			point.rewardType = rewardInfo[0];

			// The record is 14 fields, each followed by '~', in the order checksum, category, id,
			// mode, reward type, unlocked, locked, completed, best score, best value, new record,
			// two lock keys, attempts; booleans appear as "true" or "false".
			String data = "";
			data +=  point.checksum + "~";
			data +=  point.category + "~";
			data +=  point.pointId + "~";
			data +=  point.modeId + "~";
			data +=  point.rewardType + "~";
			data +=  point.unlocked + "~";
			data +=  point.locked + "~";
			data +=  point.completed + "~";
			data +=  point.bestScore + "~";
			data +=  point.bestValue + "~";
			data +=  point.newRecord + "~";
			data +=  point.lockKeyA + "~";
			data +=  point.lockKeyB + "~";
			data +=  point.attempts + "~";

			GameProgress.saveLevelString (point.pointId, ""+data);

			// Only the first point of a chunk is put into EndpointMapScreen.pointsById; the rest
			// exist only as saved strings.
			if (i == 0)
				EndpointMapScreen.pointsById.put(point.pointId, point);
		}
	}

	/**
	 * Build everything for fresh start
	 */
	private static void initializeMap() {

		// Flag 0 marks that generation has run; it is set only after everything is committed, so a
		// run that stops early repeats in full next time.
		if (GameProgress.getFlag(0)) {
			return;
		}

		for (int i = 0; i < TOTAL_AREAS; i++) {

			// Reset once per area, before both of its chunks.
			DifficultyManager.resetPage();
			
			// make two chunks of 20 for each
			for (int i2 = 0; i2 < 2; i2++) {
				// Chunks start at 0 and 20, and levels are committed after each chunk.
				createPoints(i, i2 * 20);
				GameProgress.commitLevels ();
			}
			
			int region = i+1;
			// Each region is recorded as 40 generated points with 1 unlocked.
			GameProgress.setTotGenerated(region, 40);
			GameProgress.setTotUnlocked(region, 1);
		}

		GameProgress.commitPoints();

		GameProgress.setFlag(0);
	}

	/**
	 * Read in entire map 
	 */
	private static void loadMapPoints () {
		AssetManager assets = AppContext.getContext().getAssets();

		ArrayList<String> mapLines = LevelMap.mapLines;
		// The asset is read only while the cache is empty.
		if (mapLines.isEmpty()) {
			try {
				InputStream fstream = assets.open ("Map/Map_Files/mappoints.txt");
				InputStreamReader in = new InputStreamReader (fstream);
				BufferedReader br = new BufferedReader (in);
				String strLine;
				do {
					strLine = br.readLine ();
					if (strLine != null)
						strLine = strLine.replaceAll("\\s", "");
					if (strLine != null && !strLine.startsWith("//") && strLine.trim().length() != 0) {
						strLine.trim();
						mapLines.add(strLine);
					}
				} while (strLine != null);
				fstream.close ();
				in.close ();
			} catch (Exception e) {
				e.printStackTrace ();
				System.err.println (e.toString ());
			}
		}

		String[] values = null;
		// The first six lines hold five '~'-separated integers each, stored in row i of
		// RegionPainter.regionCoords.
		for (int i = 0; i < 6; i++) {
			values = mapLines.get (i).split ("~");
			RegionPainter.regionCoords[i][0] = Integer.parseInt (values[0]);
			RegionPainter.regionCoords[i][1] = Integer.parseInt (values[1]);
			RegionPainter.regionCoords[i][2] = Integer.parseInt (values[2]);
			RegionPainter.regionCoords[i][3] = Integer.parseInt (values[3]);
			RegionPainter.regionCoords[i][4] = Integer.parseInt (values[4]);
		}
		for (int i = 6; i < 516; i++) {
			values = mapLines.get (i).split ("[~,=]");
			MapPoint point = new MapPoint ();
			point.category = Integer.parseInt (values[0]);
			point.pointId = Integer.parseInt (values[1]);
			point.posX = Integer.parseInt (values[2]);
			point.posY = Integer.parseInt (values[3]);
			point.modeId = Integer.parseInt (values[4]);
			point.rewardType = Integer.parseInt (values[5]);
			point.starsRequired = Integer.parseInt (values[6]);

			point.childCount = Integer.parseInt (values[7]);

			int incrementals = 8;

			// childIds holds 5 entries, so a record must not list more than 5 children.
			for (int i2 = 0; i2 < point.childCount; i2++)
				point.childIds[i2] = Integer.parseInt (values[incrementals++]);

			point.extraValue = Integer.parseInt (values[incrementals++]);

			// Only ids of 900 and above carry the extra secondary field, which shifts where the
			// optional kind is read.
			if (point.pointId >= 900)
				point.secondaryValue = Integer.parseInt (values[incrementals++]);

			// Kind is optional; kind 101 is followed by two more integers.
			if (incrementals < values.length) {
				point.kind = Integer.parseInt (values[incrementals++]);
				if (point.kind == 101) {
					point.bonusParamA = Integer.parseInt (values[incrementals++]);
					point.bonusParamB = Integer.parseInt (values[incrementals++]);
				}
			}

			// Point 1 starts both unlocked and locked; every other point starts with both false.
			if (point.pointId == 1) {
				point.unlocked = true;
				point.locked = true;
			} else {
				point.unlocked = false;
				point.locked = false;
			}
			point.completed = false;
			// While "DefMapPoints" is false, each parsed point gets a default saved string; the
			// flag is set only after the loop, so all 510 are written in one pass.
			boolean defaultPointsLoaded = IGT_GameActivity.preferences.getBoolean ("DefMapPoints", false, false);
			if (!defaultPointsLoaded) {
				point.attempts = 0;
				point.lockKeyA = -1;
				point.lockKeyB = -1;
				String data = "";
				data +=  point.checksum + "~";
				data +=  point.category + "~";
				data +=  point.pointId + "~";
				data +=  point.modeId + "~";
				data +=  point.rewardType + "~";
				data +=  point.unlocked + "~";
				data +=  point.locked + "~";
				data +=  point.completed + "~";
				data +=  point.bestScore + "~";
				data +=  point.bestValue + "~";
				data +=  point.newRecord + "~";
				data +=  point.lockKeyA + "~";
				data +=  point.lockKeyB + "~";
				// Here the last field has no trailing '~', unlike the records built in
				// createPoints.
				data +=  point.attempts + "";

				GameProgress.saveLevelString (point.pointId, data);
			}

			// A second MapPoint is filled through GameProgress.copyLevel and given reward info for
			// savedPointsById, while the parsed point goes into pointsById.
			MapPoint p = new MapPoint ();
			GameProgress.copyLevel (point, p);
			applyRewardInfo (p);
			savedPointsById.put (point.pointId, p);
			pointsById.put (point.pointId, point);
		}
		if (!IGT_GameActivity.preferences.getBoolean ("DefMapPoints", false, false)) {
			IGT_GameActivity.preferences.setBoolean ("DefMapPoints", true, true);
			GameProgress.commitPoints ();
		}

		// Saved state is loaded per point only after the defaults exist, and then the current
		// position is set.
		for (Map.Entry<Integer, MapPoint> entry : pointsById.entrySet ()) {
			GameProgress.loadPoints (entry.getValue().pointId);
		}

		updateCurrentPosition();
	}

	/**
	 * Get the subpoints
	 */
	private void loadSubPoints() {

    	AssetManager assets = AppContext.getContext().getAssets();

		try{
		  // Each line is "idA~idB~x~y"; lines for the same pair append in file order to one group,
		  // and an exception only prints its trace, keeping the groups already read.
		  InputStream fstream = assets.open("subpoints.txt");
		  InputStreamReader in = new InputStreamReader(fstream);
		  BufferedReader br = new BufferedReader(in);
		  String strLine;
		  do {
		    strLine = br.readLine();
		    if (strLine != null && !strLine.startsWith("//") && strLine.trim().length() != 0) {
		    String [] entries = strLine.split("~");

		    int keyA = (Integer.parseInt(entries[0]));
		    int keyB = (Integer.parseInt(entries[1]));
		    int key = makeKey(keyA, keyB);

		    if (subPointGroups.containsKey(key)) {
		    	SubPointGroup subPoint = subPointGroups.get(key);
		    	// A group holds 15 coordinates, so a sixteenth line for one pair runs past the
		    	// array.
		    	subPoint.points[subPoint.count].x = Integer.parseInt(entries[2]);
		    	subPoint.points[subPoint.count].y = Integer.parseInt(entries[3]);
		    	subPoint.count ++;
		    } else {
		    	SubPointGroup subPoint = new SubPointGroup();
		    	subPoint.ids[0] = keyA;
		    	subPoint.ids[1] = keyB;
		    	subPoint.points[subPoint.count].x = Integer.parseInt(entries[2]);
		    	subPoint.points[subPoint.count].y = Integer.parseInt(entries[3]);
		    	subPoint.count ++;
		    	subPointGroups.put(key, subPoint);
		    }
		    }
		  } while (strLine != null);

		  fstream.close();
		  in.close();

		}catch (Exception e){//Catch exception if any
		  e.printStackTrace();
		}
	}

	/**
	 * A grouping of sub locations between two points
	 *
	 */
	class SubPointGroup {
		/**
		 * Fifteen points are preallocated; count is how many are filled and ids keeps the pair as
		 * read. The class is an inner class, so instances need an enclosing LevelMap, which
		 * loadSubPoints has as an instance method.
		 */
		public final Point[] points = new Point[15];
		final int[] ids = new int[2];
		int count = 0;
		public SubPointGroup() {
			for (int i = 0; i < 15; i++)
				points[i] = new Point();
		}
	}

	/**
	 * Looks up the reward data for this level's mode and tier and stores whether the level has a reward
	 * @param level  Level to update
	 */
	private static void applyRewardInfo (MapPoint level) {
		final int [] rewardInfo = new int [2];
		// rewardType is a 1-based tier: rewardType 1 reads index 0 of the mode's level table, and
		// rewardType 0 gives index -1 and throws.
		final int tier = level.rewardType - 1;

		// A modeId outside 1 to 13 matches no case, leaving both entries 0, so the point gets no
		// reward.
		switch (level.modeId) {
		case 1:
			rewardInfo[0] = LevelLoader.levels[tier].rewardId;
			rewardInfo[1] = LevelLoader.levels[tier].rewardAmount;
			break;
		case 2:
			rewardInfo[0] = ButterflyMode.levels[tier].rewardId;
			rewardInfo[1] = ButterflyMode.levels[tier].rewardAmount;
			break;
		case 3:
			rewardInfo[0] = GemManiaModes.levels[tier].rewardId;
			rewardInfo[1] = GemManiaModes.levels[tier].rewardAmount;
			break;
		case 4:
			rewardInfo[0] = WordManiaGame.levels[tier].rewardId;
			rewardInfo[1] = WordManiaGame.levels[tier].rewardAmount;
			break;
		case 5:
			rewardInfo[0] = MiningGems.levels[tier].rewardId;
			rewardInfo[1] = MiningGems.levels[tier].rewardAmount;
			break;
		case 6:
			rewardInfo[0] = SnowFallMode.levels[tier].rewardId;
			rewardInfo[1] = SnowFallMode.levels[tier].rewardAmount;
			break;
		case 7:
			rewardInfo[0] = FreezingCandyMode.levels[tier].rewardId;
			rewardInfo[1] = FreezingCandyMode.levels[tier].rewardAmount;
			break;
		case 8:
			rewardInfo[0] = BringMeDownMode.levels[tier].rewardId;
			rewardInfo[1] = BringMeDownMode.levels[tier].rewardAmount;
			break;
		case 9:
			rewardInfo[0] = GemModeLogic.levelRecords[tier].rewardId;
			rewardInfo[1] = GemModeLogic.levelRecords[tier].rewardAmount;
			break;
		case 10:
			rewardInfo[0] = RevealItMode.levels[tier].rewardId;
			rewardInfo[1] = RevealItMode.levels[tier].rewardAmount;
			break;
		case 11:
			rewardInfo[0] = ReducingCandyMode.levels[tier].rewardId;
			rewardInfo[1] = ReducingCandyMode.levels[tier].rewardAmount;
			break;
		case 12:
			rewardInfo[0] = CatchTheFlagMode.levels[tier].rewardId;
			rewardInfo[1] = CatchTheFlagMode.levels[tier].rewardAmount;
			break;
		case 13:
			rewardInfo[0] = SpiderMode.levels[tier].rewardId;
			rewardInfo[1] = SpiderMode.levels[tier].rewardAmount;
			break;
		}
		
		// A reward id of 0 means no reward, and the amount is then ignored.
		if (rewardInfo[0] == 0) {
			level.hasReward = false;
			level.rewardValue = 0;
		} else {
			level.hasReward = true;
			level.rewardValue = rewardInfo[1];
		}

	}
	/**
	 * @param pointId  ID of the point.  If it has at most two children return the first child that is unlocked and not locked.
	 * @return the id of that child, otherwise pointId
	 */
	public static int findUnlockedParent (int pointId) {
		MapPoint level = pointsById.get(pointId);
		int out = pointId;
		// An unknown id or a point with more than two children returns the input id unchanged.
		if (level == null || level.childCount > 2)
			return out;
		for (int i = 0; i < level.childCount; i++) {
			MapPoint child = pointsById.get (level.childIds[i]);
			if (child.unlocked && !child.locked) {
				out = child.pointId;
				break;
			}
		}
		return out;
	}
	
	/**
	 * Starts the path from the selected point to its first adjacent playable child
	 */
	public static void unlockAdjacent () {
		// GateRenderer.getSelectedLevelId is used here as the selected point id.
		MapPoint level = pointsById.get (GateRenderer.getSelectedLevelId());
		// Same guard as findUnlockedParent: nothing starts for an unknown selection or more than
		// two children.
		if (level == null || level.childCount > 2)
			return;
		for (int i = 0; i < level.childCount; i++) {
			MapPoint child = pointsById.get (level.childIds[i]);
			// Children are checked in order, and the first one that matches either test starts the
			// path; if none match, nothing happens.
			if (child.childCount == 1 && child.kind == 100 && child.pointId != 1) {
				GameScreen.beginLevelPath (level.pointId, child.pointId);
				return;
			}
			if (child.unlocked && !child.completed) {
				GameScreen.beginLevelPath (level.pointId, child.pointId);
				return;
			}
		}
	}

	/**
	 * Update the point's children
	 * @param pointId
	 * @param value
	 * @param sync
	 */
	private static void updateChildren (int pointId, int value, boolean sync) {
		final MapPoint point = pointsById.get (pointId);
		// Children that are already completed keep their saved record; each other child is saved
		// with the given value.
		for (int i = 0; i < point.childCount; i++) {
			int childPointId = point.childIds[i];
			MapPoint point2 = pointsById.get (childPointId);
			if (!point2.completed)
				GameProgress.saveTappedRecord (point2, value, sync);
		}
	}

	/**
	 * Update internal map with point data
	 * @param pointId
	 * @param tinyId
	 * @param sync
	 */
	public static void setPointState (int pointId, int tinyId, boolean sync) {
		// tinyId is passed through as the record value; completePoint uses 9 for the point itself
		// and 10 for its children.
		GameProgress.saveTappedRecord(pointsById.get (pointId), tinyId, sync);
	}

	/**
	 * Finalize level completion
	 * @param levelId
	 * @param success
	 */
	public static void completePoint (int levelId, boolean success) {

		// FPS is logged first, whatever the outcome.
		IGT_GameActivity.logFpsGameEvent (GameRenderer.getAverageFps());

		final MapPoint level = pointsById.get (levelId);

		if (success) {
			// Preference 99 is raised to 0 when negative, before it is compared with bestScore
			// below.
			if (IGT_GameActivity.preferences.getInt(99, 0, false) <= 0)
				IGT_GameActivity.preferences.setInt(99, 0, true);
			// The per-mode completion counter grows only the first time a point is completed.
			if (!level.completed) {
				int levelsDone = GameProgress.modePrefs.getInt ("modeLevelsCompleted" + level.modeId, 0, false);
				levelsDone++;
				GameProgress.modePrefs.setInt ("modeLevelsCompleted" + level.modeId, levelsDone, true);
			}

			level.completed = true;

			if (level.bestValue <= Board.starCount)
				level.bestValue = Board.starCount;

			if (level.kind == 101) {
				// bonus point
				GiftBox.collected = true;
			} else if (level.kind == 102) {
				bonusUnlocked = true;
			}

			boolean unlockedAdjacents = false;

			for (int i = 0; i < level.childCount; i++) {

				int childId = level.childIds[i];
				MapPoint neighbor = pointsById.get (childId);

				// Each child for which GateManager.isBlocked returns true is set unlocked, and its
				// checksum is recomputed after that change.
				if (GateManager.isBlocked (levelId, childId)) {
					neighbor.unlocked = true;
					neighbor.checksum = LeaderboardSync.computeLevelChecksum (neighbor);
					pointsById.put (neighbor.pointId, neighbor);
				}

				if (neighbor.unlocked && !neighbor.completed) {
					unlockedAdjacents = true;
				}
			}

			// The current level moves to this point only if some child is unlocked and not
			// completed.
			if (unlockedAdjacents)
				if (getCurrentLevel() != level.pointId)
					setCurrentLevel(level.pointId);

			// A preference-99 value above bestScore becomes the new best and sets newRecord.
			if (IGT_GameActivity.preferences.getInt(99, 0, false) > level.bestScore) {
				level.bestScore = IGT_GameActivity.preferences.getInt(99, 0, false);
				level.newRecord = true;
			}

			// The checksum is recomputed after all field changes, so it covers the final state.
			level.checksum = LeaderboardSync.computeLevelChecksum (level);
		} else {
			// On failure a life is consumed only for ids above 7, while attempts always grows.
			if (levelId > 7)
				LifeManager.consumeLife();

			level.attempts++;
			level.checksum = LeaderboardSync.computeLevelChecksum (level);

		}

		// Both outcomes continue here: scores, leaderboard region and achievement are updated, and
		// the point is stored again.
		GameProgress.updateScores();
		LeaderboardSync.setRegion(level.category);
		AchievementManager.reportLeaderboard (level.category, success);
		pointsById.put (level.pointId, level);

		// The point and its uncompleted children are saved, and a single pointsPrefs commit then
		// covers both writes.
		setPointState(levelId, 9, true);
		updateChildren (levelId, 10, true);
		GameProgress.pointsPrefs.commitEditor();

		// Slots refresh only after the point state has been written.
		LevelSlotManager.refreshSlots();

		if (success) {
			FeedStoryPoster.storyCount = levelId;
			FeedStoryPoster.postingEnabled = true;
		} else {
			FeedStoryPoster.storyCount = 0;
			FeedStoryPoster.postingEnabled = false;
		}

		LeaderboardSync.checkNetworkStatus();

	}

	/**
	 * Update the pointer to the last played level
	 */
	private static void updateCurrentPosition() {
		// getCurrentLevel defaults to 1, so 0 appears only when 0 was stored; setCurrentLevel(1)
		// then re-enters this method once. The position comes from GameProgress.getLevel, not
		// pointsById.
		int levelId = getCurrentLevel();
		if (levelId != 0) {
			MapPoint level = GameProgress.getLevel(levelId);
			currentPosition.x = level.posX;
			currentPosition.y = level.posY;
		} else {
			setCurrentLevel(1);
		}
	}

	/**
	 * Set the current level
	 * @param id
	 */
	public static void setCurrentLevel (int id) {
		// An id of 0 is ignored; other ids are stored in preference 10 and the position is
		// refreshed.
		if (id != 0) {
			IGT_GameActivity.preferences.setInt(10, id, true);
			updateCurrentPosition();
		}
	}

	/**
	 * Get the current level
	 * @return
	 */
	public static int getCurrentLevel () {
		return IGT_GameActivity.preferences.getInt(10, 1, true);
	}

	/**
	 * Order matters, and the '#' separators keep pairs apart: (1, 23) gives "#1#23" and (12, 3)
	 * gives "#12#3", and each string's hashCode is the key.
	 */
	public static int makeKey (int levelIdA, int levelIdB) {
		String ab = "#" + levelIdA + "#" + levelIdB;
		return ab.hashCode();
	}
}
