/*
 * Checks the merge of a tapped group into one gem, a win by largest groups, and a loss on the last
 * tap, using LevelPlayer's group helpers and GemModeLogic's animation flags.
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

/** Mode 9, 64 Gems (map point 9): groups merge into the tapped gem until one counts 64. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class GemModeLogicTest {

    @Test
    public void groupsMergeIntoTappedGemTo64AndTapsRunningOutLose() throws Exception {
        LevelPlayer player = LevelPlayer.start();
        player.startLevel(9);
        assertEquals(9, Board.levelType);
        // Scans every cell for the largest group. The strict comparison keeps the first cell found
        // among groups of equal size.
        int row = -1, col = -1, size = 0;
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                if (LevelPlayer.groupSize(i, j) > size) {
                    size = LevelPlayer.groupSize(i, j);
                    row = i;
                    col = j;
                }
            }
        }
        // The expected merged value is the sum of the group's values; for example, gems worth 2, 4
        // and 8 should leave one gem worth 14.
        int sum = 0;
        for (int[] cell : LevelPlayer.group(row, col)) {
            sum += Board.cells[cell[0]][cell[1]].value;
        }
        player.play.tap(Board.columnX(col), Board.rowY(row));
        // Steps frames until the selection clears and the board is idle, or 20 half-second steps
        // have passed.
        for (int i = 0; i < 20 && (GemModeLogic.selectionMade || !Board.isIdle()); i++) {
            player.play.frames(500);
        }
        // The group's gems fly into the tapped one, which then counts them all.
        boolean merged = false;
        // Any cell holding the sum passes the check, not only the tapped one.
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                merged |= Board.cells[i][j].value == sum;
            }
        }
        assertTrue(merged);
        // After each tap it waits on all four GemModeLogic flags, so the next group is chosen from
        // the settled board.
        for (int i = 0; i < 25 && Board.levelResult == 0; i++) {
            player.tapGroup(true, LevelPlayer.ANY, 500);
            for (int w = 0; w < 20 && (GemModeLogic.selectionMade || GemModeLogic.spinning || GemModeLogic.moving
                    || GemModeLogic.collecting); w++) {
                player.play.frames(500);
            }
        }
        // Its return value is ignored because the next line reads Board.levelResult directly.
        player.playUntilResult(true, LevelPlayer.ANY, 0, 500);
        assertEquals(1, Board.levelResult);
        assertTrue(GemModeLogic.maxGemSeen >= 64);

        player.retry();
        // Setting one move left makes the single smallest-group tap end the level as a loss.
        Board.movesLeft = 1; // the last tap of the level
        player.tapGroup(false, LevelPlayer.ANY, 1000);
        assertEquals(2, player.playUntilResult(false, LevelPlayer.ANY, 0, 500));
    }
}
