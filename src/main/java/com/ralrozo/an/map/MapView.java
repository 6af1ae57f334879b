package com.ralrozo.an.map;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.ralrozo.an.bonus.LevelMap;
import com.ralrozo.an.bonus.LevelSlotManager;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.tappedgeo.GameRenderer;

/**
 * The world map: a fullWidth x fullHeight plane of map units, tilted by setRotation and seen
 * through a pannable, zoomable viewport. The plane is 13 tile columns, each 512 units wide and the
 * whole height, loaded at four resolutions (64 to 512) with an alpha overlay. Viewport and
 * Projector read the static view state; draw() runs the whole map frame.
 */
public class MapView {

	private static final int COLUMNS = 13;
	private static final float COLUMN_WIDTH = 512f;
	private static final int BANDS = 16;
	private static final int[] TILE_SIZES = { 64, 128, 256, 512 };

	/** Top-left of the screen area the map is drawn in, in pixels. */
	public static float boundLeft, boundTop;
	/** Where the whole plane lies on screen, in pixels, before the tilt. */
	public static final RectF viewport = new RectF();
	/** Pixels per map unit. */
	public static float zoom = 1f;
	public static float fullWidth, fullHeight;
	/** Set while the view moves; cleared once the zoom animation has stopped. */
	public static boolean dirty;
	/** Clock of the intro flyover and of startPanTo. */
	public static final Oscillator scaleAnimator = new Oscillator();
	/** The tilted plane's screen corners: 0 and 1 the bottom edge, 2 and 3 the top edge. */
	public static final PointF[] corners = { new PointF(), new PointF(), new PointF(), new PointF() };
	public static final RectF visibleRect = new RectF();
	public static float halfHeight;
	/** Depth scale of the tilt: index 0 the near edge, 1 the far edge. */
	public static final float[] uvScale = { 1f, 1f };
	/** False while a press is a pan or pinch, so the level buttons ignore its release. */
	public static boolean gestureIdle = true;
	private static long frameTime;

	/** Steps of the intro flyover done; setting it near the step limit ends the flyover early. */
	public int introStep;
	/** Zoom above which the map shows its trails, glows and badges. */
	public float offsetY;

	private final int[] tileSources = new int[8];
	private int alphaLevel;
	private float minZoom = 1f, maxZoom = 1f;
	private float originX, originY;
	private boolean active;
	private boolean zoomingOut;
	private int stepMin, stepMax;
	private float fromZoom, toZoom;
	private float fromLeft, fromTop, toLeft, toTop;
	private float flingX, flingY;
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;
	private final Context context;

	public MapView(Context context, float fullWidth, float fullHeight, int screenWidth, int screenHeight) {
		this.context = context;
		MapView.fullWidth = fullWidth;
		MapView.fullHeight = fullHeight;
		visibleRect.set(0, 0, screenWidth, screenHeight);
		halfHeight = screenHeight / 2f;
	}

	public static void recordFrameTime(long millis) {
		frameTime = millis;
	}

	/** Texture ids of the colour tiles (64, 128, 256, 512) and then of their alpha overlays. */
	public void setTileSources(int colour64, int colour128, int colour256, int colour512,
			int alpha64, int alpha128, int alpha256, int alpha512) {
		tileSources[0] = colour64;
		tileSources[1] = colour128;
		tileSources[2] = colour256;
		tileSources[3] = colour512;
		tileSources[4] = alpha64;
		tileSources[5] = alpha128;
		tileSources[6] = alpha256;
		tileSources[7] = alpha512;
	}

	public void setBounds(int left, int top, int right, int bottom) {
		boundLeft = left;
		boundTop = top;
		visibleRect.set(left, top, right, bottom);
		halfHeight = (bottom - top) / 2f;
	}

	public void setZoomRange(float min, float max) {
		minZoom = min;
		maxZoom = max;
		offsetY = toWorldX(0.3f);
	}

