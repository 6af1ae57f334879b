/*
 * Checks how SpriteRenderer2 places atlas frames. The returned array starts with the drawn
 * rectangle and its texture coordinates, followed by the trailing values passed in. setUp sets a
 * 720x1280 screen, a virtual size of 720x1280 and an offset of (320, 480). It then loads the fruit
 * atlas under the hash of its file name, the key every call here uses.
 */
package com.ralrozo.an.gllibrary.sprite2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpriteRenderer2Test {

	private static final int FRUITS = "fruits.png".hashCode();

	@Before
	public void setUp() {
		SpriteRenderer2.init(RuntimeEnvironment.getApplication(), null, 720, 1280);
		SpriteRenderer2.setVirtualSize(720, 1280, 0);
		SpriteRenderer2.setOffset(320, 480);
		SpriteRenderer2.loadAtlas(FRUITS, "Game/Fruits/fruits.png", "Game/Fruits/fruitsJson.json");
	}

	@Test
	public void atlasFrameIsDrawnAtItsPivotWithItsAtlasUVs() {
		// special2.png is the 32x32 frame at (64, 0) of the 256x96 fruits atlas
		assertArrayEquals(new float[] {32f, 32f}, SpriteRenderer2.getFrameSize(FRUITS, "special2.png"), 0f);
		float[] drawn = SpriteRenderer2.drawAtlasFrame(FRUITS, "special2.png", false, 100f, 50f, 40f, 20f, 0.5f, 0.5f, 1f);
		// Pivot (0.5, 0.5) moves the 40x20 rectangle's corner to 100 - 20 = 80 and 50 - 10 = 30.
		// The frame spans x 64 to 96 of 256 and y 0 to 32 of 96, giving u 0.25 to 0.375 and v 0 to
		// 1/3. The last three values echo the pivot and the final argument.
		assertArrayEquals(new float[] {80f, 30f, 40f, 20f, 0.25f, 0f, 0.375f, 1f / 3f, 0.5f, 0.5f, 1f}, drawn, 1e-6f);
	}

	@Test
	public void framePartsScaledSizesAndScenesUseVirtualUnits() {
		// fractions 0.5..1 of the frame's width: u from 80 to 96 of 256
		float[] rightHalf = SpriteRenderer2.drawAtlasFrame(FRUITS, "special2.png", false, 0f, 0f, 10f, 10f, 0.5f, 0f, 1f, 1f, 0f, 0f);
		// Elements 4 to 8 are u0, v0, u1, v1 and the last value. The fractions 0.5 to 1 of the
		// 32-pixel frame take u from 64 + 16 = 80 to 96.
		assertArrayEquals(new float[] {80f / 256f, 0f, 96f / 256f, 1f / 3f, 1f}, Arrays.copyOfRange(rightHalf, 4, 9), 1e-6f);

		// a scaled size follows the screen diagonal (unit 576.9 px) and comes back in virtual units
		float[] scaled = SpriteRenderer2.drawAtlasFrame(FRUITS, "special2.png", true, 0f, 0f, 40f, 40f);
		// The screen diagonal, hypot(720, 1280) of about 1468.6, over sqrt(332800) gives a factor
		// near 2.55. Times 320 / 720 turns it into virtual units, so the 40 comes back as about
		// 45.3.
		float unit = (float) (Math.hypot(720, 1280) / Math.sqrt(332800));
		assertEquals(40f * unit * 320f / 720f, scaled[2], 1e-3f);
		// 240 * 720 / 320 = 540.
		assertEquals(540, SpriteRenderer2.toPixelX(240f));

		SpriteRenderer2.beginScene(0f, 160f, 240f, 1f, 0f, 0f, 0f);
		float[] inScene = SpriteRenderer2.drawAtlasFrame(FRUITS, "special2.png", false, 100f, 50f, 40f, 20f, 1f, 0.5f, 1f);
		SpriteRenderer2.endScene();
		// Inside the scene, the same frame drawn with pivot x 1 still lands at (80, 30) with size
		// 40x20, and flipped is false once the scene has ended.
		assertArrayEquals(new float[] {80f, 30f, 40f, 20f}, Arrays.copyOf(inScene, 4), 1e-3f);
		assertFalse(SpriteRenderer2.flipped);
	}
}
