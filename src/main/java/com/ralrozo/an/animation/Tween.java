/*
 * Produces frame-time animation values for the renderer. ease accumulates progress from
 * GameRenderer's frame timestamps, clamps it at the given duration and sets finished, then passes
 * progress to the static easing formula picked by a TYPE_ constant; resetProgress or restart
 * rewind it. The damped-wave methods keep their own phase and start a new cycle once phase reaches
 * 4. drawWave swings a sprite vertically with a decaying sine and then draws it through
 * SpriteRenderer2. The elapsed total and the Toggle pool are static, so every instance shares
 * them.
 */
package com.ralrozo.an.animation;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.widget.Scroller;

import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.tappedgeo.GameRenderer;

import java.util.Random;

public class Tween {

	public boolean finished;
	private boolean firstFrame = true,paused=false,ended=false,ready=false,running=false,active=false,reversed=false;
	private float startX = 0,startY = 0;
	private float offsetX = 0,offsetY = 0;
	private float speed = 1;
	private static final PointF tmpPoint = new PointF();
	private int count,step=0;
	private float rate = 1.0f;
	private boolean looping;
	private final RectF bounds = new RectF();
	private final RectF contentRect = new RectF();
	private final RectF clipRect = new RectF();
	private final RectF viewRect = new RectF();

	/**
	 * Sets range to the -9999 sentinel so that the first drawWave call adopts its own range
	 * argument. Each of the four phases starts at a random degree in [0, 360), because
	 * Math.random()*1000 is taken modulo 360.
	 */
	public Tween(Context mContext){

		mScroller = new Scroller(mContext);
		mRandom = new Random();

		movementX = 0.0f;
		angle = 0.0f;
		range = -9999.0f;
		movementY = 0.0f;
		movementZ = 0.0f;
		phaseA = (float)(Math.random()*1000)%360;
		phaseB = (float)(Math.random()*1000)%360;
		phaseC = (float)(Math.random()*1000)%360;
		phaseD = (float)(Math.random()*1000)%360;

		// Every Tween built with a Context replaces the static pool shared by all instances with
		// 360 new Toggles, all switched off.
		pool = new Toggle[360];
		for(int i = 0;i<pool.length;i++){
			pool[i] = new Toggle();
			pool[i].on = false;
		}
	}

	/**
	 * Only progress, finished and looping are set here. The wave fields keep their Java defaults,
	 * so range starts at 0, not at the sentinel.
	 */
	public Tween(){
		resetProgress();
	}

	/**
	 * Adds the renderer's elapsed time divided by divisor to the static running total and returns
	 * that total. All Tweens share the total, and nothing in this class resets it. For example,
	 * divisor 1000 with an elapsed value of 16 adds 0.016.
	 */
	public static float accumulateTime(float divisor) {
		elapsed += GameRenderer.getElapsedTime() / divisor;
		return elapsed;
	}




	/**
	 * Each call advances phase by speed and returns am*|sin(phase*freq*2π)| / e^(phase*decay). For
	 * example, speed 0.05, am 80, freq 0.5 and decay 0.2 give phase 0.05, sin(0.157) of about
	 * 0.156, and a result of 12.5/1.01, about 12.4. At speed 0.05 a cycle lasts 80 calls.
	 */
	public float dampedWave(float speed,float am,float freq,float decay) {
		phase += speed;
		amplitude = am;
		frequency = freq;
		this.decay = decay;
		float value = (float) ((amplitude * Math.abs(Math.sin(phase * frequency * 2 * Math.PI))) / Math.exp(phase * decay));
		// The value is computed before this check, so the call that reaches 4 still returns its
		// wave value. The zeroes from resetAll are overwritten on the next call, because every
		// call reassigns amplitude, frequency and decay from its arguments.
		if(phase>=4){
			phase = 0;
			resetAll();
		}
		return value;
	}
	/**
	 * Returns 0 until System.currentTimeMillis reaches startTime and otherwise behaves like
	 * dampedWave. startTime starts at 0, so the first cycle runs at once.
	 */
	public float dampedWaveTimed(float speed,float am,float freq,float decay,int time) {
		if(System.currentTimeMillis()>=startTime){
			phase += speed;
			amplitude = am;
			frequency = freq;
			this.decay = decay;
			float value = (float) ((amplitude * Math.abs(Math.sin(phase * frequency * 2 * Math.PI))) / Math.exp(phase * decay));
			if(phase>=4){
				phase = 0;
				// The next cycle starts 2000 ms plus a random 0 to time-1 ms after the current one
				// ends. time must be positive, because Random.nextInt throws
				// IllegalArgumentException when its bound is 0 or less.
				startTime = System.currentTimeMillis()+2000+randomInt(time);
				resetAll();
			}
			return value;

		}else{
			return 0;
		}
	}
	private int randomInt(int max){
		Random rand = new Random();
		int n = rand.nextInt(max);
		return n;
	}
	private void resetAll(){
		phase = 0;
		amplitude = 0;
		frequency = 0;
		decay = 0;
	}
	private static float elapsed;
	private float phase = 0;
	private float amplitude = 80;
	private float frequency = 0.5f;
	private float decay = 0.2f;
	/**
	 * A wall-clock millisecond value that dampedWaveTimed waits for; it is public, so callers can
	 * delay or restart the wave.
	 */
	public long startTime = 0;