	/**
	 * Tilts the plane by degrees: the near (bottom) edge widens and the far half is compressed,
	 * both by 1 - cos(degrees).
	 */
	public void setRotation(float degrees) {
		float width = visibleRect.width();
		float height = visibleRect.height();
		float spread = width * (1f - (float) Math.cos(Math.toRadians(degrees)));
		corners[2].set(visibleRect.left, visibleRect.top);
		corners[3].set(visibleRect.left + width, visibleRect.top);
		corners[0].set(visibleRect.left - spread, visibleRect.top + height);
		corners[1].set(visibleRect.left + width + spread, visibleRect.top + height);
		uvScale[0] = 1f;
		uvScale[1] = (float) Math.cos(Math.toRadians(degrees));
		Projector.computeWidths();
	}

	/** The map point the view starts centred on. */
	public void setOrigin(int x, int y) {
		originX = x;
		originY = y;
	}

	/** Sets the plane size and centres the view on the origin at the starting zoom. */
	public void updateViewport(float width, float height) {
		fullWidth = width;
		fullHeight = height;
		zoom = toWorldX(0.75f);
		placeView(visibleRect.centerX() - originX * zoom, visibleRect.centerY() - originY * zoom);
	}

	/** false: the intro flyover zooms in from the whole map; true: it zooms out to it. */
	public void setAnimDirection(boolean zoomOut) {
		zoomingOut = zoomOut;
	}

	public void setStepLimits(int first, int last) {
		stepMin = first;
		stepMax = last;
	}

	/** Starts (true) or skips (false) the intro flyover. */
	public void setActive(boolean flyover) {
		active = flyover;
		introStep = stepMin;
		scaleAnimator.stop();
	}

	public void loadTile(int size, int column) {
		SpriteRenderer2.loadAssetTexture(tileSources[level(size)] + column,
				"Map/Tiles/" + size + "/" + column + ".png", false);
	}

	public void loadAlphaTile(int size, int column) {
		alphaLevel = level(size);
		SpriteRenderer2.loadAssetTexture(tileSources[4 + alphaLevel] + column,
				"Map/Alpha/" + size + "/" + column + ".png", true);
	}

	private static int level(int size) {
		for (int i = 0; i < TILE_SIZES.length; i++) {
			if (TILE_SIZES[i] >= size) {
				return i;
			}
		}
		return TILE_SIZES.length - 1;
	}

	/** The zoom at fraction f of the zoom range. */
	public float toWorldX(float f) {
		return minZoom + f * (maxZoom - minZoom);
	}

