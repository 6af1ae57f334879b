/*
 * A map button whose touch area is projected onto the perspective map each time a touch arrives. A
 * touch down inside starts a shrinking animation; releasing inside confirms the press, and
 * releasing outside cancels it. Either release starts the button scaling back up. When that
 * scale-up ends, draw tells the GestureListener: onClick first if confirmed, then onReset in both
 * cases. setVertices, setBounds, setListener and setActive must be called before draw or
 * handleTouch do anything useful.
 */
package com.ralrozo.an.map;

import android.content.Context;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.ralrozo.an.animation.Tween;
import com.ralrozo.an.gllibrary.math.Easing;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;

public class Button2 {

	public float[] vertices;

	private int frame;
	private final RectF bounds;

	private GestureListener listener;

	private final int textureId;

	private float left;
	private float top;
	private float hitWidth;
	private float hitHeight;

	private float pressProgress = 0;

	public float scale;
	Tween animator;
	public boolean animating;

	private boolean active;
	public boolean pressed;
	public boolean confirmed;

	public final Projector mapper;

	// CTOR
	public Button2(Context ctx, int textureId, int frameIndex) {

		this.textureId = textureId;
		vertices = new float[8];

		frame = frameIndex;

		pressed = false;

		bounds = new RectF();
		mapper = new Projector();

		animator = new Tween();
	}

	/**
	 * Set the projected positions on the map
	 */
	public void setVertices(float toLeftX, float toLeftY, float tRightX, float tRightY, float fromLeftX, float fromLeftY, float fromRightX, float fromRightY) {
		// The array layout differs from the parameter order: slots 4 and 5 hold the two X values
		// and slots 6 and 7 the two Y values. draw reads them as 4, 6, 5, 7 to restore the X/Y
		// pairs.
		vertices[0] = toLeftX;
		vertices[1] = toLeftY;

		vertices[2] = tRightX;
		vertices[3] = tRightY;

		vertices[4] = fromLeftX;
		vertices[5] = fromRightX;
		vertices[6] = fromLeftY;
		vertices[7] = fromRightY;
	}

	/**
	 * Sets the base bounds of the button;
	 */
	public void setBounds(float left, float top, float width, float height) {

		this.left = left;
		this.top = top;

		// Only the hit area grows by 5 units in each dimension; bounds and the top-left corner
		// keep the given size and position.
		this.hitWidth = width + 5;
		this.hitHeight = height + 5;

		bounds.left = left;
		bounds.top = top;
		bounds.right = left + width;
		bounds.bottom = top + height;

	}

	/**
	 * Whether the button is active
	 */
	public void setActive(boolean active) {

		this.active = active;
	}

	/**
	 * Cooperate with controller
	 */
	public void setListener(GestureListener listener) {
		this.listener = listener;
	}

	/**
	 * Resets the button to the initial state
	 */
	public void reset() {
		animating = false;
		confirmed = false;
		pressed = false;
		animator.restart(false);
	}

	public int getFrame() {
		return frame;
	}

	/**
	 * Dispatches drawing
	 */
	public void draw() {

		float scaleY = 0;
		float scaleX = 0;

		// Nothing is drawn while the button is not animating.
		if (animating) {
			if (animator.isLooping()) {
				// scale down
				scaleY = animator.ease(2000, 15, vertices[2], vertices[2] * .6f,
						2, 28);
				scaleX = Easing.interpolate(vertices[2] * .5f, vertices[2],
						vertices[3] * .5f, vertices[3], scaleY);
			} else {

				// scale back up
				scaleY = animator.ease(2000, 15, vertices[2] * .6f, vertices[2],
						2, 27);
				scaleX = Easing.interpolate(vertices[2] * .5f, vertices[2],
						vertices[3] * .5f, vertices[3], scaleY);

				// The scale-up phase ends here. A listener must have been set before this point,
				// or the call throws.
				if (animator.isDone()) {
					scaleY = vertices[2];
					scaleX = vertices[3];

					if (confirmed) {
						animating = false;
						listener.onClick(this);
						listener.onReset();
					} else {
						animating = false;
						listener.onReset();
					}
				}
			}

			SpriteRenderer2.drawSprite(textureId, new float[] { vertices[0],
					vertices[1], scaleY, scaleX, vertices[4], vertices[6],
					vertices[5], vertices[7], .5f, .5f });
		}
	}

	/**
	 * Handles touch input
	 */
	public void handleTouch(float x, float y, int action) {

		float x_V = 0;
		float y_V = 0;
		float bX_V = 0;
		float bY_V = 0;
		float bW_V = 0;
		float bH_V = 0;

		x_V = SpriteRenderer2.toVirtualX(x);
		y_V = SpriteRenderer2.toVirtualY(y);

		/*
		 * Map the rect on the map
		 */
		mapper.updateRect(this.left, this.top, this.hitWidth, this.hitHeight, .5f, .6f);
		// Turns the projected centre into a top-left corner using the same 0.5 and 0.6 anchors
		// that were passed to updateRect.
		bX_V = mapper.outX - (mapper.outWidth * .5f);
		bY_V = mapper.outY - (mapper.outHeight * .6f);
		bW_V = mapper.outWidth;
		bH_V = mapper.outHeight;

		if (action == MotionEvent.ACTION_UP) {
			// A release counts only if the press began on this button. restart(false) switches the
			// tween to the scale-back-up branch in draw.
			if (pressed) {
				if (x_V > bX_V && y_V > bY_V && x_V < bX_V + bW_V && y_V < bY_V + bH_V && active) {
					confirmed = true;
				} else {
					confirmed = false;
				}

				pressed = false;

				animator.restart(false);
			}

		} else if (action == MotionEvent.ACTION_DOWN) {

			// Sets confirmed early so that draw treats the press as valid until the release
			// decides otherwise.
			if (x_V > bX_V && y_V > bY_V && x_V < bX_V + bW_V && y_V < bY_V + bH_V && active) {
				pressed = true;
				animating = true;
				confirmed = true;
				animator.restart(true);
			} else {
				confirmed = false;
				pressed = false;
			}
		}
	}

}
