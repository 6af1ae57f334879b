package com.ralrozo.an.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.LevelPlayer;

/** Mode 10, Reveal It (map point 10): groups taken over the hidden picture uncover it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class RevealItModeTest {

    /** True if the group at (row, col) holds a cell of the picture not yet uncovered. */
    static boolean overPicture(int row, int col, boolean[][] seen) {
        if (!Board.canClear(row, col) || seen[row][col]) {
            return false;
        }
        seen[row][col] = true;
        if (Board.cells[row][col].masked && Board.cells[row][col].revealState < 2) {
            return true;
        }
        for (int i = -1; i <= 1; i++) {
            for (int j = -1; j <= 1; j++) {
                if (Board.isInBounds(row + i, col + j)
                        && Board.cells[row + i][col + j].tileType == Board.cells[row][col].tileType
                        && overPicture(row + i, col + j, seen)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static final LevelPlayer.CellRule OVER = new LevelPlayer.CellRule() {
        public boolean allows(int row, int col) {
            return overPicture(row, col, new boolean[9][9]);
        }
    };

    private static final LevelPlayer.CellRule AWAY = new LevelPlayer.CellRule() {
        public boolean allows(int row, int col) {
            return !overPicture(row, col, new boolean[9][9]);
        }
    };

    @Test
    public void uncoveredPictureWinsAndMovesRunningOutLose() throws Exception {
        LevelPlayer player = LevelPlayer.start();
        player.startLevel(10, 102); // a board whose picture twenty large groups uncover
        assertEquals(10, Board.levelType);
        int[] hidden = {-1, -1};
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                if (Board.cells[r][c].masked && OVER.allows(r, c) && LevelPlayer.groupSize(r, c) >= 2) {
                    hidden[0] = r;
                    hidden[1] = c;
                }
            }
        }
        player.play.tap(Board.columnX(hidden[1]), Board.rowY(hidden[0]));
        player.play.frames(3000);
        // The emptied cell of the picture turns a step, and the percent label lands on the score.
        assertEquals(1, Board.cells[hidden[0]][hidden[1]].revealState);
        assertTrue(RevealItMode.score > 0);
        assertEquals(1, player.playUntilResult(true, OVER, 20, 1500));
        assertEquals(100, RevealItMode.score);

        player.retry();
        Board.movesLeft = 1; // the last move of the level
        assertEquals(2, player.playUntilResult(false, AWAY, 1, 1500));
    }
}
