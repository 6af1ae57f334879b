/*
 * Checks AnimationPlayer's keyframe playback: a single run to the last keyframe, a loop that never
 * finishes, reversed play and a mirrored direction. setUp prepares SpriteRenderer2 for a 720x1280
 * screen and places the player at base (50, 60). playToEnd draws frames until the player reports
 * finished or 20 frames pass, and returns how many it drew.
 */
package com.ralrozo.an.gllibrary.animation;

import static org.junit.Assert.assertEquals;

import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnimationPlayerTest {

	// three keyframes moving x 0 -> 5 -> 9 and y 0 -> 2 -> 4
	private static final String RUN = "{\"Run\":["
			+ "{\"location\":[0,0,0],\"rotation\":[0,0,0],\"scaling\":[1,1,1],\"dimensions\":[1,1,1]},"
			+ "{\"location\":[5,2,0],\"rotation\":[0,0,0],\"scaling\":[1,1,1],\"dimensions\":[1,1,1]},"
			+ "{\"location\":[9,4,0],\"rotation\":[0,0,0],\"scaling\":[1,1,1],\"dimensions\":[1,1,1]}]}";

	private AnimationPlayer player;

	@Before
	public void setUp() {
		SpriteRenderer2.init(RuntimeEnvironment.getApplication(), null, 720, 1280);
		SpriteRenderer2.setVirtualSize(720, 1280, 0);
		SpriteRenderer2.setOffset(320, 480);
		player = new AnimationPlayer();
		// base (50, 60); a keyframe moves it by location / 100 * 10
		player.init(RuntimeEnvironment.getApplication(), 1, 0f, 0f, 100f, 100f, 50f, 60f, 10f, 10f, 40f, 40f, 1f, 1f);
	}

	private int playToEnd() {
		int frames = 0;
		// The cap of 20 stops a looping animation from running forever, so a result of 20 means it
		// never finished.
		while (!player.isFinished() && frames < 20) {
			player.drawAll(40f, 40f, 1f);
			frames++;
		}
		return frames;
	}

	@Test
	public void keyframesRunOnceToTheirEnd() {
		player.addAnimation(RUN, "Run", 42, "Game/Characters/boy_run.png", 8, 2, 0, 1, false, false);
		// Three keyframes take three draws. The last keyframe, at location (9, 4), gives 50 + 9 /
		// 100 * 10 = 50.9 and 60 + 4 / 100 * 10 = 60.4.
		assertEquals(3, playToEnd());
		assertEquals(50.9f, player.getPosX(), 1e-4f);
		assertEquals(60.4f, player.getPosY(), 1e-4f);
		player.drawAll(40f, 40f, 1f);
		assertEquals("a finished animation stays on its last keyframe", 50.9f, player.getPosX(), 1e-4f);
	}

	@Test
	public void loopingReversedAndMirroredPlay() {
		// Only the last argument differs from the run-once test, and with it the play never
		// finishes.
		player.addAnimation(RUN, "Run", 42, "Game/Characters/boy_run.png", 8, 2, 0, 1, false, true);
		assertEquals("a loop never finishes", 20, playToEnd());

		player.setReversed(true);
		// Reversed play ends the loop and runs back to the first keyframe at location 0, leaving x
		// at the base 50.
		assertEquals(3, playToEnd());
		assertEquals("reversed play ends on the first keyframe", 50f, player.getPosX(), 1e-4f);

		player.reset();
		player.setPlayDirection(-1);
		assertEquals("reset plays once", 3, playToEnd());
		// Direction -1 subtracts the x offset, 50 - 0.9 = 49.1, while y still gets its offset and
		// ends at 60.4.
		assertEquals("direction -1 mirrors the keyframe offset", 49.1f, player.getPosX(), 1e-4f);
		assertEquals(60.4f, player.getPosY(), 1e-4f);
	}
}
