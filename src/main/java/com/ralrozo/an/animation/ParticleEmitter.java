/*
 * Runs a fixed pool of particles for two effects. spawn sets up drifting particles that update
 * moves and draws. spawnBurst sets up particles that fly out and then sway and rise until they
 * settle; render moves and draws these. Both reuse RenderState fields for their own data:
 * startColor[0..1] holds the position, endColor[0..1] the unit direction, rotation the remaining
 * time and targetX a spin angle. redrawNeeded is set on every spawn and cleared by a pass that
 * finds no visible particle.
 */
package com.ralrozo.an.animation;

import com.ralrozo.an.bonus.GiftBox;
import com.ralrozo.an.board.LevelBanner;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.tappedgeo.GameRenderer;

import java.lang.reflect.Array;
import java.util.Random;

public class ParticleEmitter {

	private final Random random;
	/**
	 * One unit direction vector per pool slot, float[count][2], rewritten on each spawn.
	 */
	private final float[][] directions;
	private final com.ralrozo.an.animation.RenderState[] particles;
	private int count = 50, lastAngle = 0;
	public boolean redrawNeeded;

	public ParticleEmitter(int particleCount) {
		count = particleCount;
		directions = (float[][]) Array.newInstance(float.class, count, 2);
		lastAngle = 0;
		random = new Random();

		particles = new RenderState[count];

		// Every slot is filled up front, so the loops never meet a null particle; a slot is free
		// while visible is false.
		for (int i = 0; i < count; i++) {
			particles[i] = new RenderState();
		}
	}

	public void deactivateAll() {
		for (int i = 0; i < count; i++) {
			particles[i].visible = false;
		}

	}

	public void spawn(int spriteTex, String atlasRegionName, float positionX, float positionY,
			float seed, float sFactor, float eFactor, float slideEndScaleFactor,
			int runup, int randomRunup, float depth, int randomDepth) {
		int lindex;

		for (int i = 0; i < count; i++) {
			// nextInt() can be negative, so the angle lies in -179..179 degrees and the direction
			// can point anywhere on the circle.
			lastAngle = random.nextInt() % 180;
			directions[i][0] = (float) Math.cos(lastAngle
					* (Math.PI / 180.0d));
			directions[i][1] = (float) Math.sin(lastAngle
					* (Math.PI / 180.0d));

			redrawNeeded = true;
			lindex = -1;
			// Claims the first free slot; once every slot is visible, spawning stops and the
			// remaining iterations are dropped.
			for (int j = 0; j < count; j++) {
				if (!particles[j].visible) {
					lindex = j;
					break;
				}
			}
			if (lindex < 0) {
				return;
			}
			particles[lindex].visible = true;
			particles[lindex].frameIndex = spriteTex;
			particles[lindex].label = atlasRegionName;

			int ll = random.nextInt(3);
			if (ll < 0) {
				ll = -ll;
			}
			particles[lindex].alpha = ll + 1;
			particles[lindex].startColor[0] = positionX;
			particles[lindex].startColor[1] = positionY;
			particles[lindex].startColor[2] = 0;
			particles[lindex].endColor[0] = directions[i][0];
			particles[lindex].endColor[1] = directions[i][1];
			particles[lindex].endColor[2] = 0;

			particles[lindex].rgbaTemp[0] = 0f;
			particles[lindex].rgbaTemp[1] = 1f;
			particles[lindex].rgbaTemp[2] = 0.2f;
			particles[lindex].rgbaTemp[3] = 1f;

			// randomRunup and randomDepth must be positive, because Random.nextInt(bound) throws
			// IllegalArgumentException otherwise. pivotX keeps the starting lifetime, so update
			// can compute pivotY as the remaining fraction.
			particles[lindex].rotation = runup
					+ random.nextInt(randomRunup);
			particles[lindex].pivotX = particles[lindex].rotation;
			particles[lindex].pivotY = 1;
			// fadeStart is passed as both width and height in update, so these particles stay
			// square.
			particles[lindex].fadeStart = depth
					+ random.nextInt(randomDepth);
			particles[lindex].hovered = false;
			particles[lindex].slideEnd = 0;
			particles[lindex].speed = 1;
			particles[lindex].lastX = 0;
			particles[lindex].lastY = 1;
			// Degrees added to the spin angle on each update, 5..9; depth is a 1..7 speed factor
			// and alpha (1..3) a second one.
			particles[lindex].targetY = random.nextInt(5) + 5;
			particles[lindex].depth = random.nextInt(7) + 1;
		}

	}

