/*
 * Time-based easing value. start records the start time, curve and duration, and stores the
 * amplitude in value with its sign in negative. getEasedValue returns elapsed progress for curve 1
 * as 0 to 1 and sets running false once duration has passed; any other curve returns 0.
 */
package com.ralrozo.an.map;

class Oscillator {

	private long startTime;
	private int duration;
	private byte curve;
	public float value;
	public boolean negative;
	private boolean running = false;

	public void start(byte curve, int duration, float speed, float amplitude, boolean negative) {
		
		this.duration = duration;
		running = true;
		startTime = System.currentTimeMillis();
		this.curve = curve;
		this.value = amplitude;
		this.negative = negative;
	}

	public void stop() {
		running = false;
	}

	public float getSignedValue() {
		if (!negative) {
			return value;
		} else {
			return -value;
		}
	}

	public float getEasedValue() {
		float easedValue = 0;
		long timeFromStart = System.currentTimeMillis() - startTime;
		
		if (timeFromStart >= duration) {
			timeFromStart = duration;
		}
		
		switch (curve) {
		case 1: // sine ease-out
			// Elapsed time is scaled to 0–50, then eased by a quarter sine into 0–1000, then
			// divided by 1000. Halfway through, the value is sin(π/4) ≈ 0.707.
			easedValue = easeSine(50.0f * timeFromStart / duration, 0, 1000, 50);
			easedValue /= 1000;

			if (timeFromStart >= duration) {
				running = false;
			}

			break;
		}

		return easedValue;
	}

	private float easeSine(float t, float b, float c, float d) {
		return (c - b) * (float) Math.sin((t / d) * (Math.PI / 2)) + b;
	}

	public boolean isRunning() {
		return running;
	}

}
