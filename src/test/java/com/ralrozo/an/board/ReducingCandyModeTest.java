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

/** Mode 11, Reducing Candy (map point 11): the board empties as groups are taken. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class ReducingCandyModeTest {

    private static int tiles() {
        int n = 0;
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                if (Board.cells[r][c].enabled && Board.cells[r][c].tileType >= 0) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void targetScoreWinsAndMovesRunningOutLose() throws Exception {
        LevelPlayer player = LevelPlayer.start();
        player.startLevel(11);
        assertEquals(11, Board.levelType);
        int before = tiles();
        player.tapGroup(false, LevelPlayer.ANY, 1500);
        // Taken tiles are not refilled (only the bonus slots' stars bring some back).
        assertTrue(tiles() < before);
        assertEquals(1, player.playUntilResult(true, LevelPlayer.ANY, 15, 1500));
        assertTrue(IGT_GameActivity.preferences.getInt(99, 0, false) >= Board.targetScore);

        player.retry();
        Board.movesLeft = 1; // the last move of the level
        assertEquals(2, player.playUntilResult(false, LevelPlayer.ANY, 1, 1500));
    }
}
