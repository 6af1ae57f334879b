/*
 * Draws one menu element per frame and turns touches on it into taps. Placement sets the position
 * and size and, for directly drawn images, loads the texture. update() then runs any entrance
 * slide, squeezes the box while it is pressed, and lets the byte state choose a plain, spinning,
 * glowing or balloon rendering; invisible sprites draw a dimmer shadow form instead. onTouch
 * hit-tests against a box anchored by the scale fractions and reports a completed tap to the
 * SpriteListener. initStatics must run before onTouch, setState(4) before adding balloons, and
 * placement before startEntrance.
 */
package com.ralrozo.an.menu;

import android.content.Context;
import android.graphics.RectF;

import com.ralrozo.an.animation.Tween;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.an.gllibrary.text.FontRenderer;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.MainMenuScreen;
import com.ralrozo.tappedgeo.R;
import com.ralrozo.tappedgeo.SoundPlayer;

/**
 * Sprite is the basic drawable class. It can be used to draw any kind of UI. Different animation states allow the board to apply different behaviour and animated effects.
 * 
 */

public class Sprite {
	// App State related:
	private final int layer;
	/**
	 * False by default. An invisible sprite draws through drawShadow and ignores touches.
	 */
	private boolean visible;

	// View related:
	private float angle; // Used for animation
	/**
	 * Press squeeze, 5·sin(angle), so it ranges from 0 to 5 as angle goes from 0 to 90.
	 */
	private float tilt; // Used for animation
	public float posX, posY;
	public float width, height;
	public float scaleX, scaleY;
	/**
	 * Receives whatever the latest SpriteRenderer2 draw call returns.
	 */
	public float[] vertices = new float[4];

	// Image related:
	private int resourceId;
	private final int renderType; // 0: direct image, 2: atlas frame

	private int textureId;
	private int shadowTextureId;
	
	// Asset name based loader:
	public boolean useNames;
	private String resourcePath;
	private String textureName;
	private String shadowTextureName;
	private boolean hasShadow;

	private float cropLeft, cropTop, cropRight, cropBottom;
	private float ratioX, ratioY;
	/**
	 * Spin progress for states 1 and 2; every placement resets it to zero.
	 */
	private float elapsed;
	/**
	 * Shared start time: both the entrance delay check and state 1's rest period read it.
	 */
	private long animStartTime;

	// Label related:
	private boolean hasLabel;
	private String text;
	private float textX;
	private float textY;
	private int textColor;
	private boolean mirrored;

	// State related:
	private byte state;
	public boolean pressed;
	private int mode; // 0: full image rectangle, 1: cropped texture

	// Entrance animation:
	private SlideAnimator slider;
	private boolean animating; // Indicates if the sprite has an entrance
								// animation

	// Limits:
	private final float tiltLimit = 30;

	// Listener:
	private SpriteListener listener;

	// Balloon animation:
	private Balloon[] balloons;
	/**
	 * Number of balloons added since the last setState(4). It bounds both the balloon loop and the
	 * random pick.
	 */
	private int count;

	// Font related:
	private FontRenderer font;

	// Static:
	private static float[] baseScale;

	// >>>>>>> METHODS:

	public Sprite(int textureId, int layer) {
		this.textureId = textureId;
		this.layer = layer;
		this.renderType = 0;
		this.state = 0;
		this.hasLabel = false;
		this.mirrored = false;
		vertices[0] = vertices[1] = vertices[2] = vertices[3] = 0;
	}

	/**
	 * Atlas sprite: renderType 2 draws a frame chosen by resourceId from resourcePath, and
	 * placement never loads a texture for it.
	 */
	public Sprite(int resourceId, int textureId, String resPath, int layer) {
		this.renderType = 2;
		this.layer = layer;
		this.resourceId = resourceId;
		this.textureId = textureId;
		this.resourcePath = resPath;
		this.state = 0;
		this.hasLabel = false;
		this.mirrored = false;
		vertices[0] = vertices[1] = vertices[2] = vertices[3] = 0;
	}

