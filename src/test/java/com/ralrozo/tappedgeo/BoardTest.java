package com.ralrozo.tappedgeo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.ralrozo.an.board.ModeRuns;

/** The board of every mode: which taps take a group, what it scores, how the board settles. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class BoardTest {

    private static void settle(Play play) throws Exception {
        for (int i = 0; i < 20 && !Board.isIdle(); i++) {
            play.frames(200);
        }
    }

    @Test
    public void groupsOfTwoOrMoreJoinedAlsoCornerwiseAreTakenScoredAndTheColumnsFallAndRefill() throws Exception {
        LevelPlayer player = LevelPlayer.start();
        player.startLevel(1);
        // Four kinds laid so that no two neighbours match, a lone tile of kind 6 and a diagonal of
        // three of kind 5.
        int[][] before = new int[9][9];
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                Board.cells[r][c].tileType = r % 2 * 2 + c % 2;
            }
        }
        Board.cells[2][2].tileType = 6;
        Board.cells[5][3].tileType = Board.cells[6][4].tileType = Board.cells[7][5].tileType = 5;
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                before[r][c] = Board.cells[r][c].tileType;
            }
        }
        int moves = Board.movesLeft, score = IGT_GameActivity.preferences.getInt(99, 0, false);

        player.play.tap(Board.columnX(2), Board.rowY(2)); // a lone tile is not a group
        settle(player.play);
        assertEquals(moves, Board.movesLeft);
        assertEquals(6, Board.cells[2][2].tileType);

        player.play.tap(Board.columnX(4), Board.rowY(6));
        settle(player.play);
        assertEquals(3, Board.pathLength);
        assertEquals(moves - 1, Board.movesLeft);
        assertEquals(score + 3 * 3 * 10, IGT_GameActivity.preferences.getInt(99, 0, false));
        for (int c = 0; c < 9; c++) {
            int taken = c == 3 ? 5 : c == 4 ? 6 : c == 5 ? 7 : -1; // the row taken in the column
            for (int r = 0; r < 9; r++) {
                if (r > taken) {
                    assertEquals(before[r][c], Board.cells[r][c].tileType); // below: unmoved
                } else if (r > 0) {
                    assertEquals(before[r - 1][c], Board.cells[r][c].tileType); // above: one down
                } else {
                    assertTrue(Board.cells[0][c].tileType >= 0 && Board.cells[0][c].tileType < 8); // refilled
                }
            }
        }
    }

    @Test
    public void aWinWithMovesLeftSlicesAFruitPerMoveLeftAndPaysEachOnceAThousand() throws Exception {
        LevelPlayer player = LevelPlayer.start();
        player.startLevel(1);
        for (int win = 0; win < 2; win++) {
            assertEquals(1, ModeRuns.playUntilResult(player.play, true, 15));
            int moves = Board.movesLeft, score = IGT_GameActivity.preferences.getInt(99, 0, false);
            assertTrue(moves > 0);
            ModeRuns.toResultScreen(player.play);
            assertEquals(0, Board.iAmountFruits); // each fruit marked was sliced
            assertEquals(score + moves * 1000, IGT_GameActivity.preferences.getInt(99, 0, false));
            if (win == 0) {
                player.retry(); // the next win pays its own fruits only
            }
        }
    }
}