	public float getPhase(){
		return phase;
	}
	private Scroller mScroller;
	private Random mRandom;
	private float movementX;
	private float movementY;
	private float movementZ;
	private float range;
	private float angle;
	private float phaseA;
	private float phaseB;
	private float phaseC;
	private float phaseD;

	/*
	Draw wave effect
	 */
	public void drawWave(int textureId,float x,float y,float width,float height,float u0,float v0,float u1,float v1,float range,float startspeed,float decayspeed){

		// Uses one tenth of the renderer's frame delta as the step. angle is kept in degrees and
		// turned into radians by dividing by 57.2959.
		float frameTime = (GameRenderer.currentFrameTime - GameRenderer.lastFrameTime)*0.1f;
		angle+= frameTime * startspeed;
		// The sentinel only matches after the Context constructor or resetState has run. The first
		// call then copies the range argument, which becomes the starting amplitude.
		if(this.range==-9999.0f) this.range = range;
		// The offset is recomputed only while the amplitude is positive. After that, movementX
		// keeps its last value and the sprite holds still until the cycle restarts.
		if(this.range>0){
			movementX = (float) (this.range * Math.sin(angle/ 57.2959));
		}
		this.range-=frameTime * decayspeed;
		// The amplitude keeps falling past zero down to minus twice the range argument before the
		// cycle restarts. For example, range 20, decayspeed 1 and 16 ms frames drop it by 1.6 per
		// frame, so it swings for about 13 frames, holds for about 25, and restarts after about
		// 38.
		if(this.range<=-(2*range)){
			this.range = range;
			angle = 0;
		}
		SpriteRenderer2.drawSprite(
				textureId, 
				new float[]{
						x,y-movementX,width,height, 
						u0, v0, u1, v1, 
						0.5f,0.5f
				}
				);
	}
	/**
	 * Clears the flags, counters and wave-drawing state, putting range back to the sentinel.
	 * progress, finished, looping, phase and startTime are left as they are, so call resetProgress
	 * or restart to rewind an ease.
	 */
	public void resetState() {
		movementY = 0.0f;
		ended = false;
		ready = false;
		running = false;
		active = false;
		reversed = false;
		timer = 0;
		step = 0;
		firstFrame = true;
		startX = 0;
		startY = 0;
		offsetY = 0;
		paused = false;
		speed = 1;
		offsetX = 0;
		count = 0;
		movementX = 0.0f;
		angle = 0.0f;
		range = -9999.0f;
		rate = 1.0f;
	}

	/**
	 * Runs ease with a fixed duration of 1000 ms.
	 */
	public float easeFixed(float p1,float p2,float p3,float p4,int type){
		return ease(1000f, p1, p2, p3, p4, type);
	}
	public float progress;

