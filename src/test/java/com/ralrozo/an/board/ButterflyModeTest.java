package com.ralrozo.an.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.LevelPlayer;

/** Mode 2, Butterfly (map points 2 and 15): bees climb the board; three that get away lose the level. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class ButterflyModeTest {

    @Test
    public void takingTheBeesWinsAndIsKeptThenBeesLeftAloneGetAwayAndLose() throws Exception {
        LevelPlayer player = LevelPlayer.start();
        player.startLevel(2);
        assertEquals(2, Board.levelType);
        assertEquals(1, ModeRuns.playUntilResult(player.play, true, 30));
        assertEquals(ButterflyMode.lives, Board.starCount); // one star per life left
        assertEquals(0, Board.movesLeft); // bee levels count no moves
        ModeRuns.winIsKept(player.play, 2);

        // The next bee level (map point 15) is past the scripted first one: bees come up each move.
        player.startLevel(15);
        assertEquals(2, Board.levelType);
        // The player leaves the bees alone until the third has got away, then watches them fly off.
        for (int i = 0; i < 40 && ButterflyMode.lives > 0; i++) {
            ModeRuns.tap(player.play, false);
        }
        assertEquals(0, ButterflyMode.lives);
        assertEquals(2, ModeRuns.playUntilResult(player.play, false, 0));
        ModeRuns.lossIsKept(player.play, 15);
    }

    @Test
    public void twoBeesBoundForOneCellAreBothKept() throws Exception {
        LevelPlayer player = LevelPlayer.start();
        player.startLevel(2);
        int col = -1;
        for (int c = 8; c >= 0; c--) {
            boolean free = true;
            for (int r = 0; r < 9; r++) {
                Board.cells[r][c].hasBee = false;
                Board.cells[r][c].beeValue = 0;
                free &= r > 3 || Board.cells[r][c].enabled && !Board.cells[r][c].isLocked
                        && Board.cells[r][c].tileType >= 0 && Board.cells[r][c].tileType < 15;
            }
            col = free ? c : col;
        }
        // Both bees climb to row 1: the one from row 3 moves on to row 0.
        Board.cells[2][col].hasBee = Board.cells[3][col].hasBee = true;
        Board.cells[2][col].beeValue = 1;
        Board.cells[3][col].beeValue = 2;
        int lives = ButterflyMode.lives;
        ButterflyMode.dropCells();
        assertTrue(Board.cells[1][col].hasBee && Board.cells[0][col].hasBee);
        assertEquals(lives, ButterflyMode.lives);
    }
}
