/*
 * Orders score entries by one mode's score, lowest first, using a static index shared by every
 * instance.
 */
package com.ralrozo.an.friends;

import java.util.Comparator;

class ScoreComparator implements Comparator
{
	public int compare(Object a, Object b) {
		return compareScores(((ScoreEntry) a), ((ScoreEntry) b));
	}
	private static int sortIndex;
	public static void setSortIndex(int index)
	{
		// Takes a 1-based mode number, so setSortIndex(3) compares modeScores[2].
		sortIndex = index -1;
	}
	public int compareScores(ScoreEntry a, ScoreEntry b) {
		
		return Long.compare(a.modeScores[sortIndex], b.modeScores[sortIndex]);
	}
}
