/*
 * Holds per-sprite draw settings: up to four frame indices, alpha and depth. setFrame puts a
 * single index in slot 0 and marks the other three slots with -1.
 */
package com.ralrozo.an.gllibrary.shape;

/**
 * Frame indices and draw settings for sprites
 * 
 * 
 */
public class DrawState {

	public final int[] frameIndices = new int[4];

	private float alpha;
	private float depth;
	private boolean flipped = false;
	private boolean visible = false;

	public void setFrame(int frameIndex) {
		frameIndices[0] = frameIndex;
		frameIndices[1] = -1;
		frameIndices[2] = -1;
		frameIndices[3] = -1;
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

}
