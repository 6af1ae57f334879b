package com.ralrozo.an.bonus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.GameProgress;
import com.ralrozo.tappedgeo.IGT_GameActivity;
import com.ralrozo.tappedgeo.LevelPlayer;
import com.ralrozo.tappedgeo.LifeManager;

/** What the map keeps of a level's result (completePoint, run at each level's end). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class LevelMapTest {

    private static void result(int point, boolean won, int score, int stars) {
        IGT_GameActivity.preferences.setInt(99, score, true);
        Board.starCount = stars;
        LevelMap.completePoint(point, won);
    }

    @Test
    public void winsKeepTheBestStarsAndScoreAndOpenTheNextLossesCountAndCostALifePastLevelSeven() throws Exception {
        LevelPlayer.start();
        assertFalse(GameProgress.getLevel(2).unlocked);
        result(1, true, 900, 2);
        result(1, true, 500, 1); // a poorer replay
        String[] saved = GameProgress.getPointsParts(1); // as stored: completed, best score, stars
        assertEquals("true 900 2", saved[7] + " " + saved[8] + " " + saved[9]);
        assertTrue(GameProgress.getLevel(2).unlocked);
        assertFalse(GameProgress.getLevel(3).unlocked);

        int lives = LifeManager.getLives();
        result(2, false, 100, 0);
        assertEquals(lives, LifeManager.getLives());
        assertEquals(1, GameProgress.getLevel(2).attempts);
        assertFalse(GameProgress.getLevel(2).completed);
        assertFalse(GameProgress.getLevel(3).unlocked);
        result(8, false, 100, 0);
        assertEquals(lives - 1, LifeManager.getLives());
    }
}
