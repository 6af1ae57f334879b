/*
 * Keeps game progress in preference stores. Each map point is saved as a tilde-separated record
 * under "TappedWorldPoints" plus its id in pointsPrefs, and loadPoints parses that record back
 * onto the in-memory MapPoint held by LevelMap or EndpointMapScreen. init must run before anything
 * else, because it creates every static store and checkVersion reads namePrefs. updateScores adds
 * up the best scores of completed points into region, mode and global totals in
 * IGT_GameActivity.globalPreferences, which the getters read back. resetAll rebuilds both point
 * maps from LevelMap.savedPointsById plus freshly built endpoint points, rewrites their records
 * and zeroes the scores, counters and sync times.
 */
package com.ralrozo.tappedgeo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ralrozo.an.bonus.EndpointMapScreen;
import com.ralrozo.an.bonus.LevelMap;
import com.ralrozo.an.bonus.MapPoint;
import com.ralrozo.an.bonus.RegionPainter;
import com.ralrozo.an.friends.FeedStoryPoster;
import com.talrolin.slib.IGT_Preference;

import java.util.ArrayList;
import java.util.Map;

public class GameProgress {

	public static IGT_Preference generalPrefs;
	public static SharedPreferences namePrefs;
	public static SharedPreferences.Editor namePrefsEditor;
	public static IGT_Preference levelPrefs;
	public static IGT_Preference pointsPrefs;
	public static IGT_Preference modePrefs;
	public static IGT_Preference gamePrefs;
	private static IGT_Preference tempPrefs;
	/**
	 * Indexed by mode id: index 0 is "none", so ids 1 to 13 map straight to a name. putDefLevel,
	 * getDefLevel, putPreGen and getPreGen use it in their keys, so an id outside 0 to 13 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final String[] modeNames = { "none", "classic", "bee", "gm", "wm",
			"mg", "sf", "freeze", "bid", "64gems", "ri", "rg", "ctf", "spi" };
	/**
	 * Both arrays stay null until initWorlds fills all four slots.
	 */
	public static final com.ralrozo.an.friends.ScoreEntry worlds[] = new com.ralrozo.an.friends.ScoreEntry[4];
	public static final com.ralrozo.facebook.Friend worldItems[] = new com.ralrozo.facebook.Friend[4];

	public static void initWorlds() {
		int worldPoints[] = new int[] { 48, 183, 364, 805 };
		// One row per entry with six scores each. Each row's sum becomes globalScore; the first
		// row gives 500000+540000+320000+450000+150000+100000 = 2060000.
		long worldScores[][] = { { 500000, 540000, 320000, 450000, 150000,
				100000 }, { 360000, 440000, 520000, 620000, 270000, 300000 },
				{ 330000, 290000, 76000, 510000, 480000, 160000 },
				{ 320000, 110000, 232000, 240000, 200000, 380000 } };
		String worldUsers[] = new String[] { "Tommy", "Mousie", "Santa",
				"Gobby" };
		int worldImages[] = new int[] { R.drawable.v1, R.drawable.v2,
				R.drawable.v3, R.drawable.v4 }; 
		ArrayList<com.ralrozo.facebook.Friend> friends = new ArrayList<>();
		for (int i = 0; i < worldItems.length; i++) {
			worldItems[i] = new com.ralrozo.facebook.Friend();
			worldItems[i].userId = (((i + 1) * 1000)) + "";
			worldItems[i].name = worldUsers[i];
			worldItems[i].pictureResId = worldImages[i];
			friends.add(worldItems[i]);
			// The loop below fills modeScores 0 to 5 and zeroes levelCounts 0 to 12.
			worlds[i] = new com.ralrozo.an.friends.ScoreEntry(6, 13);
			worlds[i].points = worldPoints[i];
			worlds[i].playerId = (((i + 1) * 1000)) + "";
			worlds[i].playerName = worldUsers[i];
			long score = 0;
			for (int j = 0; j < 6; j++) {
				worlds[i].modeScores[j] = worldScores[i][j];
				score += worldScores[i][j];
			}
			worlds[i].globalScore = score;

			worlds[i].levelCounts[0] = 0;
			worlds[i].levelCounts[1] = 0;
			worlds[i].levelCounts[2] = 0;
			worlds[i].levelCounts[3] = 0;
			worlds[i].levelCounts[4] = 0;
			worlds[i].levelCounts[5] = 0;
			worlds[i].levelCounts[6] = 0;
			worlds[i].levelCounts[7] = 0;
			worlds[i].levelCounts[8] = 0;
			worlds[i].levelCounts[9] = 0;
			worlds[i].levelCounts[10] = 0 ;
			worlds[i].levelCounts[11] = 0 ;
			worlds[i].levelCounts[12] = 0 ;
			
		}
		// Runs once, after all four friends are in the list.
		com.ralrozo.facebook.FacebookManager.saveFriends(friends,
				com.ralrozo.tappedgeo.AppContext.getContext());
		com.ralrozo.an.friends.LeaderboardSync2.resetScores();
	}

