/*
 * Holds the mutable state of one animated particle: two-element position, velocity, target and
 * scratch arrays, two per-axis Tweens, and many public scalar fields that callers read and write
 * directly. Each constructor fills a different subset of the scalars, and any field it skips keeps
 * its Java default of 0 or false. The array and Tween references are final, but their contents are
 * not.
 */
package com.ralrozo.an.animation;

public class Particle {
	/**
	 * Each array holds two floats, index 0 and index 1; callers may change the contents but cannot
	 * replace the arrays.
	 */
	public final float[] position 		= new float[2];
	public final float[] velocity 		= new float[2];
	private final float[] tmpValues 	= new float[2];

	public final float[] target		= new float[2];

	/**
	 * Both Tweens use the no-argument constructor, so each starts with progress 0, not finished
	 * and not looping.
	 */
	public final Tween tweenX	= new Tween();
	public final Tween tweenY	= new Tween();

	public boolean visible;
	public float width;
	public float height;
	public float angle;
	public float scale;
	public float alpha;
	public float offsetY;
	public float speed;
	public float posX;
	public float posY;
	public float startX;
	public float startY;
    public float endX;
	public float endY;
	public float timeScale;
	public float duration;
	public int kind;
	public float delay;
	public long startTime;
	public float lifeStart;
	public float lifeEnd;
	public int index;
	public float radius;
	
	public Particle(){
	}

	
	public Particle(float sx, float sy, float ex, float ey, float ts, float duration) {
		this.startX = sx;
		this.startY = sy;
		this.endX = ex;
		this.endY = ey;
		this.timeScale = ts;
		this.duration = duration;
	}


	public Particle(float sx, float sy, float ex, float ey, float ts, float duration, int kind, float delay) {
		this.startX = sx;
		this.startY = sy;
		this.endX = ex;
		this.endY = ey;
		this.timeScale = ts;
		this.duration = duration;
		this.kind = kind;
		this.delay = delay;
	}

	/**
	 * The timeScale argument is an int that is widened to float. endY is fixed at 470, while endX
	 * and the remaining fields stay 0.
	 */
	public Particle(float startX,float startY,int timeScale,float lifeStart,float lifeEnd,float delay, long startTime){
		this.startX = startX;
		this.startY = startY;
		this.endY = 470;
		this.timeScale = timeScale;
		this.lifeStart = lifeStart;
		this.lifeEnd = lifeEnd;
		this.delay = delay;
		this.startTime = startTime;
	}

	public Particle(int index, float startX, float startY, float timeScale, float delay, float radius) {
		this.index = index;
		this.startX = startX;
		this.startY = startY;
		this.timeScale = timeScale;
		this.delay = delay;
		this.radius = radius;
	}
}
