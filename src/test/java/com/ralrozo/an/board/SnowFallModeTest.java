/*
 * Plays map point 6 through ModeRuns. A run of at most 16 taps on the smallest, lowest-rated
 * groups must lose below the target and be recorded as a loss. After a retry, at most 15 taps on
 * the largest groups must win. The iced share of the cells must then lie strictly between none and
 * all, and winIsKept checks the stars, the score and that point 7 has opened.
 */
package com.ralrozo.an.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.IGT_GameActivity;
import com.ralrozo.tappedgeo.LevelPlayer;

/** Mode 6, Snow Fall (map point 6): a target score before the ice grown up from the bottom takes the board. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class SnowFallModeTest {

    @Test
    public void smallGroupsFallShortThenLargeOnesReachTheTargetAndAreKept() throws Exception {
        LevelPlayer player = LevelPlayer.start();
        player.startLevel(6);
        assertEquals(6, Board.levelType);
        assertEquals(2, ModeRuns.playUntilResult(player.play, false, 16));
        assertTrue(IGT_GameActivity.preferences.getInt(99, 0, false) < Board.targetScore);
        ModeRuns.lossIsKept(player.play, 6);

        player.retry();
        assertEquals(1, ModeRuns.playUntilResult(player.play, true, 15));
        assertTrue(IGT_GameActivity.preferences.getInt(99, 0, false) >= Board.targetScore);
        float ice = SnowFallMode.iceRatio(); // the result banner's tier
        // The ratio is put in the message, so a failure shows whether the ice was absent or
        // covered every cell.
        assertTrue("the iced share of the cells, " + ice, ice > 0 && ice < 1);
        ModeRuns.winIsKept(player.play, 6);
    }
}
