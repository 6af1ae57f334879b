/*
 * Places a sprite in world space from a layout given in reference units. Each constructor converts
 * the size with SpriteRenderer2.toWorldPoint and then shrinks the sprite to fit a target box. The
 * setters move or resize the sprite and keep drawX/drawY (the corner it is drawn from) in step
 * with posX/posY (its anchor). xAt/yAt and scaledWidthFor/scaledHeightFor map coordinates and
 * sizes given relative to the pivot or original size onto the sprite's current drawn area, so
 * other layouts can place elements inside it.
 */
package com.ralrozo.an.animation;

import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;

public class AnimatedSprite {
	/**
	 * pivotWidth and pivotHeight are the reference size that xAt and yAt divide by.
	 */
	public final float pivotHeight;
	public final float pivotWidth;
	public final int index;

	public float posY, posX;
	private final float originalWidth;
	private final float originalHeight;
	/**
	 * scaledWidth/scaledHeight keep the size in the units passed in, before world conversion,
	 * while width/height hold the converted size that drawing uses.
	 */
	private float scaledWidth;
	private float scaledHeight;
	private final float targetWidth;
	private final float targetHeight;
	public float width;
	public float height;
	public float drawX;
	public float drawY;
	public String spriteName;
	private float originalSize;
	private float currentSize;

	public AnimatedSprite(int index, float pivotWidth, float pivotHeight,
			float originalPlacementPosX, float originalPlacementPosY,
			float originalWidth, float originalHeight, float targetWidth,
			float targetHeight) {
		this.pivotHeight = pivotHeight;
		this.pivotWidth = pivotWidth;
		this.index = index;

		this.posY = originalPlacementPosY;
		this.posX = originalPlacementPosX;
		this.originalWidth = originalWidth;
		this.originalHeight = originalHeight;
		this.scaledWidth = originalWidth;
		this.scaledHeight = originalHeight;
		this.targetWidth = targetWidth;
		this.targetHeight = targetHeight;
		
		float[] scaledSize = SpriteRenderer2.toWorldPoint(originalWidth, originalHeight);
		width = scaledSize[0];
		height= scaledSize[1];
		
		// Centres the sprite on its placement point; every draw-position computation in this class
		// adds 3 to the vertical corner. fitToTarget then recomputes all of these through
		// setLayout.
		drawX = posX - width/2f;
		drawY = posY - height/2f+3;

		fitToTarget(targetWidth, targetHeight);
	}

	public AnimatedSprite(int index, String spriteName, float pivotWidth,
			float pivotHeight, float originalPlacementPosX,
			float originalPlacementPosY, float originalWidth,
			float originalHeight, float targetWidth, float targetHeight) {
		this.pivotHeight = pivotHeight;
		this.pivotWidth = pivotWidth;
		this.index = index;
		this.spriteName = spriteName;
		this.posY = originalPlacementPosY;
		this.posX = originalPlacementPosX;
		this.originalWidth = originalWidth;
		this.originalHeight = originalHeight;
		this.scaledWidth = originalWidth;
		this.scaledHeight = originalHeight;
		this.targetWidth = targetWidth;
		this.targetHeight = targetHeight;
		
		float[] scaledSize = SpriteRenderer2.toWorldPoint(originalWidth, originalHeight);
		width = scaledSize[0];
		height= scaledSize[1];
		
		drawX = posX - width/2f;
		drawY = posY - height/2f+3;

		fitToTarget(targetWidth, targetHeight);
	}

	/* Shrinks the sprite in 5% steps until it fits inside the container */
	private void fitToTarget(float containerWidth, float containerHeight) {

		float tempWidth = this.scaledWidth, tempHeight = this.scaledHeight;
		
		// At most five attempts, at 100%, 95%, 90%, 85% and 80% of the stored size, so a 200-wide
		// sprite is tried at 200, 190, 180, 170 and 160. If no attempt fits strictly inside the
		// container on both sides, the 80% size is kept.
		for (int i = 0; i < 5; i++) {
			tempWidth = scaledWidth - scaledWidth * (i * 0.05f);
			tempHeight = scaledHeight - i * 0.05f * scaledHeight;

			this.setLayout(true, posX, posY,tempWidth, tempHeight, 0.5f, 0.5f);
			
			if (this.height < containerHeight && this.width < containerWidth ) {
				break;
			}
		}
		scaledWidth = tempWidth;
		scaledHeight = tempHeight;
	}