	/**
	 * p1 scales the rate, p2 is the start value, p3 the end value, and p4 the total progress that
	 * counts as done. Progress is kept between calls. For example, 16 ms frames, durationMillis
	 * 1000, p1 1 and p4 1 add 0.016 per call and finish after 63 calls; with p1 2 it takes half as
	 * many.
	 */
	public float ease(float durationMillis,float p1,float p2,float p3,float p4,int type){
		progress+= ( (GameRenderer.currentFrameTime - GameRenderer.lastFrameTime) / durationMillis) * p1;
		// Once finished, every later call clamps to p4 again and returns the end value of the
		// formula until progress is reset.
		if( progress >= p4 ){
			progress = p4;
			finished = true;
		}
		float retval = 0;

		// Any type outside the TYPE_ constants falls through to the linear formula.
		switch(type){
		case TYPE_BACK_IN:
			retval = easeInBack(progress,p2,p3,p4);
			break;
		case TYPE_BACK_OUT:
			retval = easeOutBack(progress, p2, p3, p4);
			break;
		case TYPE_BACK_IN_OUT:
			retval = easeInOutBack( progress, p2, p3, p4 );
			break;
		case TYPE_BOUNCE_IN:
			retval = easeInBounce( progress, p2, p3, p4 );
			break;
		case TYPE_BOUNCE_OUT:
			retval = easeOutBounce(progress, p2, p3, p4);
			break;
		case TYPE_BOUNCE_IN_OUT:
			retval = easeInOutBounce(progress, p2, p3, p4);
			break;
		case TYPE_CIRC_IN:
			retval = easeInCirc(progress, p2, p3, p4);
			break;
		case TYPE_CIRC_OUT:
			retval = easeOutCirc(progress, p2, p3, p4);
			break;
		case TYPE_CIRC_IN_OUT:
			retval = easeInOutCirc(progress,p2,p3,p4);
			break;
		case TYPE_CUBIC_IN:
			retval = easeInCubic(progress, p2, p3, p4);
			break;
		case TYPE_CUBIC_OUT:
			retval = easeOutCubic(progress, p2, p3, p4);
			break;
		case TYPE_CUBIC_IN_OUT:
			retval = easeInOutCubic(progress, p2, p3, p4);
			break;
		case TYPE_ELASTIC_IN:
			retval = easeInElastic(progress, p2, p3, p4);
			break;
		case TYPE_ELASTIC_OUT:
			retval = easeOutElastic(progress,p2,p3,p4);
			break;
		case TYPE_ELASTIC_IN_OUT:
			retval = easeInOutElastic(progress,p2,p3,p4);
			break;
		case TYPE_EXPO_IN:
			retval = easeInExpo(progress,p2,p3,p4);
			break;
		case TYPE_EXPO_OUT:
			retval = easeOutExpo(progress,p2,p3,p4);
			break;
		case TYPE_EXPO_IN_OUT:
			retval = easeInOutExpo(progress,p2,p3,p4);
			break;
		case TYPE_QUAD_IN:
			retval = easeInQuad(progress, p2, p3, p4);
			break;
		case TYPE_QUAD_OUT:
			retval = easeOutQuad(progress, p2, p3, p4);
			break;
		case TYPE_QUAD_IN_OUT:
			retval = easeInOutQuad(progress, p2, p3, p4);
			break;
		case TYPE_QUART_IN:
			retval = easeInQuart(progress,p2,p3,p4);
			break;
		case TYPE_QUART_OUT:
			retval = easeOutQuart(progress,p2,p3,p4);
			break;
		case TYPE_QUART_IN_OUT:
			retval = easeInOutQuart(progress,p2,p3,p4);
			break;
		case TYPE_QUINT_IN:
			retval = easeInQuint(progress,p2,p3,p4);
			break;
		case TYPE_QUINT_OUT:
			retval = easeOutQuint(progress,p2,p3,p4);
			break;
		case TYPE_QUINT_IN_OUT:
			retval = easeInOutQuint(progress,p2,p3,p4);
			break;
		case TYPE_SINE_IN:
			retval = easeInSine(progress,p2,p3,p4);
			break;
		case TYPE_SINE_OUT:
			retval = easeOutSine(progress,p2,p3,p4);
			break;
		case TYPE_SINE_IN_OUT:
			retval = easeInOutSine(progress,p2,p3,p4);
			break;
		case TYPE_LINEAR:
			retval = easeLinear(progress,p2,p3,p4);
			break;
		default:
			retval = easeLinear(progress,p2,p3,p4);
		}
		return retval;

	}
	public void resetProgress(){
		progress = 0;
		finished = false;
		looping = false;
	}
	/**
	 * Gives the same result as resetLooping. Both rewind progress, clear finished and store the
	 * loop flag.
	 */
	public void restart(boolean loop){
		progress = 0;
		finished = false;
		looping = loop;
	}

