/*
 * Public pick state: count, index, touch point, row and column; reset restores every field to its
 * start value.
 */
package com.ralrozo.an.board;

public class Selection {
	public int count = 0;
	public int index = -1;
	public float touchX = -1;
	public float touchY = -1;
	public int row = -1;
	public int column = -1;

	public void reset() {
		this.count = 0;
		index = -1;
		touchX = -1;
		touchY = -1;
		row = -1;
		column = -1;
	}
}