	/** Needs a thread with a Looper (the touch thread), so it runs on the first touch. */
	public void initGestures() {
		if (gestureDetector != null) {
			return;
		}
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				flingX = 0;
				flingY = 0;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				gestureIdle = false;
				placeView(viewport.left - distanceX, viewport.top - distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				flingX = velocityX;
				flingY = velocityY;
				return true;
			}
		});
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				gestureIdle = false;
				zoomAt(detector.getFocusX(), detector.getFocusY(), zoom * detector.getScaleFactor());
				return true;
			}
		});
	}

	public void onTouchEvent(MotionEvent event) {
		if (gestureDetector == null || active) {
			return;
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
	}

	/** Glides the view so that the current level ends up at screen pixel (x, y). */
	public void startPanTo(float x, float y) {
		fromZoom = zoom;
		toZoom = zoom;
		fromLeft = viewport.left;
		fromTop = viewport.top;
		toLeft = x - LevelMap.currentPosition.x * zoom;
		toTop = y - LevelMap.currentPosition.y * zoom;
		scaleAnimator.start((byte) 1, 800, 1f, 1f, false);
	}

	/** One map frame: view animation, tiles, then the level points and the map overlay. */
	public void draw() {
		animate();
		Viewport.update();
		drawTiles();
		LevelSlotManager.scrollEnabled = !active;
		GameRenderer.gateRenderer.drawHighlights();
		Viewport.handleRelease(GameRenderer.gateRenderer);
		GameRenderer.levelSlotManager.draw();
		Viewport.checkScale(GameRenderer.gameScreen, 0f);
	}

	private void animate() {
		if (scaleAnimator.isRunning()) {
			float t = scaleAnimator.getEasedValue();
			float z = fromZoom + (toZoom - fromZoom) * t;
			if (z != zoom) {
				// The flyover zooms in on (or out from) the origin, the current level.
				zoom = z;
				placeView(visibleRect.centerX() - originX * z, visibleRect.centerY() - originY * z);
			} else {
				placeView(fromLeft + (toLeft - fromLeft) * t, fromTop + (toTop - fromTop) * t);
			}
		} else if (active) {
			if (introStep >= stepMax) {
				active = false;
			} else {
				// Each step eases one of the stepMax - stepMin parts of the zoom between the whole
				// map and the starting zoom.
				float part = (float) (introStep - stepMin) / (stepMax - stepMin);
				float next = (float) (introStep + 1 - stepMin) / (stepMax - stepMin);
				float start = toWorldX(0.75f);
				fromZoom = zoomingOut ? start + (minZoom - start) * part : minZoom + (start - minZoom) * part;
				toZoom = zoomingOut ? start + (minZoom - start) * next : minZoom + (start - minZoom) * next;
				introStep++;
				scaleAnimator.start((byte) 1, 300, 1f, 1f, zoomingOut);
			}
		} else if (flingX != 0 || flingY != 0) {
			float seconds = frameTime / 1000f;
			placeView(viewport.left + flingX * seconds, viewport.top + flingY * seconds);
			// The glide loses 5% of its speed per frame and stops below 20 pixels a second.
			flingX *= 0.95f;
			flingY *= 0.95f;
			if (Math.abs(flingX) < 20 && Math.abs(flingY) < 20) {
				flingX = 0;
				flingY = 0;
			}
		}
	}

	/** Sets the zoom, kept in range, keeping the map point under (x, y) in place. */
	private void zoomAt(float x, float y, float newZoom) {
		newZoom = Math.max(minZoom, Math.min(maxZoom, newZoom));
		float mapX = (x - viewport.left) / zoom;
		float mapY = (y - viewport.top) / zoom;
		zoom = newZoom;
		placeView(x - mapX * zoom, y - mapY * zoom);
	}

	/** Moves the plane's top-left to (left, top), keeping the screen covered where it can be. */
	private void placeView(float left, float top) {
		float width = fullWidth * zoom;
		float height = fullHeight * zoom;
		if (width >= visibleRect.width()) {
			left = Math.min(visibleRect.left, Math.max(visibleRect.right - width, left));
		} else {
			left = visibleRect.centerX() - width / 2f;
		}
		if (height >= visibleRect.height()) {
			top = Math.min(visibleRect.top, Math.max(visibleRect.bottom - height, top));
		} else {
			top = visibleRect.centerY() - height / 2f;
		}
		viewport.set(left, top, left + width, top + height);
		dirty = true;
		Viewport.update();
	}

	/**
	 * Draws each tile column in horizontal bands through the projection, at the resolution that
	 * fits the zoom, with the alpha overlay at the resolution it was loaded at.
	 */
	private void drawTiles() {
		int level = level((int) (COLUMN_WIDTH * zoom));
		float bandHeight = fullHeight / BANDS;
		for (int column = 0; column < COLUMNS; column++) {
			float left = column * COLUMN_WIDTH;
			for (int band = 0; band < BANDS; band++) {
				float top = band * bandHeight;
				float[] point = Projector.screenToPlane(left, top);
				float x0 = SpriteRenderer2.toVirtualX(point[0]);
				float y0 = SpriteRenderer2.toVirtualY(point[1]);
				point = Projector.screenToPlane(left + COLUMN_WIDTH, top + bandHeight);
				float x1 = SpriteRenderer2.toVirtualX(point[0]);
				float y1 = SpriteRenderer2.toVirtualY(point[1]);
				if (x1 < 0 || x0 > GameRenderer.REFERENCE_WIDTH || y1 < 0 || y0 > GameRenderer.REFERENCE_HEIGHT) {
					continue;
				}
				float v0 = (float) band / BANDS;
				float v1 = (float) (band + 1) / BANDS;
				SpriteRenderer2.drawSprite(tileSources[level] + column, x0, y0, x1 - x0, y1 - y0, 0f, v0, 1f, v1);
				SpriteRenderer2.drawSprite(tileSources[4 + alphaLevel] + column, x0, y0, x1 - x0, y1 - y0, 0f, v0, 1f, v1);
			}
		}
	}
}
