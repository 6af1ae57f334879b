package com.ralrozo.tappedgeo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.ralrozo.an.bonus.GateRenderer;
import com.ralrozo.an.bonus.LevelMap;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class LifeManagerTest {

    private static final long TEN_MINUTES = 600000L;

    @Test
    public void aLostLevelCostsALifeThatComesBackTenMinutesLater() throws Exception {
        Play p = PlayTaps.startReturning();
        PlayTaps.collectFreeSpin(p);
        assertEquals(12, LifeManager.getLives());

        // Level 8 from its level panel; the player uses up the moves.
        GateRenderer.selectedLevelId = 8;
        MainMenuScreen.startLevel();
        for (int i = 0; i < 20 && Board.getMode() != 3; i++) {
            p.frames(500);
        }
        Board.movesLeft = 0;
        for (int i = 0; i < 20 && Board.levelResult == 0; i++) {
            p.frames(500);
        }
        assertEquals(2, Board.levelResult);
        assertEquals(11, LifeManager.getLives());
        assertEquals(1, GameProgress.getLevel(8).attempts);

        // Ten minutes on, the life is back.
        long start = IGT_GameActivity.globalPreferences.getLong("lifeAddTime", 0L, false);
        IGT_GameActivity.globalPreferences.setLong("lifeAddTime", start - TEN_MINUTES, true);
        p.frames(200);
        assertEquals(12, LifeManager.getLives());
    }

    @Test
    public void livesComeBackOneInTenMinutesUpToTwelveAndCountNotInTheUnlimitedWindow() throws Exception {
        Play p = PlayTaps.startReturning();
        PlayTaps.collectFreeSpin(p);
        long now = System.currentTimeMillis();

        // Losing one of the first seven levels costs nothing. From level 8 on a loss costs a
        // life, and the clock starts when the count falls from 12 to 11, not later.
        LevelMap.completePoint(7, false);
        assertEquals(12, LifeManager.getLives());
        LevelMap.completePoint(8, false);
        assertEquals(11, LifeManager.getLives());
        long clock = lifeAddTime();
        assertTrue(clock >= now);
        LevelMap.completePoint(8, false);
        assertEquals(10, LifeManager.getLives());
        assertEquals(clock, lifeAddTime());

        // 25 minutes give two lives, and the 5 minutes over count towards the next one.
        LifeManager.setLives(9);
        IGT_GameActivity.globalPreferences.setLong("lifeAddTime", System.currentTimeMillis() - 25 * 60000L, true);
        p.frames(100);
        assertEquals(11, LifeManager.getLives());
        assertEquals(System.currentTimeMillis() - 5 * 60000L, lifeAddTime(), 3000);

        // An hour away with 11 lives gives one: never more than 12.
        IGT_GameActivity.globalPreferences.setLong("lifeAddTime", System.currentTimeMillis() - 60 * 60000L, true);
        p.frames(100);
        assertEquals(12, LifeManager.getLives());

        // Within the unlimited window a loss costs nothing and no lives are needed to play.
        now = System.currentTimeMillis();
        LifeManager.saveLong("UnLtdLifeTime", now + 3600000L);
        LifeManager.saveLong("UnLtdLifeTimeLoacal", now + 3600000L);
        LifeManager.setLives(5);
        LevelMap.completePoint(8, false);
        assertEquals(5, LifeManager.getLives());
        LifeManager.setLives(0);
        assertTrue(LifeManager.hasLives());
        // Past the local end, the server's end still holds the window open.
        LifeManager.saveLong("UnLtdLifeTimeLoacal", now - 1);
        assertTrue(LifeManager.isUnlimited(now));
        // Past both, lives count again.
        LifeManager.saveLong("UnLtdLifeTime", now - 1);
        assertFalse(LifeManager.hasLives());
        LifeManager.setLives(5);
        LevelMap.completePoint(8, false);
        assertEquals(4, LifeManager.getLives());
    }

    private static long lifeAddTime() {
        return IGT_GameActivity.globalPreferences.getLong("lifeAddTime", 0L, false);
    }
}
