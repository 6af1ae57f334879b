package com.ralrozo.an.animation;

import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;

/**
 * One rating star of the level HUD. Its drawn width eases from width to height, so StarRatings
 * starts a gained star at 0 and 50 (it grows in) and a lost star at 50 and 0 (it shrinks away).
 */
class StarSprite {
	private final float x;
	private final float y;
	private final float size;
	private final float originX;
	private final float originY;
	float width;
	float height;
	final Tween tween = new Tween();

	StarSprite(int x, int y, int width, int height, int offsetX, int offsetY, int originX, int originY) {
		this.x = x + offsetX;
		this.y = y + offsetY;
		this.size = height;
		this.originX = originX;
		this.originY = originY;
		this.width = width;
		this.height = height;
	}

	void update() {
		float drawnWidth = tween.easeFixed(3f, width, height, 1f, Tween.TYPE_BACK_OUT);
		SpriteRenderer2.drawAtlasFrame(-1770283475, "star.png", false, x, y, drawnWidth, size, originX, originY);
	}
}
