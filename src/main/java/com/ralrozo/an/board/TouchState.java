/*
 * Per-pointer touch record: start, last and previous points, pointer id, velocity and two Tween
 * pairs made once in the constructor. prevX, prevY and pointerId start at -1, velocity at 0.
 */
package com.ralrozo.an.board;

import com.ralrozo.an.animation.Tween;

class TouchState {
	float startX;
	float startY;
	float lastX;
	float lastY;
	final Tween[] strokeFrom;
	final Tween[] strokeTo;
	float prevX;
	float prevY;
	int pointerId;
	float velocityX;
	float velocityY;

	public TouchState() {
		strokeFrom = new Tween[2];
		strokeTo = new Tween[2];
		prevX = -1;
		prevY = -1;
		pointerId = -1;
		velocityX = 0;
		velocityY = 0;
		for (int n = 0; n < 2; n++) {
			strokeFrom[n] = new Tween();
			strokeTo[n] = new Tween();
		}
	}

}
