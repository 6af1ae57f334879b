/*
 * Static snapshot of MapView's zoom and viewport rectangle. update must run after MapView changes
 * and before Projector calls toViewX or toViewY. toView maps full-map coordinates into the current
 * viewport rectangle plus pan, and toWorld maps viewport points back to the map using the offset
 * and zoom.
 */
package com.ralrozo.an.map;

public class Viewport {

	private static float scale;
	private static float offsetX;
	private static float offsetY;

	private static float viewLeft;
	private static float viewTop;
	private static float viewRight;
	private static float viewBottom;

	// Translation
	private static float panX;
	private static float panY;

	private static float scaleSquared = 1;
	private static float defaultZoom = 1;

	/**
	 * Both arguments are ignored; only the pan is cleared.
	 */
	public static void resetPan(float s, float t) {
		panX = 0;
		panY = 0;
	}

	public static void update() {

		// Offset of the map bounds from the viewport corner, in map units at the current zoom.
		offsetX = (MapView.boundLeft - MapView.viewport.left) / MapView.zoom;
		offsetY = (MapView.boundTop - MapView.viewport.top) / MapView.zoom;

		scale = MapView.zoom;

		viewLeft = MapView.viewport.left;
		viewTop = MapView.viewport.top;
		viewRight = MapView.viewport.right;
		viewBottom = MapView.viewport.bottom;

		scaleSquared = scale * scale;
	}

	/**
	 * Maps a viewport point to the map coordinate system
	 */
	public static float toWorldX(float x) {

		return offsetX + (x / scale);
	}

	/**
	 * Maps a viewport point to the map coordinate system
	 */
	public static float toWorldY(float y) {

		return offsetY + (y / scale);
	}

	public static float toViewX(float x) {

		// For example, viewLeft 100, viewRight 300, fullWidth 400 and x 200 give 100 + 200 × 200 /
		// 400 = 200, plus panX.
		return panX + (viewLeft + ((viewRight - viewLeft) * x) / MapView.fullWidth);
	}

	public static float toViewY(float y) {

		return panY + (viewTop + ((viewBottom - viewTop) * y) / MapView.fullHeight);
	}

	/**
	 * Returns the scale of the current view
	 */
	public static float getScale() {

		return scale;
	}

	/**
	 * onFinish always runs first. The dirty flag is cleared only after the scale animator has
	 * stopped, so a release during a running zoom leaves it set.
	 */
	public static void handleRelease(Callback callback) {

		callback.onFinish();

		if (MapView.dirty) {
			if (!MapView.scaleAnimator.isRunning()) {
				MapView.dirty = false;
			}
		}
	}

	/**
	 * onTap fires only when the current scale is strictly greater than scaleTap.
	 */
	public static void checkScale(Callback callback, float scaleTap) {

		if (Viewport.getScale() > scaleTap) {
			callback.onTap();
		}
	}

	public interface Callback {

		public abstract void onTap();

		public abstract void onFinish();
	}

}