	public void resetLooping(boolean loop){
		resetProgress();
		looping = loop;
	}

	public boolean isDone(){ return finished; }
	public boolean isLooping(){ return looping; }

	// The names most callers use for easeFixed, restart, resetProgress, isDone and isLooping.
	public float animate(float p1,float p2,float p3,float p4,int type){ return easeFixed(p1, p2, p3, p4, type); }
	public void setOpen(boolean loop){ restart(loop); }
	public void setActive(boolean loop){ restart(loop); }
	public void reset(){ resetProgress(); }
	public boolean isFinished(){ return isDone(); }
	public boolean isOpening(){ return isLooping(); }

	// The easing functions take (time, start value, end value, duration).
	private static float easeInCirc(float t, float b, float c, float d) {
		// ease clamps t to at most d, which keeps 1 - t² non-negative for the square root.
		return -(c - b) * ((float)Math.sqrt(1 - (t/=d)*t) - 1) + b;
	}

	private static float easeOutCirc(float t, float b, float c, float d) {
		return (c - b) * (float)Math.sqrt(1 - (t=t/d-1)*t) + b;
	}
	private static float easeInOutCirc(float t, float b, float c, float d) {
		if ((t/=d/2.0f) < 1.0f) return -(c - b)/2.0f * ((float)Math.sqrt(1.0f - t*t) - 1.0f) + b;
		return (c - b)/2.0f * ((float)Math.sqrt(1.0f - (t-=2.0f)*t) + 1.0f) + b;
	}
	private static float easeOutExpo(float t, float b, float c, float d) {
		// At t == d this returns exactly the end value. Without that guard the formula would stop
		// 2^-10, about 0.1% of the range, short of it.
		return (t==d) ? b+(c - b) : (c - b) * (-(float)Math.pow(2, -10 * t/d) + 1.0f) + b;
	}
	private static float easeInExpo(float t, float b, float c, float d) {
		// At t == 0 this returns exactly b, because the formula alone would give (c - b)*2^-10
		// there.
		return (t==0) ? b : (c - b) * (float)Math.pow(2, 10 * (t/d - 1.0f)) + b;
	}
	private static float easeInOutExpo(float t, float b, float c, float d) {
		if (t==0) return b;
		if (t==d) return b+(c - b);
		if ((t/=d/2.0f) < 1.0f) return (c - b)/2.0f * (float)Math.pow(2, 10 * (t - 1.0f)) + b;
		return (c - b)/2.0f * (-(float)Math.pow(2, -10 * (t-1.0f)) + 2.0f) + b;
	}

	private static float easeInBounce(float t, float b, float c, float d) {
		// Mirrors the bounce-out curve in time: it runs easeOutBounce backwards from d - t and
		// subtracts the result from the full range.
		return (c - b) - easeOutBounce(d - t, 0, c - b, d) + b;
	}

	private static float easeInOutBounce(float t, float b, float c, float d) {
		// The first half plays bounce-in on doubled time and the second plays bounce-out, each
		// scaled to half the range. The second half is also lifted by half the range, so the
		// halves meet at b + (c - b)/2.
		return (t < d/2) ? easeInBounce(t*2, 0, c - b, d) * 0.5f + b : easeOutBounce(t*2-d, 0, c - b, d) * 0.5f + (c - b)*0.5f + b;
	}	
	private static float easeInElastic(float t, float b, float c, float d) {
		// The guards return exact endpoints at t == 0 and t == d. The period is 0.3 of the
		// duration, and s = p/4 shifts the sine so it starts at its zero crossing.
		if (t==0.0f) return b;  if ((t/=d)==1.0f) return b+(c - b);  
		float p=d*0.3f;
		float a=c - b; 
		float s=p/4.0f;
		float postFix =a*(float)Math.pow(2,10.0f*(t-=1.0f));
		return -(postFix * (float)Math.sin((t*d-s)*(2.0f*(float)Math.PI)/p )) + b;
	}

