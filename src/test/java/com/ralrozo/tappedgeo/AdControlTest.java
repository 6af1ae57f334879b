/*
 * Exercises the life offers panel, which opens when a level is chosen with no lives or a plus
 * button is tapped. Each test starts a returning player and collects the free spin, whose alert
 * would otherwise take every touch. Lives and coins are then set directly. The cases are: five
 * lives bought for 200 coins, a reward video adding one life, the reward button lighting up when a
 * video loads while the panel is open, the switch to coin packs when coins fall short, and the
 * reward button staying hidden and inert after a video.
 */
package com.ralrozo.tappedgeo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import com.ralrozo.an.adlibrary2.IGT_Ad_RewardVideoAdManager;
import com.ralrozo.an.animation.AlertLayouts;
import com.ralrozo.an.animation.AnimatedSprite;
import com.ralrozo.an.bonus.MapPoint;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class AdControlTest {

    @Test
    public void outOfLivesALevelOpensTheOffersWhereCoinsOrAVideoBuyLives() throws Exception {
        Play p = PlayTaps.startReturning();
        PlayTaps.collectFreeSpin(p);
        LifeManager.setLives(0);
        CoinManager.setCoins(300);
        p.frames(500);
        MapPoint level1 = GameProgress.getLevel(1);

        // The level's button is clicked: no lives, so the life offers slide in instead.
        GameRenderer.levelSlotManager.onClick(level1.button);
        p.frames(1500);
        assertTrue(AdControl.open);
        assertEquals(0, AdControl.offerMode);
        assertEquals(1, GameRenderer.getGameState());

        // +5 lives for 200 coins.
        PlayTaps.tap(p, AdControl.offerButtons[0]);
        p.frames(1000);
        assertEquals(5, LifeManager.getLives());
        // 300 coins less the 200 paid leaves 100.
        assertEquals(100, CoinManager.getCoins());
        assertFalse(AdControl.open);

        // Out of lives again, a reward video gives one.
        LifeManager.setLives(0);
        GameRenderer.levelSlotManager.onClick(level1.button);
        p.frames(1500);
        assertTrue(AdControl.rewardButton.isVisible());
        PlayTaps.tap(p, AdControl.rewardButton);
        p.frames(1000);
        assertEquals(1, LifeManager.getLives());
        // The video costs nothing, so the balance stays at 100.
        assertEquals(100, CoinManager.getCoins());
    }

    @Test
    public void aVideoLoadedWhileTheLifeOffersAreOpenLightsTheRewardButton() throws Exception {
        Play p = PlayTaps.startReturning();
        PlayTaps.collectFreeSpin(p);
        LifeManager.setLives(0);
        // No video has come in yet when the offers open.
        ReflectionHelpers.setStaticField(IGT_Ad_RewardVideoAdManager.class, "bRewardVideoAdLoaded", false);
        PlayTaps.tap(p, MainMenuScreen.tapPlusButtons[0]);
        p.frames(1500);
        assertTrue(AdControl.open);
        assertFalse(AdControl.rewardButton.isVisible());

        IGT_Ad_RewardVideoAdManager.cacheRewardVideo();
        // Half a second of frames lets the open panel see the new video and show its button.
        p.frames(500);
        assertTrue(IGT_Ad_RewardVideoAdManager.isRewardVideoAvailable());
        assertTrue(AdControl.rewardButton.isVisible());
    }

    @Test
    public void shortOfCoinsTheLifeOfferTurnsToCoinPacksAndTheVideoWaitsItsInterval() throws Exception {
        Play p = PlayTaps.startReturning();
        PlayTaps.collectFreeSpin(p);
        LifeManager.setLives(0);
        CoinManager.setCoins(150);

        PlayTaps.tap(p, MainMenuScreen.tapPlusButtons[0]);
        p.frames(1500);
        PlayTaps.tap(p, AdControl.offerButtons[0]);
        p.frames(500);
        // 150 coins are short of the 200 needed, so the panel turns to offer mode 1, the coin
        // packs, and neither coins nor lives change.
        assertEquals(1, AdControl.offerMode);
        assertEquals(150, CoinManager.getCoins());
        assertEquals(0, LifeManager.getLives());

        // Back on the life offers, the video is watched; just after it the button is dulled and
        // deaf, the next video comes only after the interval.
        PlayTaps.tap(p, AdControl.offerButtons[3]);
        p.frames(500);
        PlayTaps.tap(p, AdControl.rewardButton);
        p.frames(1000);
        assertEquals(1, LifeManager.getLives());
        AnimatedSprite panel = AlertLayouts.commonAlert;
        // Dismisses the common alert shown after the video, so that the plus button can reopen the
        // offers.
        p.tap(panel.xAt(262), panel.yAt(18));
        p.frames(1000);
        PlayTaps.tap(p, MainMenuScreen.tapPlusButtons[0]);
        p.frames(1500);
        assertTrue(AdControl.open);
        assertFalse(AdControl.rewardButton.isVisible());
        // The hidden button must not pay when tapped, so lives stay at 1.
        PlayTaps.tap(p, AdControl.rewardButton);
        p.frames(1000);
        assertEquals(1, LifeManager.getLives());
    }
}
