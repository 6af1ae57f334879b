/*
 * Keeps the textures, framebuffers and batch renderers in static maps, converts between a virtual
 * coordinate space (320 by 480 or 480 by 320) and device pixels, and passes each draw call to
 * SpriteRenderer. init must run before any loader or draw call, because they use its context, GL
 * view and shared batch renderer; setVirtualSize must run before any coordinate conversion.
 * Loaders store a Texture under a caller-chosen id, and a texture atlas adds a frame table under
 * that same id. Draw methods look up the texture, reshape a variable-length float array (rect,
 * alpha, UVs, pivot) into one renderer call, and pick a masked quad when the texture has alpha.
 * Between beginScene and endScene the flipped flag makes each draw convert its rect to device
 * units before drawing and back again afterwards.
 */
package com.ralrozo.an.gllibrary.sprite2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;

import com.ralrozo.an.gllibrary.math.Easing;
import com.ralrozo.an.gllibrary.atlas.AtlasFrame;
import com.ralrozo.an.gllibrary.atlas.AtlasLoader;
import com.ralrozo.an.gllibrary.text.QuadShader;
import com.ralrozo.an.gllibrary.text.TextRenderer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SpriteRenderer2 {
	/**
	 * Textures from the resource and asset loaders, keyed by caller id. findTexture checks this
	 * map first, and a second load with an id that is already present does nothing.
	 */
	private static final Map<Integer, Texture> textureBitmaps = new HashMap<Integer, Texture>();
	/**
	 * Textures made on demand by drawBitmap, keyed by Bitmap instance, so each bitmap is uploaded
	 * the first time it is drawn and reused after that.
	 */
	private static final Map<Bitmap, Texture> bitmapTextures = new HashMap<Bitmap, Texture>();
	/**
	 * Offscreen renderers keyed by caller id. Only successful createFramebuffer results are
	 * stored, so the bind methods throw NullPointerException for an id that was never created.
	 */
	public static final Map<Integer, SpriteRenderer> framebuffers = new HashMap<Integer, SpriteRenderer>();
	/**
	 * Textures built by loadAssetStream. findTexture falls back to this map only when
	 * textureBitmaps has no entry for the id.
	 */
	private static final Map<Integer, Texture> streamTextures = new HashMap<Integer, Texture>();
	/**
	 * One SpriteRenderer per sprite resource id, filled by createBatches and read by selectBatch
	 * and drawBatchTexture.
	 */
	private static final Map<Integer, SpriteRenderer> batchMap = new HashMap<Integer, SpriteRenderer>();
	private static final ArrayList<Object> pendingObjects = new ArrayList<Object>();

	/**
	 * Atlas frame tables keyed by the same id as the atlas texture, filled by loadAtlas.
	 */
	private static final HashMap<Integer, HashMap<String, AtlasFrame>> atlases = new HashMap<Integer, HashMap<String, AtlasFrame>>();
	/**
	 * Overwritten by every frame lookup with the table that was just fetched.
	 */
	private static HashMap<String, AtlasFrame> atlasFrames;
	public static Context context;
	/**
	 * Shared renderer that every immediate draw goes through; created in init.
	 */
	private static SpriteRenderer batch;
	private static GLSurfaceView glView;
	/**
	 * Scratch reference to the bitmap that was decoded last. It is shared by all loaders,
	 * including the queued one that runs on the GL thread.
	 */
	private static Bitmap tempBitmap;
	private static SpriteRenderer[] batches;
	/**
	 * Set by selectBatch. The add and upload calls do nothing while it is null.
	 */
	private static SpriteRenderer currentBatch;
	
	/**
	 * Multiplier that turns unit sizes into device pixels: the viewport diagonal divided by
	 * unitSize. For a 720 by 1280 viewport the diagonal is about 1468.6 and unitSize is about
	 * 576.9, so unitScale is about 2.55.
	 */
	public static float unitScale = 0f;
	private static float unitSize = 0f;

	/**
	 * Set by setVirtualSize and truncated to whole pixels. Every virtual-to-device conversion
	 * divides by or multiplies by these values.
	 */
	private static float screenWidth, screenHeight;
	private static float virtualWidth, virtualHeight;
	/**
	 * Viewport size kept from init so that resetViewport can restore it after drawing into a
	 * framebuffer.
	 */
	private static int viewportWidth, viewportHeight;
	
	/**
	 * True only between beginScene and endScene. While it is set, draw methods convert their first
	 * four params to device units before drawing and back to virtual units before returning.
	 */
	public static boolean flipped = false;
	
	private static final RectF screenRect = new RectF(0f, 0f, 320f, 480f);

	/**
	 * Sets the context and view, builds the shaders before the first SpriteRenderer is created,
	 * derives unitScale from the viewport diagonal, and initialises the text, quad and easing
	 * helpers with the viewport size.
	 */
	public static void init(Context ctx, GLSurfaceView view, int viewportWidth, int viewportHeight) {
		context = ctx;
		glView = view;
		SpriteRenderer.initShaders();
		SpriteRenderer2.viewportWidth = viewportWidth;
		SpriteRenderer2.viewportHeight = viewportHeight;
		batch = new SpriteRenderer();
		unitSize = (float) Math.sqrt(332800);
		float viewHyp = (float) (Math.sqrt(viewportWidth*viewportWidth + viewportHeight*viewportHeight));
		unitScale = (1f/unitSize)*viewHyp;
		TextRenderer.init();
		QuadRenderer.init(viewportWidth, viewportHeight);
		QuadShader.init();
		TextRenderer.init();
		Easing.init(viewportWidth, viewportHeight);
	}

	/**
	 * Creates one renderer for each id in spriteResIds and registers it in batchMap; selectBatch
	 * and drawBatchTexture later look it up by that id.
	 */
	public static void createBatches(int num, int[] spriteResIds) {
		batches = new SpriteRenderer[num];
		for (int j = 0; j < spriteResIds.length; j++) {
			batches[j] = new SpriteRenderer();
			batchMap.put(spriteResIds[j], batches[j]);
		}
	}
	
	/**
	 * Passes the size straight to the projection: beginScene uses the screen size here and
	 * endScene uses the virtual size.
	 */
	public static void setOffset(float x, float y) {
		SpriteRenderer.setProjection(x, y);
	}

	/**
	 * Stores the renderer only when its framebuffer was created. The result is returned so that
	 * the caller can react to a failure.
	 */
	public static boolean createFramebuffer(int id, int width, int height, boolean alpha) {
		SpriteRenderer sr = new SpriteRenderer();
		boolean success = sr.createFramebuffer(width, height, alpha);
		if (success) {
			framebuffers.put(id, sr);
		}
		return success;
	}

	/**
	 * Parses the frame table first and then loads the texture under the same id. If a texture is
	 * already stored under that id it is kept, and only the frame table is replaced.
	 */
	public static void loadAtlas(int resId, String texture, String atlas) {
		HashMap<String, AtlasFrame> frames = AtlasLoader.loadAtlas(context, atlas);
		atlases.put(resId, frames);
		loadAssetTexture(resId, texture, false);
	}

	/**
	 * Reads the resource as a BitmapDrawable, so a drawable of any other type fails the cast with
	 * ClassCastException. scaleX and scaleY are set to zero, so the UV insets in drawSpriteScaled
	 * add nothing for this texture.
	 */
	public static void loadResourceTexture(final int resId, float virtualWidth, float virtualHeight) {
		if (!textureBitmaps.containsKey(resId)) {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = false;
			o.inScaled = false;
			o.inDensity = 0;
			o.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Drawable draw = null;
			// The getDrawable overload that takes a theme exists only from API 21, so older
			// devices use the overload without a theme.
			if (Build.VERSION.SDK_INT >= 21) {
				draw = context.getResources().getDrawable(resId, context.getTheme());
			} else {
				draw = context.getResources().getDrawable(resId);
			}
			tempBitmap = ((BitmapDrawable) draw)
					.getBitmap();
			tempBitmap = Bitmap.createScaledBitmap(tempBitmap,
					tempBitmap.getWidth(), tempBitmap.getHeight(), true);

			SpriteRenderer sprite = new SpriteRenderer(false);
			Texture texture = new Texture(sprite, tempBitmap, false);
			textureBitmaps.put(resId, texture);
			texture.scaleX = 0f;
			texture.scaleY = 0f;
		}
	}
	/**
	 * Decodes an asset as ARGB_8888 with density scaling turned off, so the bitmap keeps its file
	 * size. If the asset cannot be opened or decoded, nothing is stored, findTexture returns null,
	 * and draws for this id are skipped.
	 */
	public static void loadAssetTexture(final int resId, String path, boolean alpha) {
		if (!textureBitmaps.containsKey(resId)) {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = false;
			o.inScaled = false;
			o.inDensity = 0;
			o.inPreferredConfig = Bitmap.Config.ARGB_8888;
			InputStream stream = openAsset(path);
			if (stream != null) {
				tempBitmap = BitmapFactory.decodeStream(stream, null, o);
				closeStream(stream);
				if (tempBitmap != null) {
					tempBitmap = Bitmap.createScaledBitmap(tempBitmap, tempBitmap.getWidth(), tempBitmap.getHeight(), true);
					SpriteRenderer sprite = new SpriteRenderer(false);
					Texture texture = new Texture(sprite, tempBitmap, alpha);
					textureBitmaps.put(resId, texture);
					texture.scaleX = 0;
					texture.scaleY = 0;
				}
			}
		}
	}
	
	/**
	 * Loads the texture like loadAssetTexture, but sets a UV inset. For a 256 by 128 image, scaleX
	 * is 2/256 = 0.0078125 and scaleY is 1/128. drawSpriteScaled adds these values in its 8- and
	 * 10-value layouts.
	 */
	public static void loadAssetTextureScaled(final int resId, String path, boolean alpha, boolean mipmaps, boolean repeat) {
		if (!textureBitmaps.containsKey(resId)) {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = false;
			o.inScaled = false;
			o.inDensity = 0;
			o.inPreferredConfig = Bitmap.Config.ARGB_8888;
			InputStream stream = openAsset(path);
			if (stream != null) {
				tempBitmap = BitmapFactory.decodeStream(stream, null, o);
				closeStream(stream);
				if (tempBitmap != null) {
					tempBitmap = Bitmap.createScaledBitmap(tempBitmap, tempBitmap.getWidth(), tempBitmap.getHeight(), true);
					SpriteRenderer sprite = new SpriteRenderer(false);
					Texture texture = new Texture(sprite, tempBitmap, alpha, false, true);
					textureBitmaps.put(resId, texture);
					texture.scaleX = 2f/tempBitmap.getWidth();
					texture.scaleY = 1f/tempBitmap.getHeight();
				}
			}
		}
	}

	// Decodes the resource on the GL thread
	public static void loadResourceTextureAsync(final int resId, float virtualWidth, float virtualHeight) {
		// The Runnable runs later on the GL thread, so the containsKey check happens at that time,
		// and the texture is missing from the map until then. The bitmap is decoded as RGB_565,
		// which has no alpha channel.
		glView.queueEvent(new Runnable() {
			@Override
			public void run() {
				if (!textureBitmaps.containsKey(resId)) {
					BitmapFactory.Options o = new BitmapFactory.Options();
					o.inJustDecodeBounds = false;
					o.inScaled = false;
					o.inDensity = 0;
					o.inPreferredConfig = Bitmap.Config.RGB_565;
					tempBitmap = BitmapFactory.decodeResource(context.getResources(), resId, o);
					tempBitmap = Bitmap.createScaledBitmap(tempBitmap, tempBitmap.getWidth(), tempBitmap.getHeight(), true);
					SpriteRenderer sprite = new SpriteRenderer(false);
					Texture texture = new Texture(sprite, tempBitmap, false);
					textureBitmaps.put(resId, texture);
				}
			}
		});
	}
	
	/**
	 * Draws a bitmap with its own cached texture at full UV. xoff and yoff are pivot fractions of
	 * the size: with x 50, width 100 and xoff 0.5, the left edge is 0.
	 */
	public static void drawBitmap(Bitmap bitmap, float x, float y, float width, float height,
			float alpha, float xoff, float yoff) {
		
		// Inside a scene, position and size are converted to device units, and the pivot is then
		// applied in those units.
		if (flipped) {
			x = toDeviceX(x);
			y = toDeviceY(y);
			width = toDeviceX(width);
			height = toDeviceY(height);
		}
		
		x = x-xoff*width;
		y = y-yoff*height;
		
		if (!bitmapTextures.containsKey(bitmap)) {			
			SpriteRenderer sprite = new SpriteRenderer(false);
			Texture texture = new Texture(sprite, bitmap, false);			
			bitmapTextures.put(bitmap, texture);
			batch.drawQuad(texture.textureId, x, y, width, height, 0f, 0f, 1f, 1f, alpha);
		} else {
			Texture texture = bitmapTextures.get(bitmap);
			batch.drawQuad(texture.textureId, x, y, width, height, 0f, 0f, 1f, 1f, alpha);
		}
	}
	
	/**
	 * Builds the texture straight from the asset stream and stores it in streamTextures. The entry
	 * is skipped if the asset cannot be opened.
	 */
	public static void loadAssetStream(final int resId, String path,
			boolean alpha) {
		if (!streamTextures.containsKey(resId)) {
			SpriteRenderer sprite = new SpriteRenderer(false);
			InputStream stream = openAsset(path);
			if (stream != null) {
				Texture texture = new Texture(sprite, stream, alpha);
				closeStream(stream);
				streamTextures.put(resId, texture);
			}
		}
	}

	/**
	 * resId must have been registered by createBatches; otherwise currentBatch is null and
	 * resizeBuffers throws NullPointerException. The buffers are resized for count quads before
	 * any are added.
	 */
	public static void selectBatch(int resId, int count, boolean triplets) {	
		currentBatch = batchMap.get(resId);
		currentBatch.resizeBuffers(count, triplets);
	}

	
	/**
	 * Uploads the buffers of the renderer chosen by the last selectBatch call.
	 */
	public static void startBatch(int resId, boolean triplets) {
		if (currentBatch != null) currentBatch.uploadBuffers(triplets);
	}
	
	/**
	 * Adds a quad to the current batch's buffers. triplets must match the value used in
	 * selectBatch, because it selects the buffer layout.
	 */
	public static void addBatchQuad(int resId, boolean triplets, float left, float top, float width, float height, float uvx, float uvy, float uvw, float uvh, float alpha) {
		if (currentBatch != null) currentBatch.addQuad(triplets, left, top, width, height, uvx, uvy, uvw, uvh, alpha);
	}

	public static void addBatchQuadRotated(int resId, boolean triplets, float left, float top,
			float width, float height, float uvx, float uvy, float uvw, float uvh, float alpha, float angle) {
		if (currentBatch != null) currentBatch.addRotatedQuad(triplets, left, top, width, height, uvx, uvy, uvw, uvh, alpha, angle);		
	}

	/**
	 * batch is the batchMap key and resId is the texture key. Only textureBitmaps is searched. If
	 * either lookup fails the draw is skipped without error.
	 */
	public static void drawBatchTexture(int batch, int resId, float alpha) {
		SpriteRenderer batchRenderer = batchMap.get(batch);
		Texture texture = textureBitmaps.get(resId);
		if (batchRenderer != null && texture != null) {
			batchRenderer.drawBatch(texture.textureId, alpha);
		}
	}	

	/**
	 * Blending for colours that are already multiplied by alpha: the source is added at full
	 * weight, and the destination is scaled by one minus source alpha.
	 */
	public static void enableBlendPremultiplied() {
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_ONE,
				GLES20.GL_ONE_MINUS_SRC_ALPHA);
	}
	
	/**
	 * Changes only the blend function; GL_BLEND must already be enabled.
	 */
	public static void useBlendNormal() {
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA,
				GLES20.GL_ONE_MINUS_SRC_ALPHA);
	}

	/**
	 * Turns on GL_BLEND and sets straight-alpha blending, which weights the source by its alpha.
	 */
	public static void enableBlendNormal() {
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA,
				GLES20.GL_ONE_MINUS_SRC_ALPHA);
	}
	
	

	/**
	 * Like enableBlendPremultiplied, but it does not enable GL_BLEND.
	 */
	public static void usePremultipliedBlend() {
		GLES20.glBlendFunc(GLES20.GL_ONE,
				GLES20.GL_ONE_MINUS_SRC_ALPHA);
	}
	
	// Only sizes that are powers of two in both directions get a new size fitted to the screen height
	public static int[] computeTextureSize(int w, int h) {
		// Example: w 512 and h 256 are both in the table, so the height is picked by
		// Easing.findNearest from the table and the target toPixelY(480). The width keeps the 2:1
		// ratio through integer math, so a height of 512 gives a width of 1024. Sizes outside the
		// table, such as 2048 or 100, leave the result at {0, 0}.
		int[] possibles = new int[] { 16, 32, 64, 128, 256, 512, 1024 };
		int[] result = new int[2];
		boolean pow2x = false;
		boolean pow2y = false;
		for (int j = 0; j < possibles.length; j++) {
			if (h == possibles[j]) {
				pow2y = true;
			}
			if (w == possibles[j]) {
				pow2x = true;
			}
		}
		if (pow2x && pow2y) {
			result[1] = Easing.findNearest(possibles, toPixelY(480f));
			result[0] = result[1] * w / h;
		}
		return result;
	}	

	/**
	 * Returns null after printing the stack trace when the asset cannot be opened; every caller
	 * checks for null before decoding.
	 */
	private static InputStream openAsset(String path) {
		InputStream stream = null;
		try {
			stream = context.getAssets().open(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return stream;
	}

	/**
	 * Errors on close are printed and ignored, so loading goes on.
	 */
	private static void closeStream(InputStream stream) {
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns {left, top, width, height} in virtual units. The size is scaled by unitScale into
	 * device pixels and then converted to virtual units, and the pivot is applied. Example:
	 * unitScale 2, sizeX 50, screenWidth 640 and virtualWidth 320 give a width of 50. A pivot of
	 * 0.5 at x 100 then gives left 75.
	 */
	public static float[] setRect(float x, float y, float sizeX, float sizeY, float pivotX, float pivotY) {
		float[] result = new float[4];
		result[2] = toVirtualX(unitScale*sizeX);
		result[3] = toVirtualY(unitScale*sizeY);
		result[0] = x-result[2]*pivotX;
		result[1] = y-result[3]*pivotY;
		return result;
	}
	
	/**
	 * Same as setRect when scaled is true; otherwise the size is used as already virtual.
	 */
	public static float[] setRectScaled(boolean scaled, float x, float y, float sizeX, float sizeY, float pivotX, float pivotY) {
		float[] result = new float[4];
		if (scaled) {
			result[2] = toVirtualX(unitScale*sizeX);
			result[3] = toVirtualY(unitScale*sizeY);
		} else {
			result[2] = sizeX;
			result[3] = sizeY;
		}
		result[0] = x-result[2]*pivotX;
		result[1] = y-result[3]*pivotY;
		return result;
	}
	
	/**
	 * Turns unit coordinates into virtual ones through device pixels, in the same way as the
	 * scaled sizes in setRect.
	 */
	public static float[] toWorldPoint(float x, float y) {
		float[] result = new float[2];
		x = x*unitScale;
		y = y*unitScale;	
		result[0] = toVirtualX(x);
		result[1] = toVirtualY(y);	
		return result;		
	}
	
	public static float toWorldX(float x) {
		x = x*unitScale;
		return toVirtualX(x);			
	}
	
	public static float toWorldY(float y) {
		y = y*unitScale;
		return toVirtualY(y);			
	}
	
	/**
	 * Undoes toWorldX and toWorldY: toScreenPoint(toWorldX(x)) gives back x, because the divisor
	 * is virtualWidth times unitScale.
	 */
	public static float[] toScreenPoint(float x, float y) {
		float[] result = new float[2];
		x = x*screenWidth/(virtualWidth*unitScale);
		y = y*screenHeight/(virtualHeight*unitScale);		
		result[0] = x;
		result[1] = y;
		return result;		
	}	

	/**
	 * If an id is in both maps, the entry from textureBitmaps wins. An id found in neither map
	 * gives null, and callers then skip the draw.
	 */
	private static Texture findTexture(int resId) {
		Texture texture;
		if (textureBitmaps.containsKey(resId)) {
			texture = textureBitmaps.get(resId);
		} else if (streamTextures.containsKey(resId)) {
			texture = streamTextures.get(resId);
		} else {
			texture = null;
		}
		return texture;
	}

	// params: x, y, w, h, u0, v0, u1, v1, alpha, xoff, yoff
	public static float[] drawSpriteTransformed(int resId, float angle, boolean scaled, float... params) {
		// params is changed in place and returned, so a caller passing its own array sees the
		// pivot-adjusted left and top. When flipped is set, they are returned in virtual units.
		int length = params.length;
		Texture texture = findTexture(resId);
		if (flipped) {
			params[0] = toDeviceX(params[0]);
			params[1] = toDeviceY(params[1]);
			params[2] = toDeviceX(params[2]);
			params[3] = toDeviceY(params[3]);
		}
		// Only the 11-value form draws; other lengths still pass through the scene conversion.
		// drawMaskedRotatedQuad gets the UV span, while drawRotatedQuad gets the end
		// coordinates u1, v1.
		if (length == 11 && texture != null) {
			// Pivot: params 9 and 10 are fractions of the size. A width of 64 with pivot 0.5 moves
			// the left edge 32 to the left.
			params[0] -= params[9]*params[2];
			params[1] -= params[10]*params[3];
			float uvw = params[6]-params[4];
			float uvh = params[7]-params[5];
			if (texture.hasAlpha) {
				batch.drawMaskedRotatedQuad(texture.textureId, angle, scaled, params[0], params[1], params[2], params[3], params[4], params[5], uvw, uvh, params[8]);
			} else {
				batch.drawRotatedQuad(texture.textureId, angle, scaled, params[0], params[1], params[2], params[3], params[4], params[5], params[6], params[7], params[8]);
			}
		}
		if (flipped) {
			params[0] = toVirtualX(params[0]);
			params[1] = toVirtualY(params[1]);
			params[2] = toVirtualX(params[2]);
			params[3] = toVirtualY(params[3]);
		}
		return params;
	}

	// The number of params selects the layout: rect, alpha, pivot and uv values
	public static float[] drawSpriteScaled(int resId, boolean scaled, float... params) {
		// The caller's array is changed in place and returned. Inside a scene, the rect is
		// converted to device units for the draw, and the returned values are converted back to
		// virtual units.
		int length = params.length;
		Texture texture = findTexture(resId);
		if (flipped) {
			params[0] = toDeviceX(params[0]);
			params[1] = toDeviceY(params[1]);
			params[2] = toDeviceX(params[2]);
			params[3] = toDeviceY(params[3]);
		}
		// With scaled set, params 2 and 3 are unit sizes: they are multiplied by unitScale into
		// pixels and then converted to virtual units.
		if (scaled) {
			params[2] = toVirtualX(unitScale*params[2]);
			params[3] = toVirtualY(unitScale*params[3]);
		}
		// Layouts by length: 4 is the rect; 5 adds alpha; 6 adds a pivot; 7 adds alpha and then a
		// pivot; 8 adds u0, v0, u1 and v1; 9 adds alpha after the UVs; 10 adds a pivot after the
		// UVs; 11 adds alpha and a pivot after the UVs. Any other length draws nothing.
		switch (length) {
			case 4:
				if (texture != null) {
					if (texture.hasAlpha) {
						batch.drawMaskedQuad(texture.textureId, params[0], params[1], params[2], params[3], 0f, 0f, 1f, 1f, 1f);
					} else {
						batch.drawQuad(texture.textureId, params[0], params[1], params[2], params[3], 0f, 0f, 1f, 1f, 1f);
					}
				}
				break;
			case 5:
				if (texture != null) {
					if (texture.hasAlpha) {
						batch.drawMaskedQuad(texture.textureId, params[0], params[1], params[2], params[3], 0f, 0f, 1f, 1f, params[4]);
					} else {
						batch.drawQuad(texture.textureId, params[0], params[1], params[2], params[3], 0f, 0f, 1f, 1f, params[4]);
					}
				}
				break;
			case 6:
				if (texture != null) {
					params[0] -= params[4]*params[2];
					params[1] -= params[5]*params[3];
					if (texture.hasAlpha) {
						batch.drawMaskedQuad(texture.textureId, params[0], params[1], params[2], params[3], 0f, 0f, 1f, 1f, 1f);
					} else {
						batch.drawQuad(texture.textureId, params[0], params[1], params[2], params[3], 0f, 0f, 1f, 1f, 1f);
					}
				}
				break;
			case 7:
				if (texture != null) {
					params[0] -= params[5]*params[2];
					params[1] -= params[6]*params[3];
					if (texture.hasAlpha) {
						batch.drawMaskedQuad(texture.textureId, params[0], params[1], params[2], params[3], 0f, 0f, 1f, 1f, params[4]);
					} else {
						batch.drawQuad(texture.textureId, params[0], params[1], params[2], params[3], 0f, 0f, 1f, 1f, params[4]);
					}
				}
				break;
			case 8:
				if (texture != null) {
					// The span is u1 - u0 minus twice the inset. With scaleX 0 it is simply u1 -
					// u0. With the 256-wide scaled texture, u0 0 and u1 0.5, the start moves to
					// 0.0078125 and the span becomes 0.484375. The masked branch keeps the
					// unshifted start.
					float uvw = params[6]-texture.scaleX-(params[4]+texture.scaleX);
					float uvh = params[7]-texture.scaleY-(params[5]+texture.scaleY);
					if (texture.hasAlpha) {
						batch.drawMaskedQuad(texture.textureId, params[0], params[1], params[2], params[3], params[4], params[5], uvw, uvh, 1f);
					} else {
						batch.drawQuad(texture.textureId, params[0], params[1], params[2], params[3],
								params[4]+texture.scaleX, params[5]+texture.scaleY, uvw, uvh, 1f);
					}
				}
				break;
			case 9:
				if (texture != null) {
					float uvw = params[6]-params[4];
					float uvh = params[7]-params[5];
					if (texture.hasAlpha) {
						batch.drawMaskedQuad(texture.textureId, params[0], params[1], params[2], params[3], params[4], params[5], uvw, uvh, params[8]);
					} else {
						batch.drawQuad(texture.textureId, params[0], params[1], params[2], params[3], params[4], params[5], uvw, uvh, params[8]);
					}
				}
				break;
			case 10:
				if (texture != null) {
					params[0] -= params[8]*params[2];
					params[1] -= params[9]*params[3];
					float uvw = params[6]-params[4];
					float uvh = params[7]-params[5];
					if (texture.hasAlpha) {
						batch.drawMaskedQuad(texture.textureId, params[0], params[1], params[2], params[3], params[4], params[5], uvw, uvh, 1f);
					} else {
						// The plain branch here moves the start inward by one inset and shortens
						// the span by one inset; the masked branch uses the raw start and span.
						batch.drawQuad(texture.textureId, params[0], params[1], params[2], params[3], params[4]+texture.scaleX,
								params[5]+texture.scaleY, uvw-texture.scaleX, uvh-texture.scaleY, 1f);
					}
				}
				break;
			case 11:
				if (texture != null) {
					params[0] -= params[9]*params[2];
					params[1] -= params[10]*params[3];
					float uvw = params[6]-params[4];
					float uvh = params[7]-params[5];
					if (texture.hasAlpha) {
						batch.drawMaskedQuad(texture.textureId, params[0], params[1], params[2], params[3], params[4], params[5], uvw, uvh, params[8]);
					} else {
						batch.drawQuad(texture.textureId, params[0], params[1], params[2], params[3], params[4], params[5], uvw, uvh, params[8]);
					}
				}
				break;
			default:
				break;
		}
		// Converts the rect back to virtual units so that callers inside a scene get values in the
		// same space they passed in.
		if (flipped) {
			params[0] = toVirtualX(params[0]);
			params[1] = toVirtualY(params[1]);
			params[2] = toVirtualX(params[2]);
			params[3] = toVirtualY(params[3]);
		}
		return params;
	}

	/**
	 * Shorthand that always treats sizes as already in virtual units.
	 */
	public static void drawSprite(int resId, float... params) {
		drawSpriteScaled(resId, false, params);
	}

	/**
	 * Draws a framebuffer's contents with the same length-based layouts, but flipped is ignored
	 * and the array is not returned. An unknown id draws nothing.
	 */
	public static void drawFramebufferSprite(int resId, float... params) {
		int length = params.length;
		SpriteRenderer fb = framebuffers.get(resId);
		switch (length) {
			case 4:
				if (fb != null) {
					fb.drawFramebufferQuadAlpha(params[0], params[1], params[2], params[3], 0f, 0f, 1f, 1f, 1f);
				}
				break;
			case 5:
				if (fb != null) {
					fb.drawFramebufferQuadAlpha(params[0], params[1], params[2], params[3], 0f, 0f, 1f, 1f, params[4]);
				}
				break;
			case 6:
				if (fb != null) {
					params[0] -= params[4]*params[2];
					params[1] -= params[5]*params[3];
					fb.drawFramebufferQuadAlpha(params[0], params[1], params[2], params[3], 0f, 0f, 1f, 1f, 1f);
				}
				break;
			case 7:
				if (fb != null) {
					params[0] -= params[5]*params[2];
					params[1] -= params[6]*params[3];
					// The 7-value form goes through drawFramebufferQuad with alpha from index 4,
					// and no UVs are passed.
					fb.drawFramebufferQuad(params[0], params[1], params[2], params[3], params[4]);
				}
				break;
			case 8:
				if (fb != null) {
					float uvw = params[6]-params[4];
					float uvh = params[7]-params[5];
					fb.drawFramebufferQuadAlpha(params[0], params[1], params[2], params[3], params[4], params[5], uvw, uvh, 1f);
				}
				break;
			case 9:
				if (fb != null) {
					// The 9-value layout here is rect, u0, v0, alpha, u1, v1: alpha sits at index
					// 6, and the UV end points sit at indexes 7 and 8.
					float uvw = params[7]-params[4];
					float uvh = params[8]-params[5];
					fb.drawFramebufferQuadAlpha(params[0], params[1], params[2], params[3], params[4], params[5], uvw, uvh, params[6]);
				}
				break;
			case 10:
				if (fb != null) {
					params[0] -= params[8]*params[2];
					params[1] -= params[9]*params[3];
					float uvw = params[6]-params[4];
					float uvh = params[7]-params[5];
					fb.drawFramebufferQuadAlpha(params[0], params[1], params[2], params[3], params[4], params[5], uvw, uvh, 1f);
				}
				break;
			case 11:
				if (fb != null) {
					params[0] -= params[9]*params[2];
					params[1] -= params[10]*params[3];
					float uvw = params[6]-params[4];
					float uvh = params[7]-params[5];
					fb.drawFramebufferQuadAlpha(params[0], params[1], params[2], params[3], params[4], params[5], uvw, uvh, params[8]);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Only textureBitmaps is searched, and every draw is a plain quad, whatever hasAlpha says. The
	 * int alpha is widened to float. Lengths 4, 6, 8 and 10 follow the drawSpriteScaled layouts
	 * without an alpha slot.
	 */
	public static void drawSpriteWithAlpha(int resId, boolean scaled, int alpha, float... params) {
		int length = params.length;
		Texture texture = textureBitmaps.get(resId);
		if (flipped) {
			params[0] = toDeviceX(params[0]);
			params[1] = toDeviceY(params[1]);
			params[2] = toDeviceX(params[2]);
			params[3] = toDeviceY(params[3]);
		}
		if (scaled) {
			params[2] = toVirtualX(unitScale*params[2]);
			params[3] = toVirtualY(unitScale*params[3]);
		}
		if (length == 4) {
			if (texture != null) {
				batch.drawQuad(texture.textureId, params[0], params[1], params[2], params[3], 0f, 0f, 1f, 1f, alpha);
			}
		} else if (length == 6) {
			if (texture != null) {
				params[0] -= params[4]*params[2];
				params[1] -= params[5]*params[3];
				batch.drawQuad(texture.textureId, params[0], params[1], params[2], params[3], 0f, 0f, 1f, 1f, alpha);
			}
		} else if (length == 8) {
			if (texture != null) {
				float uvw = params[6]-params[4];
				float uvh = params[7]-params[5];
				batch.drawQuad(texture.textureId, params[0], params[1], params[2], params[3], params[4], params[5], uvw, uvh, alpha);
			}
		} else if (length == 10 && texture != null) {
			params[0] -= params[8]*params[2];
			params[1] -= params[9]*params[3];
			float uvw = params[6]-params[4];
			float uvh = params[7]-params[5];
			batch.drawQuad(texture.textureId, params[0], params[1], params[2], params[3], params[4], params[5], uvw, uvh, alpha);
		}
	}

	/**
	 * Throws NullPointerException if no atlas is loaded under resId or the name is missing.
	 */
	public static float[] getFrameSize(int resId, String name) {
		AtlasFrame frame = (atlasFrames = atlases.get(resId)).get(name);
		return new float[] { frame.width, frame.height };
	}

	/**
	 * Returns the frame's UVs normalised by the atlas size: a frame at x 64 with width 32 in a
	 * 256-wide atlas gives u0 0.25 and u1 0.375.
	 */
	public static float[] getFrameUV(int resId, String name) {
		AtlasFrame frame = (atlasFrames = atlases.get(resId)).get(name);
		return new float[] { frame.x / frame.atlasWidth, frame.y / frame.atlasHeight,
				(frame.x + frame.width) / frame.atlasWidth, (frame.y + frame.height) / frame.atlasHeight };
	}

	/**
	 * Repacks the caller's params into a new array with the frame's UVs and passes it to
	 * drawSpriteTransformed. Lengths 7, 10 and 11 produce its 11-value form. The trim offset is a
	 * fraction of the source size times the target size: offsetX 4 with sourceWidth 32 and w 64
	 * moves x by 8.
	 */
	public static float[] drawAtlasFrameTransformed(int resId, String name, float angle, boolean scaled, float... params) {
		float[] result = params;
		AtlasFrame frame = (atlasFrames = atlases.get(resId)).get(name);
		float x = params[0];
		float y = params[1];
		float w = params[2];
		float h = params[3];
		if (!frame.rotated) {
			float offX = frame.offsetX / frame.sourceWidth;
			float offY = frame.offsetY / frame.sourceHeight;
			int length = params.length;
			if (length == 4) {
				result = drawSpriteTransformed(resId, angle, scaled, new float[] { x + offX * w, y + offY * h, w, h,
						frame.x / frame.atlasWidth, frame.y / frame.atlasHeight,
						(frame.x + frame.width) / frame.atlasWidth, (frame.y + frame.height) / frame.atlasHeight });
			} else if (length == 5) {
				result = drawSpriteTransformed(resId, angle, scaled, new float[] { x + offX * w, y + offY * h, w, h,
						frame.x / frame.atlasWidth, frame.y / frame.atlasHeight,
						(frame.x + frame.width) / frame.atlasWidth, (frame.y + frame.height) / frame.atlasHeight, params[4] });
			} else if (length == 6) {
				result = drawSpriteTransformed(resId, angle, scaled, new float[] { x + offX * w, y + offY * h, w, h,
						frame.x / frame.atlasWidth, frame.y / frame.atlasHeight,
						(frame.x + frame.width) / frame.atlasWidth, (frame.y + frame.height) / frame.atlasHeight,
						params[4], params[5] });
			} else if (length == 7) {
				result = drawSpriteTransformed(resId, angle, scaled, new float[] { x + offX * w, y + offY * h, w, h,
						frame.x / frame.atlasWidth, frame.y / frame.atlasHeight,
						(frame.x + frame.width) / frame.atlasWidth, (frame.y + frame.height) / frame.atlasHeight,
						params[4], params[5], params[6] });
			} else if (length == 10) {
				// Params 4 to 7 select a sub-rectangle as fractions of the frame. For a frame at x
				// 64, width 32, with 0.5 to 1, the UVs run from 80/256 to 96/256. Alpha is fixed
				// at 1, and the pivot comes from params 8 and 9.
				float left = frame.x + frame.width * params[4];
				float top = frame.y + frame.height * params[5];
				float spanX = params[6] - params[4];
				float spanY = params[7] - params[5];
				result = drawSpriteTransformed(resId, angle, scaled, new float[] { x + offX * w, y + offY * h, w, h,
						left / frame.atlasWidth, top / frame.atlasHeight, (left + frame.width * spanX) / frame.atlasWidth,
						(top + frame.height * spanY) / frame.atlasHeight, 1f, params[8], params[9] });
			} else if (length == 11) {
				float left = frame.x + frame.width * params[4];
				float top = frame.y + frame.height * params[5];
				float spanX = params[6] - params[4];
				float spanY = params[7] - params[5];
				result = drawSpriteTransformed(resId, angle, scaled, new float[] { x + offX * w, y + offY * h, w, h,
						left / frame.atlasWidth, top / frame.atlasHeight, (left + frame.width * spanX) / frame.atlasWidth,
						(top + frame.height * spanY) / frame.atlasHeight, params[8], params[9], params[10] });
			}
		} else {
			// Rotated frames are turned by 270 degrees around the centre of the target rect
			SpriteRenderer.saveMatrix();
			// The saved matrix must be restored after every branch. Width and height are swapped,
			// and so are the offsets; the UV span uses the frame height for u and the width for v.
			// Only lengths 4 to 7 draw here, through drawSpriteScaled, without the angle.
			SpriteRenderer.applyTransform(x + w / 2f, y + h / 2f, 0f, 270f, 0f, 0f, 1f);
			float offX = frame.offsetX / frame.sourceWidth;
			float offY = frame.offsetY / frame.sourceHeight;
			int length = params.length;
			if (length == 4) {
				result = drawSpriteScaled(resId, scaled, x + offY * h, y + offX * w, h, w, frame.x / frame.atlasWidth,
						frame.y / frame.atlasHeight, (frame.x + frame.height) / frame.atlasWidth,
						(frame.y + frame.width) / frame.atlasHeight);
			} else if (length == 5) {
				result = drawSpriteScaled(resId, scaled, new float[] { x + offY * h, y + offX * w, h, w,
						frame.x / frame.atlasWidth, frame.y / frame.atlasHeight,
						(frame.x + frame.height) / frame.atlasWidth, (frame.y + frame.width) / frame.atlasHeight, params[4] });
			} else if (length == 6) {
				result = drawSpriteScaled(resId, scaled, new float[] { x + offY * h, y + offX * w, h, w,
						frame.x / frame.atlasWidth, frame.y / frame.atlasHeight,
						(frame.x + frame.height) / frame.atlasWidth, (frame.y + frame.width) / frame.atlasHeight,
						params[4], params[5] });
			} else if (length == 7) {
				result = drawSpriteScaled(resId, scaled, x + offY * h, y + offX * w, h, w, frame.x / frame.atlasWidth,
						frame.y / frame.atlasHeight, (frame.x + frame.height) / frame.atlasWidth,
						(frame.y + frame.width) / frame.atlasHeight, params[4], params[5], params[6]);
			}
			// Removes the 270-degree turn so that later draws are not rotated.
			SpriteRenderer.restoreMatrix();
		}
		return result;
	}

	/**
	 * Draws only non-rotated frames with the 10-value sub-rectangle layout, through drawSprite,
	 * which never scales sizes. The caller's array is returned unchanged, because the draw gets a
	 * new array.
	 */
	public static float[] drawAtlasFrameUnscaled(int resId, String name, boolean scaled, float... params) {
		AtlasFrame frame = (atlasFrames = atlases.get(resId)).get(name);
		float x = params[0];
		float y = params[1];
		float w = params[2];
		float h = params[3];
		if (!frame.rotated) {
			float offX = frame.offsetX / frame.sourceWidth;
			float offY = frame.offsetY / frame.sourceHeight;
			if (params.length == 10) {
				float left = frame.x + frame.width * params[4];
				float top = frame.y + frame.height * params[5];
				float spanX = params[6] - params[4];
				float spanY = params[7] - params[5];
				drawSprite(resId, x + offX * w, y + offY * h, w, h, left / frame.atlasWidth, top / frame.atlasHeight,
						(left + frame.width * spanX) / frame.atlasWidth, (top + frame.height * spanY) / frame.atlasHeight,
						params[8], params[9]);
			}
		}
		return params;
	}

	/**
	 * Same repacking as drawAtlasFrameTransformed, but through drawSpriteScaled, which draws every
	 * length from 8 to 11. A 6-value call becomes rect, UVs and pivot; a 7-value call becomes
	 * rect, UVs, alpha and pivot.
	 */
	public static float[] drawAtlasFrame(int resId, String name, boolean scaled, float... params) {
		float[] result = params;
		AtlasFrame frame = (atlasFrames = atlases.get(resId)).get(name);
		float x = params[0];
		float y = params[1];
		float w = params[2];
		float h = params[3];
		if (!frame.rotated) {
			float offX = frame.offsetX / frame.sourceWidth;
			float offY = frame.offsetY / frame.sourceHeight;
			int length = params.length;
			if (length == 4) {
				result = drawSpriteScaled(resId, scaled, x + offX * w, y + offY * h, w, h, frame.x / frame.atlasWidth,
						frame.y / frame.atlasHeight, (frame.x + frame.width) / frame.atlasWidth,
						(frame.y + frame.height) / frame.atlasHeight);
			} else if (length == 5) {
				result = drawSpriteScaled(resId, scaled, new float[] { x + offX * w, y + offY * h, w, h,
						frame.x / frame.atlasWidth, frame.y / frame.atlasHeight,
						(frame.x + frame.width) / frame.atlasWidth, (frame.y + frame.height) / frame.atlasHeight, params[4] });
			} else if (length == 6) {
				result = drawSpriteScaled(resId, scaled, new float[] { x + offX * w, y + offY * h, w, h,
						frame.x / frame.atlasWidth, frame.y / frame.atlasHeight,
						(frame.x + frame.width) / frame.atlasWidth, (frame.y + frame.height) / frame.atlasHeight,
						params[4], params[5] });
			} else if (length == 7) {
				result = drawSpriteScaled(resId, scaled, x + offX * w, y + offY * h, w, h, frame.x / frame.atlasWidth,
						frame.y / frame.atlasHeight, (frame.x + frame.width) / frame.atlasWidth,
						(frame.y + frame.height) / frame.atlasHeight, params[4], params[5], params[6]);
			} else if (length == 10) {
				float left = frame.x + frame.width * params[4];
				float top = frame.y + frame.height * params[5];
				float spanX = params[6] - params[4];
				float spanY = params[7] - params[5];
				// The 10-value form gets a fixed alpha of 1 so that it matches the 11-value layout
				// that drawSpriteScaled expects.
				result = drawSpriteScaled(resId, scaled, x + offX * w, y + offY * h, w, h, left / frame.atlasWidth,
						top / frame.atlasHeight, (left + frame.width * spanX) / frame.atlasWidth,
						(top + frame.height * spanY) / frame.atlasHeight, 1f, params[8], params[9]);
			} else if (length == 11) {
				float left = frame.x + frame.width * params[4];
				float top = frame.y + frame.height * params[5];
				float spanX = params[6] - params[4];
				float spanY = params[7] - params[5];
				result = drawSpriteScaled(resId, scaled, x + offX * w, y + offY * h, w, h, left / frame.atlasWidth,
						top / frame.atlasHeight, (left + frame.width * spanX) / frame.atlasWidth,
						(top + frame.height * spanY) / frame.atlasHeight, params[8], params[9], params[10]);
			}
		} else {
			// Rotated frames are turned by 270 degrees around the centre of the target rect
			SpriteRenderer.saveMatrix();
			SpriteRenderer.applyTransform(x + w / 2f, y + h / 2f, 0f, 270f, 0f, 0f, 1f);
			float offX = frame.offsetX / frame.sourceWidth;
			float offY = frame.offsetY / frame.sourceHeight;
			int length = params.length;
			if (length == 4) {
				result = drawSpriteScaled(resId, scaled, x + offY * h, y + offX * w, h, w, frame.x / frame.atlasWidth,
						frame.y / frame.atlasHeight, (frame.x + frame.height) / frame.atlasWidth,
						(frame.y + frame.width) / frame.atlasHeight);
			} else if (length == 5) {
				result = drawSpriteScaled(resId, scaled, new float[] { x + offY * h, y + offX * w, h, w,
						frame.x / frame.atlasWidth, frame.y / frame.atlasHeight,
						(frame.x + frame.height) / frame.atlasWidth, (frame.y + frame.width) / frame.atlasHeight, params[4] });
			} else if (length == 6) {
				result = drawSpriteScaled(resId, scaled, new float[] { x + offY * h, y + offX * w, h, w,
						frame.x / frame.atlasWidth, frame.y / frame.atlasHeight,
						(frame.x + frame.height) / frame.atlasWidth, (frame.y + frame.width) / frame.atlasHeight,
						params[4], params[5] });
			} else if (length == 7) {
				result = drawSpriteScaled(resId, scaled, x + offY * h, y + offX * w, h, w, frame.x / frame.atlasWidth,
						frame.y / frame.atlasHeight, (frame.x + frame.height) / frame.atlasWidth,
						(frame.y + frame.width) / frame.atlasHeight, params[4], params[5], params[6]);
			}
			SpriteRenderer.restoreMatrix();
		}
		return result;
	}

	/**
	 * Rounds to a whole pixel: with virtualWidth 320 and screenWidth 1080, x 160 becomes 540.
	 */
	public static int toPixelX(float x) {
		return Math.round((x)/virtualWidth*screenWidth);
	}

	public static int toPixelY(float y) {
		return Math.round((y)/virtualHeight*screenHeight);
	}

	/**
	 * Inverse of toDeviceX, with no rounding.
	 */
	public static float toVirtualX(float x) {
		return x*virtualWidth/screenWidth;
	}

	public static float toVirtualY(float y) {
		return y*virtualHeight/screenHeight;
	}
	
	/**
	 * Same scaling as toPixelX but kept as a float, so that rects survive a round trip through
	 * toVirtualX.
	 */
	public static float toDeviceX(float x) {
		return x/virtualWidth*screenWidth;
	}

	public static float toDeviceY(float y) {
		return y/virtualHeight*screenHeight;
	}

	public static void enableScissor(float x, float y, float width, float height) {
		GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
		// glScissor counts y from the bottom, so the top edge in the virtual space becomes a bottom
		// edge: in a 480-high space y 100 with height 50 gives 330.
		GLES20.glScissor(toPixelX(x), toPixelY(virtualHeight-height-y), toPixelX(width), toPixelY(height));
	}

	public static void disableScissor() {
		GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
	}

	/**
	 * Renders into the framebuffer with the projection multiplied by the virtual size. Pair it
	 * with unbindFramebuffer or unbindTexture, which bind the default framebuffer again and reset
	 * the projection.
	 */
	public static void bindFramebuffer(int resId) {
		SpriteRenderer fb = framebuffers.get(resId);
		SpriteRenderer.multiplyProjection(virtualWidth, virtualHeight);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fb.framebufferHandle[0]);
	}

	public static void unbindFramebuffer() {
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		SpriteRenderer.setProjection(virtualWidth, virtualHeight);
	}

	/**
	 * Also enables straight-alpha blending and clears the target to transparent black before
	 * drawing.
	 */
	public static void bindFramebufferClear(int resId) {
		SpriteRenderer fb = framebuffers.get(resId);
		SpriteRenderer.multiplyProjection(virtualWidth, virtualHeight);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fb.framebufferHandle[0]);
		enableBlendNormal();
		GLES20.glClearColor(0f, 0f, 0f, 0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	}

	/**
	 * Returns to the screen and leaves premultiplied blending active for the draws that follow.
	 */
	public static void unbindFramebufferBlend() {
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		usePremultipliedBlend();
		SpriteRenderer.setProjection(virtualWidth, virtualHeight);
	}

	/**
	 * Clears to transparent black and leaves the framebuffer bound, with the multiplied projection
	 * still in effect.
	 */
	public static void clearFramebuffer(int resId) {
		SpriteRenderer fb = framebuffers.get(resId);
		SpriteRenderer.multiplyProjection(virtualWidth, virtualHeight);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fb.framebufferHandle[0]);
		GLES20.glClearColor(0f, 0f, 0f, 0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	}

	public static void unbindTexture() {
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		SpriteRenderer.setProjection(virtualWidth, virtualHeight);
	}

	/**
	 * The viewport and projection follow the given size. resetViewport must be called afterwards
	 * to restore the size stored by init.
	 */
	public static void bindFramebufferViewport(int resId, int width, int height) {
		SpriteRenderer fb = framebuffers.get(resId);
		GLES20.glViewport(0, 0, width, height);
		SpriteRenderer.multiplyProjection(width, height);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fb.framebufferHandle[0]);
		GLES20.glClearColor(0f, 0f, 0f, 0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	}

	/**
	 * Resets the projection to a fixed 320 by 480, whatever the current virtual size is.
	 */
	public static void resetViewport() {
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
		SpriteRenderer.setProjection(320f, 480f);
	}

	/**
	 * Frees the GL texture and removes the entry, so a later load with the same id uploads the
	 * texture again. Ids held only in streamTextures or bitmapTextures are not touched.
	 */
	public static void deleteTexture(int resId) {
		if (textureBitmaps.containsKey(resId)) {
			GLES20.glDeleteTextures(1, textureBitmaps.get(resId).textureIdHolder, 0);
			textureBitmaps.remove(resId);
		}
	}

	/**
	 * Returns SpriteRenderer's matrix array itself, so any change the caller makes affects later
	 * draws.
	 */
	public static float[] getMatrix() {
		return SpriteRenderer.mvpMatrix;
	}

	/**
	 * Only saves the current matrix; beginScene calls it first.
	 */
	private static void resetBlend() {
		SpriteRenderer.saveMatrix();
	}

	/**
	 * rotation 0 selects 320 by 480 and rotation 1 selects 480 by 320; any other value keeps the
	 * previous virtual size. w and h set only the screen size, truncated to int, so 1079.6 becomes
	 * 1079.
	 */
	public static void setVirtualSize(float w, float h, float rotation) {
		if (rotation == 0) {
			virtualWidth = 320;
			virtualHeight = 480;
		} 
		if (rotation == 1) {
			virtualWidth = 480;
			virtualHeight = 320;
		}
		screenWidth = (int) w;
		screenHeight = (int) h;
	}

	
	/**
	 * uvw and uvh arrive as end coordinates and are turned into spans. The pivot is applied in the
	 * units given, with no scene conversion, and the quad is drawn mirrored with alpha 1.
	 */
	public static void drawBatchSpriteFull(int resId, float x, float y,
			float w, float h, float uvx, float uvy, float uvw,
			float uvh, float xoff, float yoff) {
		Texture texture = textureBitmaps.get(resId);
		x = x-xoff*w;
		y = y-yoff*h;
		
		uvw = uvw-uvx;
		uvh = uvh-uvy;
		if (texture != null) {
			batch.drawMirroredQuad(texture.textureId, x, y, w, h, uvx, uvy, uvw, uvh, 1f);
		}		
		
	}
	
	/**
	 * Saves the matrix, switches the projection to screen pixels, applies the camera transform at
	 * the device-converted position, and only then sets flipped, so that the following draws
	 * convert into that space. endScene must follow.
	 */
	public static void beginScene(float rotation, float x, float y, float zoom,
			float angle, float xoff, float yoff) {
		resetBlend();
		setOffset(screenWidth, screenHeight);
		SpriteRenderer.applyTransform(toDeviceX(x), toDeviceY(y), zoom, rotation, angle, xoff, yoff);
		flipped = true;
	}
	
	public static void endScene() {
		// flipped is cleared before the projection returns to virtual units, so draws that follow
		// are not converted.
		flipped = false;
		setOffset(virtualWidth, virtualHeight);
	}
	
}
