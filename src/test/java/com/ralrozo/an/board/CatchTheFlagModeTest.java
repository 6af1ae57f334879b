package com.ralrozo.an.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.LevelPlayer;
import com.ralrozo.tappedgeo.LifeManager;

/** Mode 12, Catch The Flag (map point 12): blue (the player) and red (the board) take turns. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class CatchTheFlagModeTest {

    @Test
    public void blueFlagsWinAndRedPlayingItsTurnsLoses() throws Exception {
        LevelPlayer player = LevelPlayer.start();
        player.startLevel(12);
        assertEquals(12, Board.levelType);
        assertEquals(1, player.playUntilResult(true, LevelPlayer.ANY, 10, 3000));
        assertTrue(CatchTheFlagMode.teamCounts[1] >= CatchTheFlagMode.flagsToWin);
        assertEquals(0, Board.movesLeft); // the turns count no moves

        int lives = LifeManager.getLives();
        player.retry();
        // Small groups, while red takes its turn after each of them.
        for (int i = 0; i < 25 && Board.levelResult == 0; i++) {
            for (int w = 0; w < 20 && CatchTheFlagMode.turnPhase != 1; w++) {
                player.play.frames(500);
            }
            player.tapGroup(false, LevelPlayer.ANY, 3000);
        }
        assertEquals(2, player.playUntilResult(false, LevelPlayer.ANY, 0, 500));
        assertTrue(CatchTheFlagMode.teamCounts[2] > CatchTheFlagMode.teamCounts[1]);
        assertEquals(lives - 1, LifeManager.getLives()); // a lost level past point 7 costs a life
    }

    @Test
    public void redTurnOnBoardWithoutGroupsDoesNotCrash() throws Exception {
        LevelPlayer player = LevelPlayer.start();
        player.startLevel(12);
        assertEquals(12, Board.levelType);
        // No two neighbours alike, diagonals included: no group of two is left for red to take.
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                if (Board.cells[r][c].enabled) {
                    Board.cells[r][c].tileType = Board.liveCells[r][c].tileType = (r % 2) * 2 + c % 2;
                }
            }
        }
        // Red's turn, as Board plays it once its banner has passed.
        ChainFinder.reset();
        Point tap = ChainFinder.findBestTap();
        assertTrue(Board.isInBounds(tap.x, tap.y));
    }

    @Test
    public void aReplyThatWinsForBlueIsRedsWorstOutcome() throws Exception {
        LevelPlayer player = LevelPlayer.start();
        player.startLevel(12);
        // No two neighbours alike but the top row's first three. Blue holds the rows below, so
        // taking those three reaches its flags.
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                Board.cells[r][c].tileType = r == 0 && c < 3 ? 0 : (r % 2) * 2 + c % 2;
                Board.cells[r][c].team = r == 0 ? 0 : 1;
            }
        }
        SimulatedBoard board = new SimulatedBoard();
        board.initGrid();
        assertEquals(-100, board.chooseBestMove());
    }
}
