package com.ralrozo.an.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.LevelPlayer;

/** Mode 5, Mining Gems (map point 5): every buried gem dug out within a number of moves. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class MiningGemsTest {

    @Test
    public void gemsLeftBuriedLoseThenDiggingThemOutWinsAndIsKept() throws Exception {
        LevelPlayer player = LevelPlayer.start();
        player.startLevel(5);
        assertEquals(5, Board.levelType);
        assertEquals(2, ModeRuns.playUntilResult(player.play, false, 16));
        assertTrue(MiningGems.gemCount > 0 && Board.movesLeft <= 0);
        ModeRuns.lossIsKept(player.play, 5);

        player.retry();
        assertEquals(1, ModeRuns.playUntilResult(player.play, true, 15));
        assertEquals(0, MiningGems.gemCount);
        ModeRuns.winIsKept(player.play, 5);

        // Played again, past its teaching run: the stars rate the gems dug out and the moves used.
        player.startLevel(5, 102); // a board that the largest groups dig out for three stars
        assertEquals(1, ModeRuns.playUntilResult(player.play, true, 15));
        assertEquals(3, Board.starCount);
    }
}