	private static float easeOutElastic(float t, float b, float c, float d) {
		if (t==0.0f) return b;  if ((t/=d)==1.0f) return b+(c - b);  
		float p=d*0.3f;
		float a=c - b; 
		float s=p/4.0f;
		return a*(float)Math.pow(2,-10.0f*t) * (float)Math.sin((t*d-s)*(2.0f*(float)Math.PI)/p ) + a + b;
	}
	private static float easeInOutElastic(float t, float b, float c, float d) {
		// t is measured in half durations, so the end is reached at t == 2. The period is
		// stretched by 1.5 to 0.45 of the duration.
		if (t==0.0f) return b;  if ((t/=d/2.0f)==2.0f) return b+(c - b);  
		float p=d*(0.3f*1.5f);
		float a=c - b; 
		float s=p/4.0f;

		if (t < 1.0f) {
			float postFix =a*(float)Math.pow(2,10.0f*(t-=1.0f));
			return -0.5f*(postFix* (float)Math.sin((t*d-s)*(2.0f*(float)Math.PI)/p )) + b;
		} 
		float postFix =a*(float)Math.pow(2,-10.0f*(t-=1.0f));
		return postFix * (float)Math.sin((t*d-s)*(2.0f*(float)Math.PI)/p )*0.5f + a + b;
	}	
	private static float easeInSine(float t, float b, float c, float d) {
		return -(c - b) * (float) Math.cos(t / d * (Math.PI/2)) + (c - b) + b;
	}

	private static float easeOutSine(float t, float b, float c, float d) {
		return (c - b) * (float) Math.sin(t / d * (Math.PI/2)) + b;
	}

	private static float easeInOutSine(float t, float b, float c, float d) {
		// At t = d/2, cos(π/2) is 0, so the result is exactly the midpoint b + (c - b)/2.
		return -(c - b)/2.0f * ((float)Math.cos(Math.PI*t/d) - 1.0f) + b;
	}

	private static float easeInQuint(float t, float b, float c, float d) {
		return (c - b)*(t/=d)*t*t*t*t + b;
	}

	private static float easeOutQuint(float t, float b, float c, float d) {
		return (c - b)*((t=t/d-1.0f)*t*t*t*t + 1.0f) + b;
	}

	private static float easeInOutQuint(float t, float b, float c, float d) {
		if ((t/=d/2.0f) < 1.0f) return (c - b)/2.0f*t*t*t*t*t + b;
		return (c - b)/2.0f*((t-=2.0f)*t*t*t*t + 2.0f) + b;
	}
	public static float easeInOutCubic(float t, float b, float c, float d) {
		if (( t/=d/2.0f ) < 1.0f) return (c - b)/2.0f*t*t*t + b;
		return (c - b)/2.0f*((t-=2.0f)*t*t + 2.0f) + b;
	}

	public static float easeLinear(float t, float b, float c, float d) {
		// Interpolates in a straight line; for example, t 250, b 0, c 100 and d 1000 give 25.
		return (c - b) * t / d + b;
	}

	public static float easeOutBounce(float t, float b, float c, float d) {
		// Builds four parabolic arcs split at 1/2.75, 2/2.75 and 2.5/2.75 of normalized time. The
		// first arc reaches the full value at t = 1/2.75, about 0.364, because 7.5625 equals
		// 2.75². Each later arc rises to 1 - 0.25, 1 - 0.0625 and 1 - 0.015625 before dropping
		// back to 1 at its end.
		if((t/=d) < (1/2.75f)) {
			return (c - b)*(7.5625f*t*t) + b;
		} else if (t < (2.0f/2.75f)) {
			return (c - b)*(7.5625f*(t-=(1.5f/2.75f))*t + 0.75f) + b;
		} else if (t < (2.5/2.75)) {
			return (c - b)*(7.5625f*(t-=(2.25f/2.75f))*t + 0.9375f) + b;
		} else {
			return (c - b)*(7.5625f*(t-=(2.625f/2.75f))*t + 0.984375f) + b;
		}
	}
	private static float easeInBack(float t, float b, float c, float d) {
		float s = 1.70158f;
		float postFix = t/=d;
		// s sets how far the curve dips below the start. At half the duration the factor is
		// 0.25*(2.70158*0.5 - 1.70158), about -0.0877, so a 0-to-100 ease sits near -8.8.
		return (c - b)*(postFix)*t*((s+1.0f)*t - s) + b;
	}

	private static float easeOutBack(float t, float b, float c, float d) {
		float s = 1.70158f;
		return (c - b)*((t=t/d-1.0f)*t*((s+1.0f)*t + s) + 1.0f) + b;
	}