	public void update() {
		// Frame time delta from GameRenderer's static frame times; lifetime runs down by a tenth
		// of it per call.
		float diff = GameRenderer.currentFrameTime
				- GameRenderer.lastFrameTime;
		float halfDiff = diff / 10;
		boolean drawable = true;
		for (int i = 0; i < count; i++) {
			if (particles[i].visible == true) {

				particles[i].targetX += particles[i].targetY;
				if (particles[i].targetX > 360) {
					particles[i].targetX = 0;
				}
				if(particles[i].label=="")
					SpriteRenderer2.drawSpriteTransformed( particles[i].frameIndex, particles[i].targetX, true,
						new float[]{particles[i].startColor[0], particles[i].startColor[1],
						particles[i].fadeStart, particles[i].fadeStart,
						particles[i].slideEnd, particles[i].lastX,
						particles[i].speed, particles[i].lastY,
						particles[i].pivotY, 0.5f, 0.5f});
				else
					SpriteRenderer2.drawAtlasFrameTransformed( particles[i].frameIndex,particles[i].label, particles[i].targetX, true,
						particles[i].startColor[0], particles[i].startColor[1],
						particles[i].fadeStart, particles[i].fadeStart,
						particles[i].slideEnd, particles[i].lastX,
						particles[i].speed, particles[i].lastY,
						particles[i].pivotY, 0.5f, 0.5f);
					
				// Moves along the stored direction: with depth 4, diff 25 and alpha 2, each axis
				// moves 4 times its direction component.
				particles[i].startColor[0] += particles[i].endColor[0]
						* (particles[i].depth * (diff / 50))
						* particles[i].alpha;
				particles[i].startColor[1] += particles[i].endColor[1]
						* (particles[i].depth * (diff / 50))
						* particles[i].alpha;
				// Remaining fraction of the lifetime, falling from 1 towards 0, passed as the
				// ninth transform value. The particle is hidden once its lifetime drops below
				// zero.
				particles[i].pivotY = particles[i].rotation
						/ particles[i].pivotX;
				particles[i].rotation -= halfDiff;
				if (particles[i].rotation < 0) {
					particles[i].visible = false;
				}

				drawable = false;
			}
		}
		if (drawable) {
			redrawNeeded = false;
		}
	}

	public void spawnBurst(float positionX, float positionY, int seed,
			int seed2, float eRunup, float eDepth, int randomRunup,
			int randomDepth, int length, int... texs) {

		int lindex;

		for (int i = 0; i < count; i++) {
			// Same angle range as spawn, but the y component is forced to zero or below, and the
			// particle starts 20 units out along its direction.
			lastAngle = random.nextInt() % 180;
			directions[i][0] = (float) Math.cos(lastAngle
					* (Math.PI / 180.0d));
			directions[i][1] = -(float) Math.abs(Math.sin(lastAngle
					* (Math.PI / 180.0d)));

			redrawNeeded = true;
			lindex = -1;
			for (int j = 0; j < count; j++) {
				if (!particles[j].visible) {
					lindex = j;
					break;
				}
			}
			if (lindex < 0) {
				return;
			}
			particles[lindex].visible = true;

			// The first length entries of texs are the normal frames, chosen by slot index.
			particles[lindex].frameIndex = texs[lindex
					% length];
			particles[lindex].label = "";
			int ll = random.nextInt(3);
			if (ll < 0) {
				ll = -ll;
			}
			particles[lindex].alpha = ll + 1;
			particles[lindex].startColor[0] = positionX
					+ (directions[i][0] * 20);
			particles[lindex].startColor[1] = positionY
					+ (directions[i][1] * 20);
			particles[lindex].startColor[2] = 0;
			particles[lindex].endColor[0] = directions[i][0];
			particles[lindex].endColor[1] = directions[i][1];
			particles[lindex].endColor[2] = 0;

			particles[lindex].scaleY = 0;

			particles[lindex].rgbaTemp[0] = 0f;
			particles[lindex].rgbaTemp[1] = 1f;
			particles[lindex].rgbaTemp[2] = 0.2f;
			particles[lindex].rgbaTemp[3] = 1f;

			// seed2, randomRunup and randomDepth must be positive for nextInt. rotation is the
			// time until the particle starts hovering, and pivotY 255 is a countdown that only
			// runs while it hovers.
			particles[lindex].rotation = seed
					+ random.nextInt(seed2);
			particles[lindex].pivotX = particles[lindex].rotation;
			particles[lindex].pivotY = 255;
			particles[lindex].fadeEnd = eRunup
					+ random.nextInt(randomRunup);
			particles[lindex].slideStart = eDepth
					+ random.nextInt(randomDepth);
			particles[lindex].hovered = false;
			particles[lindex].slideEnd = 0;
			particles[lindex].speed = 1;
			particles[lindex].lastX = 0;
			particles[lindex].lastY = 1;
			// Spin step of -4..4 degrees, so burst particles can turn either way.
			particles[lindex].targetY = random.nextInt() % 5;
			particles[lindex].animating = true;
			particles[lindex].depth = random.nextInt(7) + 1;

			particles[lindex].offsetX = random.nextInt(9) + 8;
			particles[lindex].offsetY = random.nextInt(17) + 16;

			// About one particle in three (10 of 30 outcomes) is pressed and draws a texture from
			// the entries after the first length ones, sized by offsetX 8..16 and offsetY 16..32.
			// texs must then hold more than length entries, or the modulo divides by zero.
			if (random.nextInt(30) < 10) {
				particles[lindex].pressed = true;
				particles[lindex].layer = texs[length
						+ (lindex % (texs.length - length))];

			} else {

				particles[lindex].pressed = false;
			}
		}
	}

