/*
 * Holds the GL texture name that TextureRenderer returns after uploading a Bitmap or an ETC1
 * stream. idHolder is the one-slot array that the renderer fills.
 */
package com.ralrozo.an.gllibrary.cache;

import android.graphics.Bitmap;

import java.io.InputStream;

public class TextureHandle {
    final int[] idHolder = new int[1]; // Always one element only.

    public final int textureId;

    public TextureHandle(TextureRenderer renderer, Bitmap data) {
        textureId = renderer.loadBitmapTexture(data, false, idHolder);
    }

    public TextureHandle(TextureRenderer renderer, InputStream data, boolean repeatable) {
        textureId = renderer.loadEtc1Texture(data, idHolder, repeatable);
    }

}