	private static float easeInOutBack(float t, float b, float c, float d) {
		float s = 1.70158f;
		// Only one branch runs, so s is multiplied once in either case, to about 2.595, which
		// gives a deeper overshoot than the one-sided back curves.
		if ((t/=d/2.0f) < 1.0f) return (c - b)/2.0f*(t*t*(((s*=(1.525f))+1.0f)*t - s)) + b;
		float postFix = t-=2.0f;
		return (c - b)/2.0f*((postFix)*t*(((s*=(1.525f))+1.0f)*t + s) + 2.0f) + b;
	}

	private static float easeInCubic(float t, float b, float c, float d) {
		return (c - b)*(t/=d)*t*t + b;
	}

	private static float easeOutCubic(float t, float b, float c, float d) {
		return (c - b)*((t=t/d-1.0f)*t*t + 1.0f) + b;
	}
	private static float easeInQuad(float t, float b, float c, float d) {
		return (c - b)*(t/=d)*t + b;
	}

	private static float easeOutQuad(float t, float b, float c, float d) {
		return -(c - b) *(t/=d)*(t-2.0f) + b;
	}

	private static float easeInOutQuad(float t, float b, float c, float d) {
		if ((t/=d/2.0f) < 1.0f) return (c - b)/2.0f*t*t + b;
		// The pre-decrement moves t from the 1 to 2 half-duration range to 0 to 1 before the
		// downward parabola is applied.
		return -(c - b)/2.0f * ((--t)*(t-2.0f) - 1.0f) + b;
	}
	private static float easeInQuart(float t, float b, float c, float d) {
		return (c - b)*(t/=d)*t*t*t + b;
	}

	private static float easeOutQuart(float t, float b, float c, float d) {
		return -(c - b) * ((t=t/d-1.0f)*t*t*t - 1.0f) + b;
	}

	private static float easeInOutQuart(float t, float b, float c, float d) {
		if ((t/=d/2.0f) < 1.0f) return (c - b)/2.0f*t*t*t*t + b;
		return -(c - b)/2.0f * ((t-=2.0f)*t*t*t - 2.0f) + b;
	}
	private long timer = 0;
	/**
	 * The values run from 0 to 30 and are passed as the type argument of ease, easeFixed and
	 * animate.
	 */
	public final static int TYPE_BACK_IN = 0;
	public final static int TYPE_BACK_OUT = 1;
	public final static int TYPE_BACK_IN_OUT = 2;
	public final static int TYPE_BOUNCE_IN = 3;
	public final static int TYPE_BOUNCE_OUT = 4;
	public final static int TYPE_BOUNCE_IN_OUT = 5;
	public final static int TYPE_CIRC_IN = 6;
	public final static int TYPE_CIRC_OUT = 7;
	public final static int TYPE_CIRC_IN_OUT = 8;
	public final static int TYPE_CUBIC_IN = 9;
	public final static int TYPE_CUBIC_OUT = 10;
	public final static int TYPE_CUBIC_IN_OUT = 11;
	public final static int TYPE_ELASTIC_IN = 12;
	public final static int TYPE_ELASTIC_OUT = 13;
	public final static int TYPE_ELASTIC_IN_OUT = 14;
	public final static int TYPE_EXPO_IN = 15;
	public final static int TYPE_EXPO_OUT = 16;
	public final static int TYPE_EXPO_IN_OUT = 17;
	public final static int TYPE_QUAD_IN = 18;
	public final static int TYPE_QUAD_OUT = 19;
	public final static int TYPE_QUAD_IN_OUT = 20;
	public final static int TYPE_QUART_IN = 21; 
	public final static int TYPE_QUART_OUT = 22;
	public final static int TYPE_QUART_IN_OUT = 23;
	public final static int TYPE_QUINT_IN = 24;
	public final static int TYPE_QUINT_OUT = 25;
	public final static int TYPE_QUINT_IN_OUT = 26;
	public final static int TYPE_SINE_IN = 27;
	public final static int TYPE_SINE_OUT = 28;
	public final static int TYPE_SINE_IN_OUT = 29;
	public final static int TYPE_LINEAR = 30;



	/**
	 * Stays null until a Tween is built with a Context.
	 */
	private static Toggle[] pool;
}
