package com.ralrozo.an.bonus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.ralrozo.tappedgeo.CoinManager;
import com.ralrozo.tappedgeo.GameProgress;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.MainMenuScreen;
import com.ralrozo.tappedgeo.Play;
import com.ralrozo.tappedgeo.PlayTaps;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class GiftBoxTest {

    @Test
    public void theGiftOnTheMapOpensOnceAndThenItsLevelIsPlayed() throws Exception {
        Play p = PlayTaps.startReturning();
        // Levels 1 to 9 won, as their ends record them: point 10, a gift of 3 coins, is open.
        for (int level = 1; level <= 9; level++) {
            LevelMap.completePoint(level, true);
        }
        p.frames(500);
        MapPoint gift = GameProgress.getLevel(10);
        assertEquals(101, gift.kind);
        int coins = CoinManager.getCoins();

        // Its button is clicked: the player moves there and the box flies in and bursts.
        GameRenderer.levelSlotManager.onClick(gift.button);
        for (int i = 0; i < 20 && !GiftBox.active; i++) {
            p.frames(250);
        }
        assertTrue(GiftBox.active);
        for (int i = 0; i < 40 && GiftBox.active; i++) {
            p.frames(500);
        }
        assertFalse(GiftBox.active);
        assertEquals(coins + 3, CoinManager.getCoins());
        assertEquals(1, GiftBox.getCollectedCount());

        // Opened once: more frames give nothing, and the next click opens the level's panel.
        p.frames(2000);
        GameRenderer.levelSlotManager.onClick(gift.button);
        p.frames(2000);
        assertFalse(GiftBox.active);
        assertTrue(GameScreen.isLevelWon);
        assertEquals(10, GateRenderer.getSelectedLevelId());
        assertEquals(coins + 3, CoinManager.getCoins());
        assertEquals(1, GiftBox.getCollectedCount());
        PlayTaps.tap(p, MainMenuScreen.closeButtons[5]);
        p.frames(1500);
        assertFalse(GameScreen.isLevelWon);
    }
}