	/**
	 * Every store here must exist before any other method in this class is called.
	 */
	public static void init(Context cont) {
		generalPrefs = new IGT_Preference(cont);
		levelPrefs = new IGT_Preference(cont);
		pointsPrefs = new IGT_Preference(cont);
		modePrefs = new IGT_Preference(cont);
		tempPrefs = new IGT_Preference(cont);
		gamePrefs = new IGT_Preference(cont, "game_pref");

		// Mode 0 is Context.MODE_PRIVATE. One editor is kept in namePrefsEditor and reused by
		// checkVersion.
		namePrefs = cont.getSharedPreferences("name_preference", 0);
		namePrefsEditor = namePrefs.edit();
		// Must come after namePrefs is set, because checkVersion reads it.
		checkVersion();

	}

	/**
	 * Stores the app's version name and code only when the installed code is higher than the
	 * stored one. The stored code defaults to 0, so the first run writes whenever versionCode is
	 * above 0. If the package lookup fails, the stored values stay as they are, and the log line
	 * still prints them.
	 */
	public static void checkVersion() {
		try {
			PackageInfo pinfo = com.ralrozo.tappedgeo.AppContext.getContext().getPackageManager().getPackageInfo(com.ralrozo.tappedgeo.AppContext.getContext().getPackageName(), 0);
			int versionNumber = pinfo.versionCode;
			String versionName = pinfo.versionName;
			if (namePrefs.getInt("vCode", 0) < versionNumber) {
				namePrefsEditor.putString("vName", versionName);
				namePrefsEditor.putInt("vCode", versionNumber);
				namePrefsEditor.commit();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		System.out.println("====Version Name = " + namePrefs.getString("vName", "") + " Code = " + namePrefs.getInt("vCode", 0));
	}

	/**
	 * Flags live in pointsPrefs under "flag" plus the id. getFlag returns false for an id that was
	 * never set.
	 */
	public static void setFlag(int id) {
		pointsPrefs.setBoolean("flag" + id, true, true);
	}

	public static boolean getFlag(int id) {
		return pointsPrefs.getBoolean("flag" + id, false, true);
	}

	/**
	 * Record layout: 0 checksum, 1 category, 2 pointId, 3 modeId, 4 rewardType, 5 unlocked, 6
	 * locked, 7 completed, 8 bestScore, 9 bestValue, 10 newRecord, 11 lockKeyA, 12 lockKeyB, 13
	 * attempts, then optional extra fields. getLevel must return a point, so ids below 10000 must
	 * already be in LevelMap.pointsById. A missing record splits to {"0"}, and reading params[1]
	 * then throws ArrayIndexOutOfBoundsException.
	 */
	public static void loadPoints(int belowOffsetY) {
		String[] params = getPointsParts(belowOffsetY);
		MapPoint point = getLevel(belowOffsetY);
		point.checksum = Long.parseLong(params[0]);
		point.category = Integer.parseInt(params[1]);
		point.pointId = Integer.parseInt(params[2]);
		point.modeId = Integer.parseInt(params[3]);
		point.rewardType = Integer.parseInt(params[4]);
		// Boolean.parseBoolean gives true only for "true" (case-insensitive); any other text,
		// including "0", reads as false.
		point.unlocked = Boolean.parseBoolean(params[5]);
		point.locked = Boolean.parseBoolean(params[6]);
		point.completed = Boolean.parseBoolean(params[7]);
		point.bestScore = Integer.parseInt(params[8]);
		point.bestValue = Integer.parseInt(params[9]);
		point.newRecord = Boolean.parseBoolean(params[10]);
		point.lockKeyA = Integer.parseInt(params[11]);
		point.lockKeyB = Integer.parseInt(params[12]);
		point.attempts = Integer.parseInt(params[13]);
		// split drops trailing empty strings. A record from saveRecord with empty mode data
		// therefore has exactly 14 fields and is not hidden, while records from storeLevel or
		// resetAll also have 14 fields.
		if (params.length > 14) {
			point.hidden = true;
		} else {
			point.hidden = false;
		}

		// With exactly 15 fields the point is hidden, but hasReward and rewardValue keep their
		// previous values.
		if (params.length >= 16) {
			point.hasReward = params[14].equals("1");
			point.rewardValue = Integer.parseInt(params[15]);
		}
	}

	/**
	 * Parameters are in record order. value→0, id→1, x→2 (also the storage key), y→3 (chooses the
	 * mode serializer below), z→4, then the three booleans, atts→8, val2→9, val3→10, val4→11,
	 * val5→12, val6→13. val7 and sync are passed on to putPointsString.
	 */
	public static void saveRecord(long value, int id, int x, int y, int z,
			boolean unlocked, boolean locked, boolean completed, int atts,
			int val2, boolean val3, int val4, int val5, int val6, int val7,
			boolean sync) {

		// The trailing "~" makes the mode's own data start at field 14, which is why loadPoints
		// treats more than 14 fields as extra data.
		String prefString = value + "~" + id + "~" + x + "~" + y + "~" + z
				+ "~" + unlocked + "~" + locked + "~" + completed + "~" + atts
				+ "~" + val2 + "~" + val3 + "~" + val4 + "~" + val5 + "~" + val6
				+ "~";

		// each mode appends its own level data to the common fields
		switch (y) {
		case 1:
			putPointsString(x, prefString
					+ Board.mode1.serializeLevel(x, z), val7, sync);
			break;

		case 2:
			putPointsString(x, prefString
					+ Board.mode2.buildLevelString(x, z), val7, sync);
			break;

		case 3:
			putPointsString(x, prefString
					+ Board.mode3.serializeLevel(x, z),val7,sync);
			break;

		case 4:
			putPointsString(x, prefString
					+ Board.mode4.serializeLevel(x, z), val7, sync);
			break;

		case 5:
			putPointsString(x, prefString
					+ Board.mode5.levelToString(x, z), val7, sync);
			break;

		case 6:
			putPointsString(x, prefString
					+ Board.mode6.buildLevelString(x, z),val7,sync);
			break;

		case 7:
			putPointsString(x, prefString
					+ Board.mode7.encodeLevel(x, z), val7, sync);
			break;

		case 8:
			putPointsString(x, prefString
					+ Board.mode8.formatLevel(x, z), val7, sync);
			break;

		case 9:
			putPointsString(x, prefString
					+ Board.mode9.encodeLevel(x, z), val7, sync);
			break;

		case 10:
			putPointsString(x, prefString
					+ Board.mode10.levelToString(x, z), val7, sync);
			break;

		case 11:
			putPointsString(x, prefString
					+ Board.mode11.buildLevelString(x, z),val7,sync);
			break;

		case 12:
			putPointsString(x, prefString
					+ Board.mode12.buildLevelSaveString(x, z), val7, sync);
			break;

		case 13:
			putPointsString(x, prefString
					+ Board.mode13.exportLevel(x, z),val7,sync);
			break;

		// A mode id outside 1 to 13 writes nothing, so the stored record is left unchanged.
		default:
			break;
		}
	}

	/**
	 * Replaces only field 12 (read into lockKeyB) and keeps every other stored field, including
	 * mode data. The record must already have at least 13 fields.
	 */
	public static void setLevelY(int belowOffsetY, int locked) {
		String params[] = getPointsParts(belowOffsetY);
		params[12] = locked + "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < params.length; i++) {
			// Joins the fields with "~" between them, giving the same string as String.join("~",
			// params).
			if (i < params.length - 1) {
				sb.append(params[i]).append("~");
			} else {
				sb.append(params[i]);
			}
		}
		putPointsString(belowOffsetY, sb.toString(), 1, true);
		// Reloads the point so the in-memory MapPoint matches the record just written.
		loadPoints(belowOffsetY);
	}

	public static int getLevelY(int id) {

		// Field 12 of the stored record. A missing record throws ArrayIndexOutOfBoundsException
		// because only {"0"} comes back.
		return Integer.parseInt(getPointsParts(id)[12]);
	}

	/**
	 * Same rewrite as setLevelY but for field 11, which loadPoints reads into lockKeyA.
	 */
	public static void setLevelZ(int belowOffsetY, int attempts) {
		String params[] = getPointsParts(belowOffsetY);
		params[11] = attempts + "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < params.length; i++) {
			if (i < params.length - 1) {
				sb.append(params[i]).append("~");
			} else {
				sb.append(params[i]);
			}
		}
		putPointsString(belowOffsetY, sb.toString(), 0, true);
		GameProgress.loadPoints(belowOffsetY);
	}