	/**
	 * Asset-loaded sprite whose separate shadow texture is drawn while it is invisible.
	 */
	public Sprite(int textureId, int shadowTextureId, String imageName,
			String shadowName, int layer) {
		this.textureId = textureId;
		this.shadowTextureId = shadowTextureId;
		this.layer = layer;
		this.textureName = imageName;
		this.shadowTextureName = shadowName;
		this.renderType = 0;
		this.useNames = true;
		this.state = 0;
		this.hasLabel = false;
		this.mirrored = false;
		this.hasShadow = true;
		vertices[0] = vertices[1] = vertices[2] = vertices[3] = 0;
	}

	public Sprite(int textureId, String imageName, int layer) {
		this.textureId = textureId;
		this.layer = layer;
		this.renderType = 0;
		this.useNames = true;
		this.textureName = imageName;
		this.state = 0;
		this.count = 0;
		this.hasLabel = false;
		this.mirrored = false;
		vertices[0] = vertices[1] = vertices[2] = vertices[3] = 0;
	}

	/**
	 * Must run before any onTouch, which scales hit boxes by baseScale.
	 */
	static public void initStatics() {
		baseScale = SpriteRenderer2.toWorldPoint(1.2f, 1.2f);
	}

	public void setState(byte state) {
		this.state = state;
		// Entering the balloon state replaces any earlier balloons and resets count.
		if (state == 4) { // Balloon state
			this.balloons = new Balloon[3];
			this.count = 0;
			for (int i = 0; i < 3; i++)
				balloons[i] = new Balloon();
		}
	}

	public void addBalloon(int textureId, int kind, int posX, int posY, int scale, boolean active, boolean playSound, long lastSound, int soundDelay){
		// setState(4) must come first to allocate the slots. It resets count, so three adds fit
		// after each call before the array overflows.
		balloons[count].setup(textureId, kind, posX, posY, scale, active, playSound, lastSound, soundDelay);
		// The slot's posY is kept as its offset and is reused to pick a new delay each time the
		// slot is re-armed. Delays count drawn frames.
		balloons[count].randomizeDelay(posY+MainMenuScreen.randomInt(3));
		count++;
	}
	
	/**
	 * Adds an inactive balloon with offset 1 and a delay of zero, since randomizeDelay(1) can only
	 * yield 0.
	 */
	public void addQuickBalloon(int textureId, int kind, int scale){
		balloons[count].setup(textureId, kind, 0, 1, scale, false, false, 0, 0);
		balloons[count].randomizeDelay(1);
		count++;
	}
	
	public void setResource(int resourceId, int textureId, String resPath) {
		this.textureId = textureId;
		this.resourcePath = resPath;
		this.resourceId = resourceId;
	}

	public void placeAt(float posX, float posY, float width, float height,
			float scaleX, float scaleY) {
		placeAnimated(posX, posY, width, height, scaleX, scaleY, false);
	}

	public void placeFlipped(boolean mirrored, float posX, float posY,
			float width, float height, float scaleX, float scaleY) {
		this.mirrored = mirrored;
		placeAnimated(posX, posY, width, height, scaleX, scaleY, false);
	}
	
	/**
	 * Switches to mode 0 and restarts spin progress. skipLoad lets a caller move the sprite
	 * without reloading its textures.
	 */
	public void placeAnimated(float posX, float posY, float width, float height,
			float scaleX, float scaleY,boolean skipLoad) {

		this.posX = posX;
		this.posY = posY;
		this.width = width;
		this.height = height;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.mode = 0;
		this.elapsed = 0;

		// Only directly drawn images load their textures here
		if (renderType == 0 && !skipLoad) {
			if (!useNames){
				SpriteRenderer2
						.loadResourceTexture(textureId, width, height);
				if (hasShadow) {
					SpriteRenderer2.loadResourceTexture(shadowTextureId, width,
							height);
				}
			}
			else{
				SpriteRenderer2
						.loadAssetTexture(textureId, textureName, false);
				if (hasShadow) {
					SpriteRenderer2.loadAssetTexture(shadowTextureId,
							shadowTextureName, false);
				}
			}
	
		}
		
	}

