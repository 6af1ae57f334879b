package com.ralrozo.tappedgeo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.ralrozo.an.bonus.GateRenderer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class CoinManagerTest {

    @After
    public void usualCoinOdds() {
        Board.spawnRate = 20f;
    }

    @Test
    public void aBoardCoinGoesWithItsGroupAndIsCountedWhenItReachesTheCounter() throws Exception {
        Play p = startLevel1();
        int coins = CoinManager.getCoins(), boardCoins = CoinManager.getBoardCoins();
        for (int move = 0; move < 12 && CoinManager.getCoins() == coins; move++) {
            tapGroup(p, true);
        }
        int collected = CoinManager.getCoins() - coins;
        assertTrue(collected > 0);
        assertEquals(boardCoins + collected, CoinManager.getBoardCoins());
    }

    @Test
    public void noMoreThanThreeCoinsComeInALevelAndTheNextLevelBringsNewOnes() throws Exception {
        Play p = startLevel1();
        int coins = CoinManager.getCoins();
        for (int move = 0; move < 6; move++) {
            tapGroup(p, false);
            assertTrue(coinCells() + CoinManager.getCoins() - coins <= 3);
        }
        assertEquals(3, coinCells() + CoinManager.getCoins() - coins);

        GateRenderer.selectedLevelId = 1;
        MainMenuScreen.startLevel();
        waitForPlay(p);
        assertEquals(0, coinCells());
        tapGroup(p, false);
        assertTrue(coinCells() > 0);
    }

    /**
     * Level 1 as its level panel starts it, on the same board each run, every new tile with the
     * chance of a coin.
     */
    private static Play startLevel1() throws Exception {
        Play p = PlayTaps.startReturning();
        PlayTaps.collectFreeSpin(p);
        Board.random.setSeed(1);
        GateRenderer.selectedLevelId = 1;
        MainMenuScreen.startLevel();
        waitForPlay(p);
        Board.spawnRate = 1f;
        return p;
    }

    private static void waitForPlay(Play p) throws Exception {
        for (int i = 0; i < 20 && Board.getMode() != 3; i++) {
            p.frames(500);
        }
    }

    /**
     * Taps the smallest group of two or more tiles (so the level is not won on the way), one
     * holding a coin when there is such a group and coinFirst is set.
     */
    private static void tapGroup(Play p, boolean coinFirst) throws Exception {
        int[] best = null;
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                boolean[][] seen = new boolean[9][9];
                int[] size = new int[2];
                fill(i, j, Board.cells[i][j].tileType, seen, size);
                // A power on the tapped tile would fire instead of the group.
                if (size[0] < 2 || Board.cells[i][j].kind >= 1 && Board.cells[i][j].kind <= 5) {
                    continue;
                }
                boolean better;
                if (best == null) {
                    better = true;
                } else if (coinFirst && (size[1] > 0) != (best[3] > 0)) {
                    better = size[1] > 0;
                } else {
                    better = size[0] < best[2];
                }
                if (better) {
                    best = new int[] { i, j, size[0], size[1] };
                }
            }
        }
        p.tap(Board.columnX(best[1]), Board.rowY(best[0]));
        p.frames(500);
    }

    /** Counts the tiles of type joined to (i, j), diagonals too as Board joins them, and their coins. */
    private static void fill(int i, int j, int type, boolean[][] seen, int[] size) {
        if (i < 0 || i > 8 || j < 0 || j > 8 || seen[i][j] || type < 0 || !Board.cells[i][j].enabled
                || Board.cells[i][j].tileType != type) {
            return;
        }
        seen[i][j] = true;
        size[0]++;
        size[1] += Board.cells[i][j].hasCoin ? 1 : 0;
        for (int di = -1; di <= 1; di++) {
            for (int dj = -1; dj <= 1; dj++) {
                fill(i + di, j + dj, type, seen, size);
            }
        }
    }

    private static int coinCells() {
        int n = 0;
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                if (Board.cells[i][j].hasCoin) {
                    n++;
                }
            }
        }
        return n;
    }
}
