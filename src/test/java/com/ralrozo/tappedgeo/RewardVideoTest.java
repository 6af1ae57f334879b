/*
 * Plays level 1 to its end on a single last move, then goes through the result screen's gift. It
 * opens the red box, watches the offered reward video and picks the second of three boxes. It
 * checks that the pick raised the summed rewards and that the panel closes back to the settled
 * result screen.
 */
package com.ralrozo.tappedgeo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralrozo.an.adlibrary2.IGT_Ad_RewardVideoAdManager;
import com.ralrozo.an.bonus.GameScreen;
import com.ralrozo.an.effects.ResultScreen;
import com.ralrozo.an.effects.SpellPowers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The reward video (Ad_Handler, IGT_Ad_RewardVideoAdManager, through the ads stand-in) as the
 * result screen's gift offers it, paid by GameRenderer.rewardForVideoAd.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class RewardVideoTest {

	private static int rewards() {
		// Sums coins, lives and the count of spell power 3, so a box that pays any one of them
		// raises the total.
		return CoinManager.getCoins() + LifeManager.getLives() + SpellPowers.getPowerCount(3);
	}

	@Test
	public void theResultScreensRedBoxOffersAVideoAfterWhichAPickedBoxPays() throws Exception {
		LevelPlayer game = LevelPlayer.start();
		Play p = game.play;
		PlayTaps.collectFreeSpin(p);
		game.startLevel(1);
		Board.movesLeft = 1; // the last move of the level
		// One try at the smallest tappable group, anywhere on the board, uses that last move and
		// ends the level.
		game.playUntilResult(false, LevelPlayer.ANY, 1, 1000);
		// Waits up to 20 seconds for phase 6, where the result screen has come to rest.
		for (int i = 0; i < 40 && !(ResultScreen.active && ResultScreen.phase == 6); i++) {
			p.frames(500);
		}
		p.frames(1500); // the red box rises

		PlayTaps.tap(p, MainMenuScreen.redBoxClosedButton);
		p.frames(1500);
		assertTrue("the gift's offer", GameScreen.bonusCollected);
		assertTrue("a video is ready", MainMenuScreen.watchVideoButton.isVisible());
		PlayTaps.tap(p, MainMenuScreen.watchVideoButton);
		p.frames(1500);
		assertTrue("watched: three boxes to pick from", GameScreen.showClaimPanel);
		// After a video plays, the manager reports no video ready until it loads another.
		assertFalse("the next video waits", IGT_Ad_RewardVideoAdManager.getRewardVideoAdStatus());

		int before = rewards();
		PlayTaps.tap(p, MainMenuScreen.redBoxOpenButton2);
		p.frames(2000);
		assertTrue(GameScreen.claimMode);
		assertTrue("the picked box paid", rewards() > before);
		// Waits up to 10 seconds for the claim animation to clear bonusCollected.
		for (int i = 0; i < 20 && GameScreen.bonusCollected; i++) {
			p.frames(500);
		}
		assertFalse("the panel has gone", GameScreen.bonusCollected || GameScreen.showClaimPanel);
		assertEquals("back on the result screen", 6, ResultScreen.phase);
	}
}