	public static int getLevelZ(int id) {

		return Integer.parseInt(getPointsParts(id)[11]);
	}

	/**
	 * Reads the in-memory point, not the record. It returns 0 when the point is absent or its
	 * pointId is 0 or negative, as on a point that was never loaded.
	 */
	public static int getLevelX(int id) {
		MapPoint point = getLevel(id);
		if (point != null && point.pointId > 0) {
			return point.attempts;
		} else {
			return 0;
		}
	}

	
	/**
	 * Writes with a false third argument. resetAll makes many such writes and then calls
	 * commitPoints once.
	 */
	public static void saveLevelString(int id, String data) {
		pointsPrefs.setString("TappedWorldPoints" + id, data, false);
	}

	public static void commitPoints() {
		pointsPrefs.commitEditor();
	}

	/**
	 * Overwrites fields 0 to 13 from the in-memory point and keeps any stored fields after 13,
	 * such as mode data and reward fields. The stored record must already have at least 14 fields,
	 * otherwise an index from 1 upward throws.
	 */
	public static void storeLevel(int id) {
		MapPoint point = getLevel(id);
		String params[] = getPointsParts(id);
		params[0] = point.checksum + "";
		params[1] = point.category + "";
		params[2] = point.pointId + "";
		params[3] = point.modeId + "";
		params[4] = "" + point.rewardType;
		params[5] = point.unlocked + "";
		params[6] = point.locked + "";
		params[7] = point.completed + "";
		params[8] = point.bestScore + "";
		params[9] = point.bestValue + "";
		params[10] = point.newRecord + "";
		params[11] = point.lockKeyA + "";
		params[12] = point.lockKeyB + "";
		params[13] = point.attempts + "";

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < params.length; i++) {
			if (i < params.length - 1) {
				sb.append("").append(params[i]).append("~");
			} else {
				sb.append("").append(params[i]);
			}
		}
		putPointsString(id, sb.toString(), 3, true);
	}

	/**
	 * Every record write in this class goes through this key, "TappedWorldPoints" plus id.
	 */
	public static void putPointsString(int id, String data, int saveLevel,
			boolean sync) {
		pointsPrefs.setString("TappedWorldPoints" + id, data, sync);
	}

	/**
	 * An absent record gives the default "0", so the result is {"0"} of length 1. Callers that
	 * index past 0 must make sure the record exists.
	 */
	public static String[] getPointsParts(int id) {
		String defLevel = "0";
		String levelString = pointsPrefs.getString("TappedWorldPoints" + id,
				defLevel, false);
		String parts[] = levelString.split("~");
		return parts;
	}

	public static String[] defaultPointsParts() {
		// Fourteen zero fields, the length of a base record without mode data.
		String levelString = "0~0~0~0~0~0~0~0~0~0~0~0~0~0";
		String parts[] = levelString.split("~");
		return parts;
	}

	public static void putDefLevel(int modeId, int levelId, String data, boolean sync) {
		// For example, modeId 2 and levelId 7 give the key "TappedWorldPointsDefLevbee7".
		levelPrefs.setString("TappedWorldPointsDefLev" + modeNames[modeId]
				+ levelId, data, sync);
	}
 

	public static String[] getDefLevel(int modeId, int levelId) {
		// With the empty default, a missing entry splits to {""}: a one-element array holding an
		// empty string, never an empty array.
		String defLevel = "";
		String levelString = levelPrefs.getString("TappedWorldPointsDefLev"
				+ modeNames[modeId] + levelId, defLevel, false);
		String parts[] = levelString.split("~");
		return parts;
	}

	public static void putPreGen(int modeId, int levelId, String data, boolean sync) {
		levelPrefs.setString("TappedWorldPointsPreGen" + modeNames[modeId]
				+ levelId, data, sync);
	}

	public static void commitLevels() {
		levelPrefs.commitEditor();
	}

	public static String[] getPreGen(int modeId, int levelId) {
		// Unlike getDefLevel, a missing entry here gives {"0"}.
		String defLevel = "0";
		String levelString = levelPrefs.getString("TappedWorldPointsPreGen"
				+ modeNames[modeId] + levelId, defLevel, false);
		String parts[] = levelString.split("~");
		return parts;
	}

	public static void setTotGenerated(int modeId, int value) {
		pointsPrefs.setInt("TappedWorldPointsTotGenerated" + modeId, value,
				true);
	}

	public static void setTotUnlocked(int modeId, int value) {
		pointsPrefs.setInt("TappedWorldPointsTotUnlocked" + modeId, value,
				true);
	}

	/**
	 * Defaults to 1 when nothing has been stored; resetAll also sets each mode back to 1.
	 */
	public static int getTotUnlocked(int modeId) {
		return pointsPrefs.getInt("TappedWorldPointsTotUnlocked" + modeId,
				1, true);
	}

	public static void saveTappedRecord(MapPoint level, int saveLevel,
			boolean sync) {
		// Passes bestScore as atts and bestValue as val2, which puts them in fields 8 and 9.
		// saveLevel travels in the val7 slot.
		GameProgress.saveRecord(level.checksum, level.category, level.pointId,
				level.modeId, level.rewardType, level.unlocked, level.locked,
				level.completed, level.bestScore, level.bestValue,
				level.newRecord, level.lockKeyA, level.lockKeyB, level.attempts,
				saveLevel, sync);
	}

	/** READ ALL MODE VALUES **/

	private static void readModeCounters() {
		int i = 0;
		for (i = 1; i <= 13; i++) {
			modePrefs.getInt("modeLevelsPlayed" + i, 0, false);
		}
		for (i = 1; i <= 13; i++) {
			modePrefs.getInt("modeLevelsCompleted" + i, 0, false);
		}
		modePrefs.commitEditor();

	}

	/**
	 * Zeroes both the regular and the endpoint score key for modes 1 to 13, then commits once.
	 */
	private static void resetModeScores() {
		for (int i = 0; i < 13; i++) {
			IGT_GameActivity.globalPreferences.setLong("Mode_Score"
					+ (i + 1), 0, false);
			IGT_GameActivity.globalPreferences.setLong("Mode_ScoreendPtScore"
					+ (i + 1), 0, false);
		}
		IGT_GameActivity.globalPreferences.commitEditor();
	}

	private static void resetRegionScores() {
		IGT_GameActivity.globalPreferences.setLong("NorthAmerica_Score", 0, false);
		IGT_GameActivity.globalPreferences.setLong("SouthAmerica_Score", 0, false);
		IGT_GameActivity.globalPreferences.setLong("Europe_Score", 0, false);
		IGT_GameActivity.globalPreferences.setLong("Africa_Score", 0, false);
		IGT_GameActivity.globalPreferences.setLong("Asia_Score", 0, false);
		IGT_GameActivity.globalPreferences.setLong("Australia_Score", 0, false);
		IGT_GameActivity.globalPreferences.commitEditor();
	}

	/**
	 * The only reset here that writes with a true third argument instead of committing afterwards.
	 */
	private static void resetGlobalScore() {
		IGT_GameActivity.globalPreferences.setLong("Global_Score", 0,
				true);
	}

	private static void setStars3Count(int stars) {
		IGT_GameActivity.globalPreferences.setInt("Stars3Count", stars, false);

	}

	public static int getStars3Count() {
		return IGT_GameActivity.globalPreferences.getInt("Stars3Count", 0, false);
	}

	public static int getReached(int id) {
		return IGT_GameActivity.globalPreferences.getInt("Reached" + id, 0,
				false);
	}

	public static int getInviteFriends() {
		return IGT_GameActivity.globalPreferences.getInt("InviteFriends", 0,
				false);
	}

	public static int getInviteFriendsAt(int id) {
		return IGT_GameActivity.globalPreferences.getInt("InviteFriends" + id,
				0, false);
	}
	
	public static void setInviteFriendsFlag(int id) {
		IGT_GameActivity.globalPreferences.setInt("InviteFriends" + id,1, true);
	}
	

	/**
	 * Counts modes 1 to 13 whose UnlockedModes flag is set, so the result is 0 to 13. updateScores
	 * is what sets these flags.
	 */
	public static int countUnlockedModes() {
		int count = 0;
		for (int i = 0; i < 13; i++) {
			boolean unlocked = IGT_GameActivity.globalPreferences.getBoolean(
					"UnlockedModes" + (i + 1), false, false);
			if (unlocked) {
				count++;
			}
		}
		return count;
	}

	public static int getModeLevelsPlayed(int gameMode) {
		return modePrefs.getInt("modeLevelsPlayed" + gameMode, 0, true);
	}

	public static int totalModeLevelsPlayed() {
		int total = 0;
		for (int i = 0; i < 13; i++) {
			total += modePrefs.getInt("modeLevelsPlayed" + (i + 1), 0,
					false);
		}
		return total;
	}

	/**
	 * Indexes by category-1 and modeId-1, so every point visited must have a category from 1 to 6
	 * and a modeId from 1 to 13, or an ArrayIndexOutOfBoundsException is thrown. Example: two
	 * completed LevelMap points in category 2 scoring 300 and 500, plus one completed endpoint in
	 * category 2 and mode 4 scoring 200, give region 2 a total of 1000, and mode 4 an endpoint
	 * total of 200.
	 */
	public static void updateScores() {
		long worldscores[] = new long[6];
		long modescores[] = new long[13];
		long modeendPtScore[] = new long[13];
		int stars3Count = 0;
		for (Map.Entry<Integer, MapPoint> entry : LevelMap.pointsById.entrySet()) {
			MapPoint level = entry.getValue();
			if (level.completed) {
				worldscores[level.category - 1] += level.bestScore;
				modescores[level.modeId - 1] += level.bestScore;
				// Three-star points are counted only from LevelMap points, not from endpoint
				// points.
				if (level.bestValue >= 3) {
					stars3Count++;
				}
			}
			// The Reached and UnlockedModes flags are only ever turned on here, never off.
			// resetAll does not clear them.
			if (level.locked) {
				int reached = IGT_GameActivity.globalPreferences.getInt("Reached"
						+ level.category, 0, false);
				if (reached == 0)
				{
					IGT_GameActivity.globalPreferences.setInt("Reached"
							+ level.category, 1, false);
				}
			}
			if (level.unlocked) {
				boolean reached = IGT_GameActivity.globalPreferences.getBoolean(
						"UnlockedModes" + level.modeId, false, false);
				if (!reached)

					IGT_GameActivity.globalPreferences.setBoolean("UnlockedModes"
							+ level.modeId, true, false);
			}
		}
		// Endpoint scores add to the region and mode totals and also to a separate endpoint-only
		// total per mode.
		for (Map.Entry<Integer, MapPoint> entry : EndpointMapScreen.pointsById
				.entrySet()) {
			MapPoint level = entry.getValue();
			if (level.completed) {
				worldscores[level.category - 1] += level.bestScore;
				modescores[level.modeId - 1] += level.bestScore;
				modeendPtScore[level.modeId - 1] += level.bestScore;
			}
		}

		long globalScore = 0;
		// The global score is the sum of the six region totals, including endpoint scores.
		for (int i = 0; i < worldscores.length; i++) {
			setRegionScore(i + 1, worldscores[i]);
			globalScore += worldscores[i];
		}
		for (int i = 0; i < modescores.length; i++) {
			setModeScore(i + 1, modescores[i], false);
			setModeScore(i + 1, modeendPtScore[i], true);
		}
		setStars3Count(stars3Count);
		IGT_GameActivity.globalPreferences.setLong("Global_Score", globalScore,
				false);
		// Every write above uses false, so this single commit saves them all together.
		IGT_GameActivity.globalPreferences.commitEditor();
	}

	/**
	 * Index 1 maps to the South America key and 2 to North America; other indexes outside 1 to 6
	 * write nothing.
	 */
	private static void setRegionScore(int i, long l) {
		switch (i) {
		case 1:
			IGT_GameActivity.globalPreferences.setLong("SouthAmerica_Score", l,
					false);
			break;
		case 2:
			IGT_GameActivity.globalPreferences.setLong("NorthAmerica_Score", l,
					false);
			break;
		case 3:
			IGT_GameActivity.globalPreferences.setLong("Europe_Score", l, false);
			break;
		case 4:
			IGT_GameActivity.globalPreferences.setLong("Africa_Score", l, false);
			break;
		case 5:
			IGT_GameActivity.globalPreferences.setLong("Asia_Score", l, false);
			break;
		case 6:
			IGT_GameActivity.globalPreferences.setLong("Australia_Score", l, false);
			break;
		}

	}

	private static void setModeScore(int i, long l, boolean endPt) {
		String key = "Mode_Score";
		if (endPt) {
			key += "endPtScore";
		}
		IGT_GameActivity.globalPreferences.setLong(key + i, l, false);

	}

	/**
	 * Uses the same index-to-key mapping as setRegionScore. An index outside 1 to 6 returns the
	 * starting value 1.
	 */
	public static long getRegionScore(int i) {

		long val = 1;
		switch (i) {
		case 1:
			val = IGT_GameActivity.globalPreferences
					.getLong("SouthAmerica_Score", 0, false);
			break;
		case 2:
			val = IGT_GameActivity.globalPreferences
					.getLong("NorthAmerica_Score", 0, false);
			break;
		case 3:
			val = IGT_GameActivity.globalPreferences.getLong("Europe_Score", 0,
					false);
			break;
		case 4:
			val = IGT_GameActivity.globalPreferences.getLong("Africa_Score", 0,
					false);
			break;
		case 5:
			val = IGT_GameActivity.globalPreferences.getLong("Asia_Score", 0,
					false);
			break;
		case 6:
			val = IGT_GameActivity.globalPreferences.getLong("Australia_Score",
					0, false);
			break;
		}

		return val;
	}

	/**
	 * For example, mode 3 with endPt set reads "Mode_ScoreendPtScore3"; without it, "Mode_Score3".
	 */
	public static long getModeScore(int i, boolean endPt) {
		String key = "Mode_Score";
		if (endPt) {
			key += "endPtScore";
		}
		return IGT_GameActivity.globalPreferences.getLong(key + i, 0, true);
	}

	public static long getGlobalScore() {
		return IGT_GameActivity.globalPreferences.getLong("Global_Score", 0, false);

	}

	public static void putLevel(int levelId, MapPoint level) {
		// Ids of 10000 and above belong to endpoints; getLevel uses the same threshold.
		if (levelId >= 10000) {
			EndpointMapScreen.pointsById.put(levelId, level);
		} else {
			LevelMap.pointsById.put(levelId, level);
		}
	}

	public static MapPoint getLevel(int levelId) {
		MapPoint p = null;
		// A missing endpoint is created on demand, with only its category set from regionValues at
		// its mode id minus 1, and is stored so later calls get the same object. A missing id
		// below 10000 returns null instead.
		if (levelId >= 10000) {
			p = EndpointMapScreen.pointsById.get(levelId);
			if (p == null) {
				MapPoint newLevel = new MapPoint();
				newLevel.category = RegionPainter.regionValues[GameRenderer.endpointMapScreen
						.getModeId(levelId) - 1];
				EndpointMapScreen.pointsById.put(levelId, newLevel);
				p = newLevel;
			}
		} else {
			p = LevelMap.pointsById.get(levelId);

		}
		return p;
	}

	public static void resetAll() {
		
		FeedStoryPoster.clearPostedFlags();
		
		MapPoint level = new MapPoint();
		// Both maps are emptied first so no stale point survives. The loop below puts back each
		// saved point as a new copy, so later edits don't change the saved map's objects.
		LevelMap.pointsById.clear();
		EndpointMapScreen.pointsById.clear();
		for (Map.Entry<Integer, MapPoint> entry : LevelMap.savedPointsById
				.entrySet()) {
			level = entry.getValue();
			// A 14-field record with no mode data, so loadPoints marks these points as not hidden.
			String data = level.checksum + "~" + level.category + "~"
					+ level.pointId + "~" + level.modeId + "~"
					+ level.rewardType + "~" + level.unlocked + "~"
					+ level.locked + "~" + level.completed + "~"
					+ level.bestScore + "~" + level.bestValue + "~"
					+ level.newRecord + "~" + level.lockKeyA + "~"
					+ level.lockKeyB + "~" + level.attempts;
			saveLevelString(level.pointId, data);
			MapPoint savedLevel = new MapPoint();
			copyLevel(level, savedLevel);
			LevelMap.pointsById.put(savedLevel.pointId,savedLevel);

		}

		// Writes 13 modes × 40 = 520 endpoint records. Only the first point of each mode is
		// unlocked and placed in the map; the others exist only as records until getLevel creates
		// them.
		for (int i = 0; i < 13; i++) {
			for (int j = 0; j < 40; j++) {
				MapPoint newLevel = new MapPoint();
				newLevel.checksum = 0;
				newLevel.category = RegionPainter.regionValues[i];
				newLevel.pointId = com.ralrozo.an.bonus.EndpointMapScreen
						.makeId(i + 1, j + 1);

				newLevel.modeId = i + 1;

				newLevel.unlocked = (j == 0);
				newLevel.locked = false;
				newLevel.completed = false;
				newLevel.bestScore = 0;
				newLevel.bestValue = 0;
				newLevel.newRecord = false;
				// Both lock keys start at -1 here, unlike the restored LevelMap records, which
				// copy their values from the saved points.
				newLevel.lockKeyA = -1;
				newLevel.lockKeyB = -1;
				newLevel.attempts = 0;
				String data = newLevel.checksum + "~" + newLevel.category + "~"
						+ newLevel.pointId + "~" + newLevel.modeId + "~"
						+ newLevel.rewardType + "~" + newLevel.unlocked + "~"
						+ newLevel.locked + "~" + newLevel.completed + "~"
						+ newLevel.bestScore + "~" + newLevel.bestValue + "~"
						+ newLevel.newRecord + "~" + newLevel.lockKeyA + "~"
						+ newLevel.lockKeyB + "~" + newLevel.attempts;
				saveLevelString(newLevel.pointId, data);
				if (j == 0) {
					EndpointMapScreen.pointsById.put(newLevel.pointId,
							newLevel);

				}

			}
			setTotUnlocked(i + 1, 1);
		}
		// Copies "wordDefindex" 3 to 9 into "wordindex" 3 to 9 in pointsPrefs.
		for(int i=0;i<7;i++)
		{
			int whichGemDefIndex = pointsPrefs.getInt("wordDefindex" + (i+3), 0, false);
			pointsPrefs.setInt("wordindex" + (i+3), whichGemDefIndex, false);
		}
		pointsPrefs.commitEditor();

		com.ralrozo.an.bonus.GameScreen.gateManager.resetGates();
		
		resetModeScores();
		resetRegionScores();
		resetGlobalScore();
		readModeCounters();
		com.ralrozo.facebook.FacebookManager.setConnectionState(3);
		// Zeroes the played and completed counters for modes 1 to 13 after readModeCounters has
		// run.
		for (int i = 0; i < 13; i++) {

			modePrefs.setInt("modeLevelsPlayed" + (i + 1), 0, false);
			modePrefs.setInt("modeLevelsCompleted" + (i + 1), 0, false);
		}

		LevelMap.setCurrentLevel(1);

		modePrefs.commitEditor();
		commitPoints();
		com.ralrozo.an.friends.LeaderboardSync.levelRankings.clear();
		
		// Reloads every restored LevelMap point from the records written above. This fills
		// bestScore and bestValue, which copyLevel does not copy.
		for (Map.Entry<Integer, com.ralrozo.an.bonus.MapPoint> entry : LevelMap.pointsById
				.entrySet())
		{
			loadPoints(entry.getValue().pointId);
		}
		com.ralrozo.an.bonus.LevelSlotManager.setRefreshPending(true);
		// All three sync times go back to 0, and one commit saves them with the other global
		// changes.
		IGT_GameActivity.globalPreferences.setLong("syncTime", 0, false);
		IGT_GameActivity.globalPreferences.setLong("syncTimeGlobal", 0,
				false);
		IGT_GameActivity.globalPreferences.setLong("syncTimePost", 0,
				false);
		IGT_GameActivity.globalPreferences.commitEditor();
	}

	/**
	 * Copies only the fields listed here; bestScore, bestValue, hidden, hasReward and rewardValue
	 * are not among them. copyTo.childIds must hold at least childCount entries, or
	 * System.arraycopy throws IndexOutOfBoundsException.
	 */
	public static void copyLevel(MapPoint level, MapPoint copyTo) {
		copyTo.checksum = level.checksum;
		copyTo.category = level.category;
		copyTo.pointId = level.pointId;
		copyTo.modeId = level.modeId;
		copyTo.rewardType = level.rewardType;
		copyTo.posX = level.posX;
		copyTo.posY = level.posY;
		copyTo.rank = level.rank;
		copyTo.starsRequired = level.starsRequired;
		copyTo.childCount = level.childCount;
		copyTo.kind = level.kind;
		copyTo.bonusParamA = level.bonusParamA;
		copyTo.bonusParamB = level.bonusParamB;
		copyTo.unlocked = level.unlocked;
		copyTo.locked = level.locked;
		copyTo.completed = level.completed;
		copyTo.newRecord = level.newRecord;
		System.arraycopy(level.childIds, 0, copyTo.childIds, 0,
				level.childCount);
		copyTo.attempts = level.attempts;
		copyTo.lockKeyB = level.lockKeyB;
		copyTo.lockKeyA = level.lockKeyA;
	}

}