	public void placeCropped(float posX, float posY, float width, float height,
			float scaleX, float scaleY, float cropLeft, float cropTop,
			float cropBottom, float cropRight) {
		this.posX = posX;
		this.posY = posY;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.width = width;
		this.height = height;
		this.cropLeft = cropLeft;
		this.cropRight = cropRight;
		this.cropTop = cropTop;
		this.cropBottom = cropBottom;

		// Texture-space scale: a width of 64 over a crop span (cropBottom - cropLeft) of 0.5 gives
		// ratioX 128. Equal crop edges divide by zero and give infinity.
		ratioX = width / (cropBottom - cropLeft);
		ratioY = height / (cropRight - cropTop);
		this.mode = 1;
		this.elapsed = 0;

		if (renderType == 0) {
			if (!useNames){
				// Resource textures load at the ratio size here, while the shadow keeps width and
				// height.
				SpriteRenderer2.loadResourceTexture(textureId, ratioX, ratioY);
				if (hasShadow) {
					SpriteRenderer2.loadResourceTexture(shadowTextureId, width,
							height);
				}
			}
			else{
				SpriteRenderer2
					.loadAssetTexture(textureId, textureName, false);
				if (hasShadow) {
					SpriteRenderer2.loadAssetTexture(shadowTextureId,
							shadowTextureName, false);
				}
			}
	
		}
	}

	public void setHasLabel(boolean active) {
		this.hasLabel = active;
	}

	public void setLabel(FontRenderer f, String text, float offsetX,
			float offsetY, int textAlignment, float startColor,
			float endColor) {
		hasLabel = true;
		this.font = f;
		this.text = text;
		this.textX = offsetX;
		this.textY = offsetY;
		this.textColor = textAlignment;

	}

	public void setMirrored(boolean mirrored) {
		this.mirrored = mirrored;
	}

