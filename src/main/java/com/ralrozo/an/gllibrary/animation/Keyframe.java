package com.ralrozo.an.gllibrary.animation;

/**
 * One keyframe of an animation: x, y, z values of each property as parsed from the JSON.
 */
class Keyframe {
	final float[] location = new float[3];
	final float[] rotation = new float[3];
	final float[] scaling = new float[3];
	final float[] dimensions = new float[3];
}
