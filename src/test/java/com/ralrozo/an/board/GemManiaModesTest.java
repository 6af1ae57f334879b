/*
 * Plays map point 3 badly and then well through ModeRuns. In mode 3, ModeRuns.goal scores a cell
 * once for each slot whose kind matches its tile, so the bad run avoids the wanted gems until its
 * 16 taps run out. The good run, after a retry, takes them for at most 15 taps.
 */
package com.ralrozo.an.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.LevelPlayer;

/** Mode 3, Gem Mania (map point 3): a quota of gems of one kind within a number of moves. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class GemManiaModesTest {

    @Test
    public void gemsOfOtherKindsLeaveTheQuotaShortThenTakingTheKindFillsItAndIsKept() throws Exception {
        LevelPlayer player = LevelPlayer.start();
        player.startLevel(3);
        assertEquals(3, Board.levelType);
        assertEquals(2, ModeRuns.playUntilResult(player.play, false, 16));
        // Slot 0's third entry is read as the count still wanted.
        assertTrue(GemManiaModes.slots[0][2] > 0); // gems still wanted
        ModeRuns.lossIsKept(player.play, 3);

        player.retry();
        assertEquals(1, ModeRuns.playUntilResult(player.play, true, 15));
        // The win must bring that count to exactly zero, not below it.
        assertEquals(0, GemManiaModes.slots[0][2]);
        ModeRuns.winIsKept(player.play, 3);
    }
}