	public void setVisible(boolean v) {
		this.visible = v;
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * Used by ZOOM_IN, whose scroller values are sizes; the position stays at the slider's target
	 * corner.
	 */
	private void setPositionFromSlider(float w, float h) {
		float x = slider.bounds.left;
		float y = slider.bounds.top;
		posX = x;
		posY = y;
		width = w;
		height = h;
	}

	/**
	 * Advances the entrance slide, then draws the sprite once. Callers run it every frame after
	 * placement.
	 */
	public void update() {
		if (animating) {
			// animStartTime is reset at the end of every animating update. So this restarts the
			// slide only after a gap of more than a second since startEntrance or since the
			// previous update.
			if (System.currentTimeMillis() - animStartTime > 1000) {
				slider.prepareScroll();
				slider.startSlide();
			}
			// Stays true until the Scroller finishes, after which the position is no longer
			// written.
			if (slider.scroller.computeScrollOffset()) {
				if (slider.direction != SlideAnimator.SlideDirection.ZOOM_IN) {
					this.posX = slider.scroller.getCurrX();
					this.posY = slider.scroller.getCurrY();
				} else {
					setPositionFromSlider(slider.scroller.getCurrX(),
							slider.scroller.getCurrY());
				}
			}
		}

		if (visible) { // Visible sprite rendering:

			if (!pressed) { // -------------------------------------------- Box
							// normal.

				// Tilt animation:
				tilt = 0;
				// Angle falls by 0.45 per unit of frame time and clamps at 0; for example, 20
				// units take 9 degrees off. tilt is zero here, so the sine terms leave the box at
				// its placed size.
				angle -= (GameRenderer.currentFrameTime - GameRenderer.lastFrameTime) * 0.45f;
				if (angle <= 0)
					angle = 0;
				draw(posX, posY + tilt * (float) Math.sin(Math.toRadians(angle)), width,
						height + tilt * (float) Math.sin(Math.toRadians(angle)));

			} else { // --------------------------------------------------- Box
						// clicked.

				// Tilt animation:
				angle += (GameRenderer.currentFrameTime - GameRenderer.lastFrameTime) * 0.45f;
				if (angle >= 90)
					angle = 90;
				// angle rises at the same rate and clamps at 90, where tilt reaches its maximum of
				// 5.
				tilt = 5 * (float) Math.sin(Math.toRadians(angle));

				float xx = posX;
				float yy = hasLabel ? posY + tilt : posY;
				float ww = width;
				// Without a label the box shrinks and keeps its aspect: width 100, height 50 and
				// tilt 5 give 95 by 47.5. With a label it shifts down by tilt instead.
				float hh = hasLabel ? height : height - tilt * height / width;
				ww -= hasLabel? 0 : tilt;

				draw(xx, yy, ww, hh);
			}
		} else { // --------------------------------------------------------------- Duller Rendering for invisible covers.
			// The 0.5 alpha applies only when the sprite has neither a shadow nor a label.
			drawShadow(0.5f);
		}
		
		// Only an entrance times its updates; the spin state keeps its own rest start.
		if (animating)
			animStartTime = System.currentTimeMillis();
	}
	
	// The name most callers use for update().
	public void draw() {
		update();
	}

	private void draw(float x, float y, float w, float h){

		// Frame time from GameRenderer, used only by the glow state.
		float delta = GameRenderer.getElapsedTime();
		switch (mode) {
		case 0: { // Full image rectangle
			switch (state) {
			case 0: { // Standard rendering, with an optional label.
				switch (renderType) {
				case 0:
					vertices = SpriteRenderer2.drawSpriteScaled(textureId, mirrored, new float[]
					                                                     {x, y, w, h, 0, 0, 1.0f, 1.0f, scaleX, scaleY});
					break;
				case 2:
					vertices = SpriteRenderer2.drawAtlasFrame(resourceId, resourcePath, mirrored, x,y,w,h, scaleX, scaleY);
					break;
				}
				if (hasLabel) {
					font.drawTextCapped(15, text, x,
							y - 1, w*0.8f, h*0.8f, textX, textY, textColor,
							255, 0);
				}
				break;
			}

			case 1: { // Spins once after every five seconds of rest.
				
				// Once 5000 has passed since the last spin ended, elapsed grows by a hundredth of
				// the frame time and is eased over 30 steps across 1440, four turns of 360. Going
				// past 30 starts the next rest period.
				if (GameRenderer.currentFrameTime - animStartTime >= 5000) {
					elapsed += GameRenderer
							.getElapsedTime() / 100.0f;
					if (elapsed > 30) {
						animStartTime = GameRenderer.currentFrameTime;
						elapsed = 0;
					}
					SpriteRenderer2.beginScene(Tween.easeInOutCubic(elapsed,	0, 360 * 4, 30), x, y, 0, 0, 0, 1.0f);

					switch (renderType) {
					case 0:
						vertices = SpriteRenderer2.drawSpriteScaled(textureId, mirrored, new float[]
						                                                     {x, y, w, h, 0, 0, 1.0f, 1.0f, scaleX, scaleY});
						break;
					case 2:
						vertices = SpriteRenderer2.drawAtlasFrame(resourceId, resourcePath, mirrored, x,y,w,h, scaleX, scaleY);
						break;
					}
					SpriteRenderer2.endScene();
				} else {
					switch (renderType) {
					case 0:
						vertices = SpriteRenderer2.drawSpriteScaled(textureId, mirrored, new float[]
                              	   {x, y, w, h, 0, 0, 1.0f, 1.0f, scaleX, scaleY});
						break;
					case 2:
						vertices = SpriteRenderer2.drawAtlasFrame(resourceId, resourcePath, mirrored, x,y,w,h, scaleX, scaleY);
						break;
					}
				}

				break;
			}

			case 3: { // Glowing: the size pulses while not pressed.
				// glowPhase is a static on MainMenuScreen shared by every glowing sprite, and each
				// one drawn advances it. It wraps back to 0 at 1.
				MainMenuScreen.glowPhase += (delta * 0.0005f);
				if (MainMenuScreen.glowPhase >= 1)
					MainMenuScreen.glowPhase = 0;

				if (renderType == 0) {
					float deltaX = 0;
					float deltaY = 0;
					if (!pressed){
						// Over one phase cycle the width swings by ±1.5 and the height by ±1.875;
						// a pressed sprite holds its base size.
						deltaX = (float) Math.sin(MainMenuScreen.glowPhase * Math.PI * 2) * 1.5f;
						deltaY = (float) Math.sin(MainMenuScreen.glowPhase * Math.PI * 2) * 1.875f;
					}
					vertices = SpriteRenderer2.drawSpriteScaled(textureId, mirrored, new float[]{x,y,w+deltaX,h+deltaY, 0,0,1.0f,1.0f,scaleX,scaleY});
				} else if (renderType == 2) {
					float deltaX = 0;
					float deltaY = 0;
					if (!pressed){
						deltaX = (float) Math.sin(MainMenuScreen.glowPhase * Math.PI * 2) * 1.5f;
						deltaY = (float) Math.sin(MainMenuScreen.glowPhase * Math.PI * 2) * 1.875f;
					}
					vertices = SpriteRenderer2.drawAtlasFrame(resourceId, resourcePath, mirrored, x,y,w+deltaX,h+deltaY, scaleX, scaleY);
				}

				break;
			}

			case 2: { // Spinning continuously.
				// The rotation grows without wrapping. This branch draws mirrored at 0.5, 0.5,
				// whatever the sprite's own mirrored flag and scales are.
				elapsed += GameRenderer.getElapsedTime() / 200.0f;
				
				SpriteRenderer2.beginScene(elapsed,	x, y, 1, 0, 0, 1.0f);

				switch (renderType) {
				case 0:
					vertices = SpriteRenderer2.drawSpriteScaled(textureId, true,x,y,w,h,0.5f,0.5f);
					break;
				case 2:
					vertices = SpriteRenderer2.drawAtlasFrame(resourceId, resourcePath, true, x,y,w,h, 0.5f, 0.5f);
					break;
				}
				SpriteRenderer2.endScene();

				break;
			}
			
			case 4:{ // Balloons
				
				// Every balloon draws over the sprite's own box, and only active slots advance.
				for (int i = 0; i < count; i ++){ // >>>>>>>>>>>>>> BALLOON LOOP:
					if (balloons[i].active){

						// kind picks the animator, 8 or 16. Any other kind draws nothing and
						// leaves endAnimation false, so its counter still runs.
						boolean endAnimation = false;
						
						// Tween calls:
						switch(balloons[i].kind){
						case 8:
							endAnimation = balloons[i].tweener.drawLabeledEightFramesCycle(balloons[i].textureId, "", mirrored, x,y,w, h, 0.5f, 0.9f, balloons[i].scale);
							break;
						case 16:
							endAnimation = balloons[i].tweener.drawSixteenFrameLoop(balloons[i].textureId, mirrored, x,y,w,h, 1.0f, 0.5f, 0.9f, balloons[i].scale);
							break;
						}
						
						// While the animator reports no end, the slot counts frames toward delay;
						// a true result holds the counter still.
						if (!endAnimation){
							balloons[i].counter++;
							if (balloons[i].counter >= balloons[i].delay){ // Randomly select a balloon and activate it.
								balloons[i].reset();
								int j = MainMenuScreen.randomInt(count-1);
								balloons[j].active = true;
								balloons[j].randomizeDelay(balloons[j].offset + MainMenuScreen.randomInt(3));								
								
								// Activate sound if its the case:
								if (balloons[j].playSound){
									// Sound waits soundDelay milliseconds after the last one.
									// lastSoundTime is stamped even when sound is off, so a muted
									// turn still restarts the wait.
									if (System.currentTimeMillis() - balloons[j].lastSoundTime >= balloons[j].soundDelay){
										if (Board.randomInt(2) == 0){
											if (MainMenuScreen.isSoundOn()){
												SoundPlayer.playSound(R.raw.boy_yipee);
											}
										}
										else
										{
											if (MainMenuScreen.isSoundOn()){
												SoundPlayer.playSound(R.raw.boy_oohoo);
											}
										}
										balloons[j].lastSoundTime = System.currentTimeMillis();
									}
								}

							}
						}
					}
				} // <<<<<<<<<<<<<<<<<<<<<<<<< END BALLOON LOOP
				break;} // <<<<<<<<<<<<<<<<<<<<<< END BALLOON STATE.
			
				
			}

			break;
		} // <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
		case 1: { // Cropped texture
			// Cropped mode ignores state: the crop edges replace the 0,0,1,1 texture coordinates
			// that a full image uses.
			vertices = SpriteRenderer2.drawSpriteScaled(textureId, true, new float[]{ 
					x, y, w, h, cropLeft, cropTop,
					cropBottom, cropRight, scaleX, scaleY});
			break;
		}
		}
	}

	/**
	 * A shadow texture comes first. Otherwise a labeled sprite draws its base image (renderType 0
	 * only) and its label at full strength. Otherwise the image draws at alphaFactor.
	 */
	private void drawShadow(float alphaFactor) {
		if (hasShadow) {
			vertices = SpriteRenderer2.drawSpriteScaled(shadowTextureId, mirrored,
					new float[]{ posX, posY, width, height, 0, 0, 1.0f, 1.0f,
							scaleX, scaleY});
		} else if (hasLabel) {
			if (renderType == 0) {
				vertices = SpriteRenderer2.drawSpriteScaled(textureId, mirrored,
					new float[]{ posX, posY, width, height, 0, 0, 1.0f, 1.0f,scaleX, scaleY});
			}
			font.drawTextCapped(15,
					text, posX, posY - 1, width*0.8f, height*0.8f, textX, textY,
					textColor, 255, 0);

		} else {
			vertices = SpriteRenderer2.drawSpriteScaled(textureId, mirrored,
					posX, posY, width, height, alphaFactor, scaleX, scaleY);
		}

	}
	
	public void setListener(SpriteListener l){
		this.listener = l;
	}

	public void onTouch(float x, float y, int action) {
		// The hit box width is round(width·baseScale[0]), and scaleX moves its left edge back by
		// that fraction of the width. For example, posX 100, a scaled width of 48 and scaleX 0.5
		// give 76 to 124. The height works the same way with scaleY.
		RectF rf = new RectF((posX - (scaleX * Math.round(width * baseScale[0]))), posY
				- (scaleY * Math.round(height * baseScale[1])),
				(posX - (scaleX * Math.round(width * baseScale[0])))
						+ Math.round(width * baseScale[0]),
				(posY - (scaleY * Math.round(height * baseScale[1]))) + Math.round(height * baseScale[1]));

		// RectF.contains treats the right and bottom edges as outside the box.
		if (rf.contains(x, y) && visible) {
			if (action == 0) { // Touch down
				// A new press restarts the squeeze from angle 0.
				angle = 0;
				tilt = 0;
				pressed = true;
			}
			if (action == 1 && pressed) { // Touch up
				angle = 90;
				tilt = 0;
				pressed = false;
				// Every constructor sets renderType to 0 or 2, so a completed tap always reaches
				// the listener, which must be set first.
				if (renderType == 0 || renderType == 2){
					listener.onSpriteTapped(this);
				}
			}
		} else {
			// Moving off the box cancels the press without a tap.
			if (pressed && visible) {
				angle = 90;
				tilt = 0;
				pressed = false;
			}
		}
	}

	/**
	 * Cancels a press without notifying the listener.
	 */
	public void release() {
		if (pressed) {
			angle = 90;
			tilt = 0;
			pressed = false;
		}
	}

	public int getTextureId() {
		return textureId;
	}

	public int getLayer() {
		return layer;
	}

	/**
	 * Takes the current placement as the slide target, so the sprite must be placed first; update
	 * then starts the slide.
	 */
	public void startEntrance(Context context, SlideAnimator.SlideDirection direction) {
		animating = true;
		animStartTime = System.currentTimeMillis();
		slider = new SlideAnimator(context);
		slider.configure(direction, posX, posY, width, height);
	}
}
