package com.ralrozo.an.animation;

/**
 * Per-bee motion state; spawn() overwrites these defaults.
 */
public class BeeState {
	float startX = 100;
	float startY = 100;
	
	float controlX = 100;
	float controlY = 100;
	
	float endX = 700;
	float endY = 100;
	
	public boolean active = false;
	float frame = 0;
	int frameCount = 8;
	float progress = 0;
	long startTime = 0L;
	int path = 0;
	int mode = 0; // 0-enter, 1-loop along path, 2-move to target
}
