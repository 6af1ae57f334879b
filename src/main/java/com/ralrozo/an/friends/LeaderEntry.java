/*
 * Plain holder for one leaderboard row; the database code fills only rank, name and id.
 */
package com.ralrozo.an.friends;

public class LeaderEntry {
	public long rank;
	public String name;
	public String id;
	public long score;
	public boolean isCurrentPlayer;
	
}
