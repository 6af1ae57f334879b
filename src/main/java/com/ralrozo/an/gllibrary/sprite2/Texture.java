/*
 * Holds one texture's GL id, got by passing an ETC1 stream or a Bitmap with a one-element holder
 * array to a SpriteRenderer loader, along with an alpha flag fixed at construction.
 */
package com.ralrozo.an.gllibrary.sprite2;

import android.graphics.Bitmap;

import java.io.InputStream;

class Texture {
	public final int textureId;
	final int textureIdHolder[] = new int[1];
	public float scaleX, scaleY;
	public final boolean hasAlpha;

	public Texture(SpriteRenderer glEngine, InputStream inputStream,
			boolean hasAlpha) {
		this.hasAlpha = hasAlpha;
		this.textureId = glEngine.loadEtc1Texture(inputStream, textureIdHolder);
	}

	public Texture(SpriteRenderer glEngine,
			Bitmap bitmap, boolean compress, boolean mipMapping, boolean colorCompression ) {
		this.hasAlpha = false;
		this.textureId = glEngine.loadBitmapTexture(bitmap, textureIdHolder);
	}

	public Texture(SpriteRenderer glEngine,
			Bitmap bitmap, boolean hasAlpha) {

		this.hasAlpha = hasAlpha;
	
		// Unlike the other Bitmap constructor, this keeps the caller's alpha flag and passes false
		// as a third loader argument.
		this.textureId = glEngine.loadBitmapTexture(bitmap, textureIdHolder,false);

	}

}
