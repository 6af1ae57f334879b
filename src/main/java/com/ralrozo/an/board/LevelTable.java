/*
 * Builds a fixed table of 40 ChainData rows and reads entries back by row index. initLevels must
 * run first, since the array starts with null slots and both getters dereference them. Neither
 * getter checks its arguments, so a level outside 0–39 or an out-of-range num throws.
 */
package com.ralrozo.an.board;

public class LevelTable {
	private static final ChainData[] levels = new ChainData[40];
	public static void initLevels() {
		for(int i=0;i<40;++i) {
			levels[i] = new ChainData();
		}
		// Each row gives a count, then eight values padded with zeros; the count equals the number
		// of nonzero values, and those values never rise along the row and always sum to 100, e.g.
		// 50+40+10.
		levels[0].set(3, 50,40,10,0,0,0,0,0);
		levels[1].set(3, 42,38,20,0,0,0,0,0);
		levels[2].set(3, 34,33,33,0,0,0,0,0);
		levels[3].set(4, 40,30,20,10,0,0,0,0);
		levels[4].set(4, 35,28,22,15,0,0,0,0);
		levels[5].set(4, 32,27,23,18,0,0,0,0);
		levels[6].set(4, 28,26,24,22,0,0,0,0);
		levels[7].set(4, 25,25,25,25,0,0,0,0);
		levels[8].set(5, 31,27,20,13,9,0,0,0);
		levels[9].set(5, 29,26,21,15,9,0,0,0);
		levels[10].set(5, 27,25,21,17,10,0,0,0);
		levels[11].set(5, 26,24,20,18,12,0,0,0);
		levels[12].set(5, 25,23,21,19,12,0,0,0);
		levels[13].set(5, 25,22,20,18,15,0,0,0);
		levels[14].set(5, 23,22,21,20,14,0,0,0);
		levels[15].set(5, 22,21,20,19,18,0,0,0);
		levels[16].set(6, 28,26,19,10,9,8,0,0);
		levels[17].set(6, 27,25,18,11,10,9,0,0);
		levels[18].set(6, 27,23,19,12,10,9,0,0);
		levels[19].set(6, 26,23,19,13,10,9,0,0);
		levels[20].set(6, 25,22,19,14,11,9,0,0);
		levels[21].set(6, 24,21,19,14,12,10,0,0);
		levels[22].set(6, 24,20,18,15,12,11,0,0);
		levels[23].set(6, 23,20,19,15,12,11,0,0);
		levels[24].set(6, 22,20,18,15,13,12,0,0);
		levels[25].set(6, 21,19,17,16,14,13,0,0);
		levels[26].set(6, 20,18,17,17,14,14,0,0);
		levels[27].set(6, 17,17,17,17,16,16,0,0);
		levels[28].set(7, 26,22,16,13,10,7,6,0);
		levels[29].set(7, 25,21,17,13,10,8,6,0);
		levels[30].set(7, 24,20,16,13,11,9,7,0);
		levels[31].set(7, 23,20,17,12,12,8,8,0);
		levels[32].set(7, 23,19,16,14,13,8,7,0);
		levels[33].set(7, 22,19,16,14,11,10,8,0);
		levels[34].set(7, 22,18,16,14,11,10,9,0);
		levels[35].set(7, 21,17,16,15,12,10,9,0);
		levels[36].set(7, 20,18,17,16,10,10,9,0);
		levels[37].set(7, 20,17,15,14,13,11,10,0);
		// Counts step up with the row index, from 3 in rows 0–2 to 8 in rows 38–39, so only these
		// last two rows fill all eight slots.
		levels[38].set(8, 22,20,14,12,10,8,7,7);
		levels[39].set(8, 20,16,14,13,11,9,9,8);
	}
	public static int getCount(int level, int num) {
		return levels[level].values[num];
	}
	public static int getTotal(int level) {
		return levels[level].count;
	}
}
