/*
 * Holds a public int count that reset() sets back to zero.
 */
package com.ralrozo.an.board;

public class Counter {
	public int count = 0;
	public void reset() {
		count = 0;
	}
}
