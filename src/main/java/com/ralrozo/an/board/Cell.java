/*
 * Simulated board cell; it starts with tile type and value -1, owner 0 and every flag false.
 */
package com.ralrozo.an.board;

class Cell {
	int tileType;
	int value;
	int owner;
	boolean visited;
	boolean regionVisited;
	boolean active;

	public Cell() {
		tileType = -1;
		value = -1;
		owner = 0;
		visited = false;
		regionVisited = false;
		active = false;
	}
}
