/*
 * Plays map point 7 twice through ModeRuns. It first taps the groups that ModeRuns.tap rates
 * lowest, smallest and least goal first, for at most 16 taps, and expects a loss below the target
 * and a loss record. After a retry it taps the largest groups for at most 15 taps and expects a
 * win, a frozen share strictly between none and all of the cells, and a win record that opens
 * point 8.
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

/** Mode 7, Freezing Candy (map point 7): a target score while frozen candy spreads over the board. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class FreezingCandyModeTest {

    @Test
    public void smallGroupsFallShortThenLargeOnesReachTheTargetAndAreKept() throws Exception {
        LevelPlayer player = LevelPlayer.start();
        player.startLevel(7);
        assertEquals(7, Board.levelType);
        assertEquals(2, ModeRuns.playUntilResult(player.play, false, 16));
        assertTrue(IGT_GameActivity.preferences.getInt(99, 0, false) < Board.targetScore);
        ModeRuns.lossIsKept(player.play, 7);

        player.retry();
        assertEquals(1, ModeRuns.playUntilResult(player.play, true, 15));
        assertTrue(IGT_GameActivity.preferences.getInt(99, 0, false) >= Board.targetScore);
        float frozen = FreezingCandyMode.frozenRatio(); // the result banner's tier
        // The message carries the ratio, so a failing run shows which bound it missed.
        assertTrue("the frozen share of the cells, " + frozen, frozen > 0 && frozen < 1);
        ModeRuns.winIsKept(player.play, 7);
    }
}
