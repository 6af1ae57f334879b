/*
 * Holds eight int values and a separate count; set overwrites all eight slots and the count in one
 * call.
 */
package com.ralrozo.an.board;

class ChainData {
	public final int[] values = new int[8];
	public int count;

	public void set(int count, int value0, int value1, int value2, int value3,
			int value4, int value5, int value6, int value7) {
		values[0] = value0;
		values[1] = value1;
		values[2] = value2;
		values[3] = value3;
		values[4] = value4;
		values[5] = value5;
		values[6] = value6;
		values[7] = value7;
		this.count = count;
	}
}
