/*
 * Holds an index, a label, a width and a height, all fixed at construction.
 */
package com.ralrozo.an.board;

class AssetInfo {
	public final int index;
	public final String label;
	public final int width;
	public final int height;

	public AssetInfo(int idx, String label, int width, int height) {
		this.index = idx;
		this.label = label;
		this.width = width;
		this.height = height;
	}
}
