package com.ralrozo.an.gllibrary.math;

/**
 * Linear remapping of a value from one range onto another, and the nearest-size pick used when
 * fitting textures to the screen.
 */
public class Easing {
	private static int viewportWidth, viewportHeight;

	public static void init(int width, int height) {
		viewportWidth = width;
		viewportHeight = height;
	}

	/**
	 * Maps value from inStart..inEnd onto outStart..outEnd, unclamped: values outside the input
	 * range map past the output ends. For example 50 in 0..100 onto 1.0..0.3 gives 0.65.
	 */
	public static float interpolate(float inStart, float inEnd, float outStart, float outEnd, float value) {
		return outStart + (value - inStart) * (outEnd - outStart) / (inEnd - inStart);
	}

	/**
	 * Returns the element of values closest to target; on a tie the earlier element wins.
	 */
	public static int findNearest(int[] values, int target) {
		int nearest = values[0];
		for (int j = 1; j < values.length; j++) {
			if (Math.abs(values[j] - target) < Math.abs(nearest - target)) {
				nearest = values[j];
			}
		}
		return nearest;
	}
}
