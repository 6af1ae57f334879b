package com.ralrozo.an.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.IGT_GameActivity;
import com.ralrozo.tappedgeo.LevelPlayer;

/** The level's power-up: a chain of ten or more summons it, a tap on it sets it off. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class PowerManager2Test {

    @Test
    public void bigChainSummonsThePowerAndItsTapClearsCells() throws Exception {
        // Reveal It, its 8th level: power 3, the vertical sweep
        summonAndTap(101, 3);
    }

    @Test
    public void santaScoresTheCellsItClears() throws Exception {
        // Reveal It, its 7th level: power 2, santa, which empties its row and column
        summonAndTap(88, 2);
    }

    /** Chains of ten or more on Reveal It's map point until the power stands, then its tap. */
    private static void summonAndTap(int point, int kind) throws Exception {
        LevelPlayer player = LevelPlayer.start();
        // A mode's first level teaches it and has no power: Reveal It's first is played first.
        player.startLevel(10);
        player.loseAndGoHome();
        player.startLevel(point);
        assertEquals(kind, PowerManager2.powerType);
        int row = -1, col = -1;
        for (int i = 0; i < 6 && row < 0; i++) {
            player.tapGroup(true, new LevelPlayer.CellRule() {
                public boolean allows(int r, int c) {
                    return LevelPlayer.groupSize(r, c) >= 10;
                }
            }, 2000);
            for (int r = 0; r < 9; r++) {
                for (int c = 0; c < 9; c++) {
                    if (Board.cells[r][c].kind == kind) {
                        row = r;
                        col = c;
                    }
                }
            }
        }
        assertTrue(row >= 0);
        int score = IGT_GameActivity.preferences.getInt(99, 0, false);
        player.play.tap(Board.columnX(col), Board.rowY(row));
        for (int i = 0; i < 30 && !Board.isIdle(); i++) {
            player.play.frames(500);
        }
        assertFalse(PowerManager2.powersDirty);
        assertEquals(-1, Board.cells[row][col].kind);
        assertTrue(IGT_GameActivity.preferences.getInt(99, 0, false) > score);
    }
}
