package com.ralrozo.an.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.LevelPlayer;

/**
 * The level obstacles, on Reveal It's levels 11-14: the flood (map point 140), the fruit pieces
 * (153), the furballs (166) and the monster (179). Each acts after enough of the player's moves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class NegativePowerModeTest {

    private static String pieces() {
        StringBuilder cells = new StringBuilder();
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                if (Board.cells[r][c].hasNegativePiece) {
                    cells.append(r).append(c).append(' ');
                }
            }
        }
        return cells.toString();
    }

    /** Plays moves (away from the obstacle's pieces) until seen() holds; true if it did. */
    private static boolean playUntil(LevelPlayer player, int moves, java.util.concurrent.Callable<Boolean> seen)
            throws Exception {
        for (int i = 0; i < moves; i++) {
            player.tapGroup(true, LevelPlayer.CLEAR_OF_PIECES, 0);
            for (int f = 0; f < 30; f++) {
                if (seen.call()) {
                    return true;
                }
                player.play.frames(100);
            }
        }
        return false;
    }

    @Test
    public void eachObstacleTakesItsTurnAfterThePlayersMoves() throws Exception {
        LevelPlayer player = LevelPlayer.start();
        // A mode's first level teaches it and has no obstacle: Reveal It's first is played first.
        player.startLevel(10);
        player.loseAndGoHome();

        player.startLevel(179);
        assertEquals(2, NegativePowerMode.mode);
        assertTrue(playUntil(player, 7, new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return MonsterSweep.active || MonsterSweep.finished;
            }
        }));
        player.loseAndGoHome();

        player.startLevel(140);
        assertEquals(3, NegativePowerMode.mode);
        assertTrue(playUntil(player, 8, new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return FloodFill.animating || FloodFill.fading;
            }
        }));
        player.loseAndGoHome();

        player.startLevel(166);
        assertEquals(1, NegativePowerMode.mode);
        final String placed = pieces();
        assertEquals(2, placed.length() / 3); // both furballs land on the board
        assertTrue(playUntil(player, 6, new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return BoardController.launchPending || !pieces().equals(placed);
            }
        }));
        player.loseAndGoHome();

        player.startLevel(153);
        assertEquals(4, NegativePowerMode.mode);
        assertTrue(BoardLogic.placedCount > 0);
        assertTrue(playUntil(player, 6, new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return BoardLogic.animating || BoardLogic.solutionReady;
            }
        }));
    }
}