	public void reset() {
		for (int i = 0; i < count; i++) {
			particles[i].visible = false;
		}
	}

	public void render(float diff) {
		System.currentTimeMillis();
		float halfDiff = diff / 10;
		boolean drawable = true;
		SpriteRenderer2.loadAssetTexture(921750175, "Common/cp1.png", false);
		SpriteRenderer2.loadAssetTexture(922673696, "Common/cp2.png", false);
		SpriteRenderer2.loadAssetTexture(923597217, "Common/cp3.png", false);
		SpriteRenderer2.loadAssetTexture(924520738, "Common/cp4.png", false);
		SpriteRenderer2.loadAssetTexture(925444259, "Common/cp5.png", false);
		SpriteRenderer2.loadAssetTexture(135261503, "Common/silverstr.png", false);
		SpriteRenderer2.loadAssetTexture(1801816891, "Common/redstr.png", false);
		SpriteRenderer2.loadAssetTexture(1434391340, "Common/goldstring.png", false);
		for (int i = 0; i < count; i++) {
			if (particles[i].animating && particles[i].visible) {
				/* Pick one of 8 horizontal frames of the sprite strip */
				float frame = (int) particles[i].scaleX;
				particles[i].slideEnd = frame / 8;
				particles[i].speed = particles[i].slideEnd + 0.125f;
				float ret=0f;
				// Hovering particles that are not pressed sway sideways by up to 15 units,
				// following the phase in scaleY.
				if (particles[i].hovered && !particles[i].pressed) {
					ret = (float) (Math.sin(particles[i].scaleY) * 15);
				}
				if (particles[i].pressed) {
					
						SpriteRenderer2.drawSprite(particles[i].layer,
								new float[]{particles[i].startColor[0], particles[i].startColor[1],
			particles[i].offsetX, particles[i].offsetY, particles[i].slideEnd,
			particles[i].lastX, particles[i].speed,
			particles[i].lastY,  0.5f, 0.5f});
					

				} 
				else {
					if(particles[i].label=="")
					SpriteRenderer2.drawSpriteTransformed( particles[i].frameIndex, particles[i].targetX, true,
							new float[]{particles[i].startColor[0]-ret, particles[i].startColor[1],
							particles[i].fadeEnd, particles[i].slideStart,
							0, 0,
							1f, 1f, 1f, 0.5f, 0.5f});
					else
						SpriteRenderer2.drawAtlasFrameTransformed( particles[i].frameIndex,particles[i].label, particles[i].targetX, true,
								particles[i].startColor[0]-ret, particles[i].startColor[1],
								particles[i].fadeEnd, particles[i].slideStart,
								0, 0,
								1f, 1f, 1f, 0.5f, 0.5f);
				}

				// Before hovering, the particle flies along its direction at diff/20 per call,
				// scaled by depth and alpha.
				if (!particles[i].hovered) {

					particles[i].startColor[0] += particles[i].endColor[0]
							* (particles[i].depth * (diff / 20))
							* particles[i].alpha;
					particles[i].startColor[1] += particles[i].endColor[1]
							* (particles[i].depth * (diff / 20))
							* particles[i].alpha;

				} else {
					// While hovering, y grows by halfDiff per call until it reaches 480. There the
					// particle stops animating and its sizes shrink on each call. It disappears
					// once the countdown from 255 reaches 0, which takes about 192 calls with diff
					// 16.
					particles[i].pivotY -= diff / 12;
					if (particles[i].startColor[1] >= 480) {
						particles[i].startColor[1] = 480;
						particles[i].animating = false;

						particles[i].fadeEnd -= diff / 200;
						particles[i].slideStart -= diff / 200;
						particles[i].offsetX -= diff / 100;
						particles[i].offsetY -= diff / 50;

					} else {
						particles[i].startColor[1] += halfDiff;
						particles[i].scaleY += (halfDiff / 300)
								* particles[i].depth;
					}

				}
				if (particles[i].animating) {
					particles[i].targetX += particles[i].targetY;
					particles[i].scaleX += halfDiff / 8;
				}
				if (particles[i].targetX > 360) {
					particles[i].targetX = 0;
				}

				particles[i].rotation -= halfDiff;
				if (particles[i].rotation < 0) {
					particles[i].hovered = true;
				}
				if (particles[i].pivotY <= 0) {
					particles[i].visible = false;
				}
				if (particles[i].scaleX >= 8) {
					particles[i].scaleX = 0;
				}

				if (particles[i].visible) {
					drawable = false;
				}
			}
		}
		// Reached only when the whole pool is invisible, so the effect has ended; the LevelBanner
		// and GiftBox flags are cleared along with redrawNeeded.
		if (drawable) {
			LevelBanner.showRetry=false;
			GiftBox.finished = false;
			GiftBox.active = false;
			redrawNeeded = false;

		}

	}
}
