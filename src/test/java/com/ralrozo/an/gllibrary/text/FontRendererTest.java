/*
 * Checks FontRenderer's measuring and drawing on a SpriteRenderer2 set up for a 720x1280 screen.
 * Widths add glyph by glyph, letter spacing adds to them, and size scales them. An unknown
 * character falls back to the space glyph, or to no width where the character set has no space,
 * and an over-long line is shrunk to fit. setUp loads the CarterOne font at size 40 for the tests
 * to measure and draw with.
 */
package com.ralrozo.an.gllibrary.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;

import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FontRendererTest {

	private FontRenderer font;

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		SpriteRenderer2.init(app, null, 720, 1280);
		SpriteRenderer2.setVirtualSize(720, 1280, 0);
		SpriteRenderer2.setOffset(320, 480);
		font = new FontRenderer();
		font.loadFont(app, "Font/CarterOne.ttf", 40f, Color.WHITE, true, 2f, Color.BLACK, 2f, 1f, 1f, Color.BLACK);
	}

	@Test
	public void aLineIsMeasuredGlyphByGlyphAndDrawn() {
		float level = font.measureText("Level", 1f, 0f, 0);
		float twelve = font.measureText(" 12", 1f, 0f, 0);
		assertTrue(level > 0f);
		// Measuring goes glyph by glyph, so "Level" and " 12" together equal the whole line to
		// within 0.001.
		assertEquals(level + twelve, font.measureText("Level 12", 1f, 0f, 0), 1e-3f);
		// The three draws use different ids and last arguments; this test only needs each of them
		// to finish without throwing.
		font.drawTextAligned(1001, "Level 12", 160f, 240f, 300f, 60f, 1f, 0f, Color.WHITE, 255f, 0);
		font.drawTextSingleLine(1002, "Level 12", 160f, 200f, 300f, 60f, 1f, 0f, Color.WHITE, 255f, 1);
		font.drawTextBlock(10, "Level 12", 160f, 160f, 300f, 60f, 1f, 0f, Color.WHITE, 255f, 2);
	}

	@Test
	public void spacingUnknownCharactersAndOverlongLines() {
		float a = font.measureText("a", 1f, 0f, 0);
		float spaced = font.measureText("aa", 1f, 4f, 0);
		// Spacing 4 is added once per character, so two letters get two spacings. Each spacing is
		// 4 * unitScale pixels turned into virtual units.
		assertEquals(2 * a + 2 * SpriteRenderer2.toVirtualX(4f * SpriteRenderer2.unitScale), spaced, 1e-3f);
		// "é" is not among the cached glyphs, so it measures exactly as wide as a space.
		assertEquals("an uncached character measures as a space", font.measureText(" ", 1f, 0f, 0), font.measureText("é", 1f, 0f, 0), 0f);
		assertEquals("half the size, half the width", a / 2f, font.measureText("a", 0.5f, 0f, 0), 1e-3f);
		// Ten repeats give 100 characters; unshrunk they would be about 100 * a wide, past 320 px.
		String line = "abcdefghij".repeat(10);
		float shrunk = font.measureText(line, 1f, 0f, 0);
		assertTrue("a line past 320 px is shrunk to fit", shrunk > 0f && shrunk < 100 * a
				&& shrunk <= SpriteRenderer2.toVirtualX(320f * SpriteRenderer2.unitScale));
	}

	@Test
	public void cappedIdDoesNotReuseAlignedBatch() {
		// A capped draw whose capacity equals an aligned draw's id: the aligned line gets its own
		// fitted 16-quad batch instead of the capped 5-quad one
		font.drawTextCapped(5, "abc", 160f, 100f, 300f, 60f, 1f, 0f, Color.WHITE, 255f, 0);
		// Id 5 equals the capped draw's capacity; this test passes when the aligned draw completes
		// without throwing.
		font.drawTextAligned(5, "Level 12", 160f, 240f, 300f, 60f, 1f, 0f, Color.WHITE, 255f, 0);
	}

	@Test
	public void unknownCharacterWithoutSpaceGlyphAddsNoWidth() {
		// The character set has no space, so an unknown character falls back to nothing and "1x2"
		// measures the same as "12".
		FontRenderer digits = new FontRenderer("-0123456789"); // no space glyph to fall back to
		digits.loadFont(RuntimeEnvironment.getApplication(), "Font/CarterOne.ttf", 40f, Color.WHITE, true, 2f, Color.BLACK, 2f, 1f, 1f, Color.BLACK);
		float twelve = digits.measureText("12", 1f, 0f, 0);
		assertTrue(twelve > 0f);
		assertEquals(twelve, digits.measureText("1x2", 1f, 0f, 0), 1e-3f);
	}
}
