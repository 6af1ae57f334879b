package com.ralrozo.an.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.LevelPlayer;
import com.ralrozo.tappedgeo.LifeManager;

/** Mode 8 (map point 8): bring the pieces down to the bottom row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class BringMeDownModeTest {

    /** A column holding a piece above the cell, or any cell while no piece is on the board. */
    private static final LevelPlayer.CellRule UNDER_PIECE = new LevelPlayer.CellRule() {
        public boolean allows(int row, int col) {
            boolean any = false;
            for (int r = 0; r < 9; r++) {
                for (int c = 0; c < 9; c++) {
                    if (Board.cells[r][c].tileType >= 8) {
                        any = true;
                        if (c == col && r < row) {
                            return true;
                        }
                    }
                }
            }
            return !any;
        }
    };

    @Test
    public void piecesBroughtDownWinAndMovesRunningOutLose() throws Exception {
        LevelPlayer player = LevelPlayer.start();
        player.startLevel(8);
        assertEquals(8, Board.levelType);
        // The first move's refill puts a piece (tile types 8-12, drawn with the mode's textures).
        player.tapGroup(true, LevelPlayer.ANY, 1500);
        int pieces = 0;
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                if (Board.cells[r][c].tileType >= 8 && Board.cells[r][c].tileType <= 12) {
                    pieces++;
                    assertTrue(Board.textureIds[Board.cells[r][c].tileType] != 0);
                    assertTrue(!Board.canClear(r, c));
                }
            }
        }
        assertTrue(pieces > 0);
        assertEquals(1, player.playUntilResult(true, UNDER_PIECE, 20, 1500));
        assertTrue(BringMeDownMode.levelComplete);

        int lives = LifeManager.getLives();
        player.retry();
        Board.movesLeft = 1; // the last move of the level
        player.playUntilResult(false, LevelPlayer.ANY, 1, 1500);
        assertEquals(2, Board.levelResult);
        assertEquals(lives - 1, LifeManager.getLives());
    }
}