	public void setPlacement(float pX, float pY, float width, float height,
			float originX, float originY) {

		this.width = width;
		this.height = height;
		this.drawX = pX - originX * this.width;
		this.drawY = pY - originY * this.height+3;
		
		/* Remember the anchor position */
		this.posY = pY;
		this.posX = pX;
		
		// Unlike setLayout, sizes are taken as given with no world conversion, and they also
		// become the scaled size that getScaleFactor reads.
		this.scaledWidth = width;
		this.scaledHeight = height;
	}

	public float getScaledWidth() {
		return scaledWidth;
	}

	public void setLayout(boolean worldScale, float left, float bottom, float width,
			float height, float originX, float originY) {
		if (worldScale) {
			float[] scaledSize = SpriteRenderer2.toWorldPoint(width, height);

			this.width = scaledSize[0];
			this.height = scaledSize[1];
		} else {
			this.width = width;
			this.height = height;
		}

		// originX/originY pick the anchor within the sprite: 0.5 centres it, and 0 puts the anchor
		// on the left or bottom edge.
		this.drawX = left - this.width * originX;
		this.drawY = bottom - this.height * originY+3;
		
		/* Remember the anchor position */
		this.posY = bottom;
		this.posX = left;
	}

	public void setPosition(float screenX, float screenY, float originX,
			float originY) {
		this.drawX = screenX - this.width * originX;
		this.drawY = screenY - this.height * originY+3;
		
		/* Remember the anchor position */
		this.posY = screenY;
		this.posX = screenX;
	}

	public void resizeTo(float screenWidth, float screenHeight) {
		SpriteRenderer2.toWorldPoint(screenWidth, screenHeight);
	}

	public float getScaleFactor(float inertialScaleFactor) {
		// Compares diagonals: an original of 30x40 (diagonal 50) scaled to 24x32 (diagonal 40)
		// gives 0.8 times inertialScaleFactor.
		originalSize = (float) Math.sqrt(originalWidth * originalWidth
				+ originalHeight * originalHeight);
		currentSize = (float) Math.sqrt(scaledWidth * scaledWidth
				+ scaledHeight * scaledHeight);

		return (1.0f / originalSize * currentSize) * inertialScaleFactor;
	}

	public float scaledWidthFor(float scaleFactor) {
		// Turns a length in original-size units into drawn units, so passing originalWidth returns
		// width.
		return (this.width * scaleFactor) / (this.originalWidth);
	}
	public float scaledHeightFor(float scaleFactor) {
		return (this.height * scaleFactor) / (this.originalHeight);
	}

	public float xAt(float scaledWidthFor) {
		// Maps a coordinate in pivotWidth units into the drawn area: with pivotWidth 600, 300
		// lands at drawX plus half the width. A pivotWidth of 0 gives an infinite or NaN result.
		return drawX + (this.width * scaledWidthFor) / this.pivotWidth;
	}

	public float yAt(float scaledHeightFor) {
		return drawY + (this.height * scaledHeightFor) / this.pivotHeight;
	}

	// The names most layout callers use for xAt, yAt and scaledWidthFor/scaledHeightFor.
	public float toX(float x) { return xAt(x); }
	public float toY(float y) { return yAt(y); }
	public float toWidth(float w) { return scaledWidthFor(w); }
	public float toHeight(float h) { return scaledHeightFor(h); }
	public float scaleWidth(float w) { return scaledWidthFor(w); }
	public float scaleHeight(float h) { return scaledHeightFor(h); }
}
