package com.ralrozo.tappedgeo;

/**
 * One pooled slice particle of SliceEffect: texture layer and cell UVs, position and unit
 * direction with a separate speed, growing scale, spin and fade.
 */
public class Fruit {
	public boolean active;
	public int layer;
	public String label;
	public int directionIndex;
	public float speed;
	public float scale;
	public float maxScale;
	public float alpha;
	public float angle;
	public float spinStep;
	public float u0, v0, u1, v1;
	public final float[] position = new float[3];
	public final float[] velocity = new float[3];
	public final float[] color = new float[4];
}
