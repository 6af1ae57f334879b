package com.ralrozo.an.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.LevelPlayer;

/** Mode 13, Spider (map point 13): spiders drop onto the board and walk on webbed cells. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class SpiderModeTest {

    @Test
    public void targetScoreWinsSpidersWalkToCellsAndMovesRunningOutLose() throws Exception {
        LevelPlayer player = LevelPlayer.start();
        player.startLevel(13);
        assertEquals(13, Board.levelType);
        for (int i = 0; i < 3; i++) {
            player.tapGroup(false, LevelPlayer.ANY, 4000);
        }
        // Spiders have dropped onto webbed cells; a walking spider heads for a cell's centre.
        int spiders = 0;
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                assertEquals(Board.columnX(c), Board.cells[r][c].centerX, 0f);
                assertEquals(Board.rowY(r), Board.cells[r][c].centerY, 0f);
                if (SpiderMode.pieces[r][c].placed) {
                    spiders++;
                    assertTrue(Board.cells[r][c].occupancy >= 1);
                }
            }
        }
        assertTrue(spiders > 0);
        assertEquals(1, player.playUntilResult(true, LevelPlayer.ANY, 15, 3000));

        player.retry();
        Board.movesLeft = 1; // the last move of the level
        assertEquals(2, player.playUntilResult(false, LevelPlayer.ANY, 1, 3000));
    }
}
