/*
 * Keeps textures keyed by integer id in two static maps and draws sprites through one shared
 * TextureRenderer. init must run before drawSprite: it sets the logical screen size and viewport,
 * compiles the renderer shader and creates drawState. The register methods decode a stream into a
 * TextureHandle that has its own TextureRenderer. drawSprite looks up two extra frames by id and
 * converts position and size from viewport units to logical screen units before drawing. All state
 * is static, so the class serves one view at a time.
 */
package com.ralrozo.an.gllibrary.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Cache textures and manage draw state
 * 
 * 
 */
public class TextureCache {

	/**
	 * registerTexture replaces an existing entry for an id; registerTextureIfAbsent keeps it.
	 */
	public final static Map<Integer, TextureHandle> texturesById = new HashMap<Integer, TextureHandle>();

	public final static Map<Integer, TextureHandle> scaledTexturesById = new HashMap<Integer, TextureHandle>();

	/**
	 * Each decode overwrites this, so it only holds the bitmap of the latest register call.
	 */
	private static Bitmap scratchBitmap;

	private static TextureRenderer drawState;

	public static void init(final Context context, final GLSurfaceView view, final int width, final int height) {
		// Scale 1 selects the 320x480 logical screen.
		updateScreenSize(width, height, 1f);
	
	
		TextureRenderer.initShader();

		drawState = new TextureRenderer();
	}

	public static void registerTexture(final int id, final InputStream textureStream) {
		final TextureRenderer localTextureRenderer = new TextureRenderer(false);
		final TextureHandle texture = new TextureHandle(localTextureRenderer, textureStream, false);
		texturesById.put(id, texture);
	}
	
	public static void registerScaledTexture(final int id, final InputStream textureStream) {
		// An id already present is skipped and its stream is left unread.
		if ((scaledTexturesById).containsKey(id) == false) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			options.inJustDecodeBounds = false;
			// Turning off density scaling keeps the decoded bitmap at the image's own pixel size.
			options.inScaled = false;
			options.inDensity = 0;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			
			scratchBitmap = BitmapFactory.decodeStream(textureStream, null, options);
			
			// The target size equals the source size, so the dimensions do not change.
			scratchBitmap = Bitmap.createScaledBitmap(scratchBitmap, scratchBitmap.getWidth(),scratchBitmap.getHeight(), true);
			
			final TextureRenderer localTextureRenderer = new TextureRenderer(false);
			final TextureHandle texture = new TextureHandle(localTextureRenderer, scratchBitmap);
			scaledTexturesById.put(id, texture);
		}
	}

	public static void registerTextureIfAbsent(final int id, final InputStream textureStream) {
		if ((texturesById).containsKey(id) == false) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			options.inJustDecodeBounds = false;
			options.inScaled = false;
			options.inDensity = 0;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			
			scratchBitmap = BitmapFactory.decodeStream(textureStream, null, options);
			
			scratchBitmap = Bitmap.createScaledBitmap(scratchBitmap, scratchBitmap.getWidth(),scratchBitmap.getHeight(), true);
			
			final TextureRenderer localTextureRenderer = new TextureRenderer(false);
			final TextureHandle texture = new TextureHandle(localTextureRenderer, scratchBitmap);
			texturesById.put(id, texture);
		}
	}
	
	
	
	private static float screenWidth;
	private static float screenHeight;
	private static float viewportWidth, viewportHeight;
	private static TextureHandle sourceFrame, targetFrame, frameA, frameB;
	public static void drawSprite(final TextureHandle source_texture, final TextureHandle targetFrameOut, int secondFrame, int thirdFrame, float x, float y, float width, float height, float p1, float p2, float p3, float p4, 
			float alpha, float frameMix, float darkenLevel)
	{
		sourceFrame = source_texture;
		targetFrame = targetFrameOut;
		// secondFrame and thirdFrame are ids looked up in texturesById, not handles.
		frameA = texturesById.get(secondFrame);
		frameB = texturesById.get(thirdFrame);
		if (  sourceFrame != null  ) {
			// Only position and size pass through scaleX and scaleY; p1 to p4, alpha, frameMix and
			// darkenLevel reach drawQuad unchanged.
			drawState.drawQuad(sourceFrame.textureId, targetFrame.textureId, frameA.textureId, frameB.textureId, scaleX(x), scaleY(y), scaleX(width), scaleY(height), p1, p2, p3, p4, alpha, frameMix, darkenLevel);
		}
	}
	
	
	
	/**
	 * Scale 1 gives 320x480 and scale 2 gives 480x320; any other scale keeps the previous logical
	 * size. Viewport sizes are cut to whole numbers.
	 */
	private static void updateScreenSize(final float viewportWidth, final float viewportHeight, final float scale) {
		if ( scale==1 ){
			screenWidth = 320;
			screenHeight = 480;
		}
		if ( scale==2 ){
			screenWidth = 480;
			screenHeight = 320;
		}
		
		TextureCache.viewportWidth = (int)viewportWidth;
		TextureCache.viewportHeight = (int)viewportHeight;
	}
	
	/**
	 * Viewport to logical units, for example screenWidth 320 and viewportWidth 640 turn 100 into
	 * 50.
	 */
	private static float scaleX(float value) {
		return value * screenWidth / viewportWidth;
	}

	
	private static float scaleY(float value) {
		return value * screenHeight / viewportHeight;
	}

	/**
	 * Inverse of scaleX: with the same sizes, 50 becomes 50 / 320 * 640 = 100.
	 */
	public static float toViewportX(float value) {
		return value / screenWidth * viewportWidth;
	}
	
	public static float toViewportY(float value) {
		return value / screenHeight * viewportHeight;
	}

	


}
