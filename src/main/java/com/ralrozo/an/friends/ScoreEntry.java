/*
 * Holds one player's leaderboard data: id, display name, level, region scores, level counts and
 * global score.
 */
package com.ralrozo.an.friends;

public class ScoreEntry {

	public String playerId;
	public String playerName;
	public int points;
	public final int[] levelCounts;
	public final long[] modeScores;
	public long globalScore;
	public long lastUpdate;
	
	public ScoreEntry(int distScores, int levels) {
		modeScores = new long[distScores];
		levelCounts = new int[levels];
	}
	
	/**
	 * Copies the fields but shares both arrays with the source, so changes through either entry
	 * show in both.
	 */
	public ScoreEntry(ScoreEntry org) {
		playerId = org.playerId;
		playerName = org.playerName;
		points = org.points;
		levelCounts = org.levelCounts;
		modeScores = org.modeScores;
		globalScore = org.globalScore;
		lastUpdate = org.lastUpdate;
	}
	
}
