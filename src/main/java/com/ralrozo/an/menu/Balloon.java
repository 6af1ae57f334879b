/*
 * Holds one balloon slot's animation and sound timing. Sprite's balloon state counts counter up to
 * delay on each frame, then resets this slot and arms a randomly picked one, whose offset seeds
 * its new delay.
 */
package com.ralrozo.an.menu;

import com.ralrozo.an.animation.SpriteAnimator;

import java.util.Random;

/**
 * One animated balloon slot of a sprite in the balloon state.
 */
class Balloon {
	boolean active;
	int kind;
	int delay;
	int counter;
	int offset;
	int scale;

	boolean playSound;
	long lastSoundTime;
	int soundDelay;

	int textureId=0;
	final SpriteAnimator tweener = new SpriteAnimator(false);

	// >>>>>> Methods:

	public Balloon() {
	}

	public void setup(int filmHandle, int kind, int posX, int posY, int scale,
			boolean active, boolean playSound, long lastSound, int soundDelay) {
		this.textureId = filmHandle;
		this.active = active;
		this.kind = kind;
		this.offset = posY;
		this.scale = scale;
		this.playSound = playSound;
		this.lastSoundTime = lastSound;
		this.soundDelay = soundDelay;
	}

	/**
	 * Delay is drawn from 0 to seconds-1, so seconds must be positive or Random.nextInt throws. An
	 * argument of 1 always gives 0.
	 */
	public void randomizeDelay(int seconds) {
		delay = new Random().nextInt(seconds);
	}
	
	public void reset(){
		delay = 0;
		counter=0;
		active=false;
	}

}
