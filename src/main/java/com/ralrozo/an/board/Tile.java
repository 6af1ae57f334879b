/*
 * Tile drawing state; reset clears selected, label and visible, zeroes offset, sets radius 12 and
 * leaves position, scale and alpha.
 */
package com.ralrozo.an.board;

public class Tile {

	public float startX;
	public float startY;
	public float radius;
	public float offset;
	public boolean selected;
	public float scale;
	public float alpha;
	public char label;
	public boolean visible;

	public void reset() {
		selected = false;
		label = ' ';
		visible = false;
		offset = 0;
		radius = 12.0F;
	}

	
}
