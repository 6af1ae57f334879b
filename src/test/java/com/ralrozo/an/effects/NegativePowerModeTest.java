package com.ralrozo.an.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.ralrozo.an.board.RevealItMode;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.LevelPlayer;
import com.ralrozo.tappedgeo.MainMenuScreen;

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

    /** A group clear of the obstacle's pieces and of the hidden picture, which it leaves be. */
    private static final LevelPlayer.CellRule AWAY = new LevelPlayer.CellRule() {
        public boolean allows(int row, int col) {
            for (int[] cell : LevelPlayer.group(row, col)) {
                if (Board.cells[cell[0]][cell[1]].hasNegativePiece || Board.cells[cell[0]][cell[1]].masked) {
                    return false;
                }
            }
            return true;
        }
    };

    /** Plays moves (away from the obstacle's pieces and the picture) until seen() holds; true if it did. */
    private static boolean playUntil(LevelPlayer player, int moves, java.util.concurrent.Callable<Boolean> seen)
            throws Exception {
        for (int i = 0; i < moves; i++) {
            player.tapGroup(true, AWAY, 0);
            for (int f = 0; f < 30; f++) {
                if (seen.call()) {
                    return true;
                }
                player.play.frames(100);
            }
        }
        return false;
    }

    /** Picks the knife on the spell bar and draws it across the row. */
    private static void cutRow(LevelPlayer player, int row) throws Exception {
        player.play.tap(MainMenuScreen.powerIconPositions[2].x, 445);
        player.cutRow(row);
        player.settle();
    }

    /** Level 179, the monster's. */
    private static LevelPlayer startMonsterLevel() throws Exception {
        LevelPlayer player = LevelPlayer.start();
        // A mode's first level teaches it and has no obstacle: Reveal It's first is played first.
        player.startLevel(10);
        player.loseAndGoHome();

        player.startLevel(179);
        assertEquals(2, NegativePowerMode.mode);
        return player;
    }

    @Test
    public void eachObstacleTakesItsTurnAfterThePlayersMoves() throws Exception {
        LevelPlayer player = startMonsterLevel();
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
        // The furball lands from its jump even when the thrower's throw ends first, as it does
        // when the player moves quickly: each furball then stands on one cell and counts once.
        BoardController.launchPending = false;
        for (int i = 0; i < 10 && (BoardController.launchers[0].jumping || BoardController.launchers[1].jumping); i++) {
            player.play.frames(500);
        }
        assertEquals(BoardController.launchCount, pieces().length() / 3);
        // The knife takes the furballs off, and a power tile on its way (summoned as a chain of
        // ten does): the count ends at none and the board settles.
        MainMenuScreen.addReward(103, 3);
        PowerManager2.targetRow = pieces().charAt(0) - '0';
        PowerManager2.targetCol = (pieces().charAt(1) - '0' + 4) % 9;
        PowerManager2.startTarget();
        player.play.frames(2000);
        for (int i = 0; i < 3 && pieces().length() > 0; i++) {
            cutRow(player, pieces().charAt(0) - '0');
        }
        assertEquals(0, BoardController.launchCount);
        assertTrue(Board.isIdle());
        // Some moves on they are thrown back; when one jumps, the player moves on at once, and
        // it is not thrown again in mid-jump.
        assertTrue(playUntil(player, 8, new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return BoardController.launchers[0].jumping || BoardController.launchers[1].jumping;
            }
        }));
        player.tapGroup(true, AWAY, 3000);
        assertEquals(BoardController.launchCount, pieces().length() / 3);
        player.loseAndGoHome();
        assertTrue(Board.levelResult > 0); // the level ended, and the next one starts below

        player.startLevel(153);
        assertEquals(4, NegativePowerMode.mode);
        assertTrue(BoardLogic.placedCount > 0);
        assertTrue(playUntil(player, 6, new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return BoardLogic.animating || BoardLogic.solutionReady;
            }
        }));
        // The fruit's turn of the tiles round it leaves the hidden picture as it was, and the
        // level ends on its last move.
        for (int i = 0; i < 20 && !Board.isIdle(); i++) {
            player.play.frames(500);
        }
        int masked = 0;
        for (int r = 0; r < 81; r++) {
            masked += Board.cells[r / 9][r % 9].masked ? 1 : 0;
        }
        assertEquals(RevealItMode.unrevealedCount, masked);
        Board.movesLeft = 1;
        assertTrue(player.playUntilResult(false, LevelPlayer.CLEAR_OF_PIECES, 3, 1500) > 0);
    }

    @Test
    public void theMonsterWithNoClearableCellLeftDoesNotCrash() throws Exception {
        LevelPlayer player = startMonsterLevel();
        // The top row is empty and every other cell holds a blocker (which, unlike a lock, the
        // next level's board clears): no cell is left for the monster to clear.
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                if (r == 0) {
                    Board.cells[r][c].occupied = false;
                } else {
                    Board.cells[r][c].blockerCount = 1;
                }
            }
        }
        MonsterSweep.triggerSweep();
        assertFalse(MonsterSweep.active);
    }
}
