package com.ralrozo.tappedgeo;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.ralrozo.an.bonus.AchievementManager;
import com.ralrozo.an.bonus.GameScreen;
import com.ralrozo.an.bonus.GiftBox;
import com.ralrozo.an.bonus.LevelMap;
import com.ralrozo.an.bonus.LevelSlotManager;
import com.ralrozo.an.bonus.WheelScreen;
import com.ralrozo.an.effects.ResultScreen;
import com.ralrozo.an.effects.SpellPowers;

/** Plays a level through Play as a player would: picks its map point and taps groups on the board. */
public class LevelPlayer {

    /** Chooses the cells a player would tap. */
    public interface CellRule {
        boolean allows(int row, int col);
    }

    public final Play play;

    public LevelPlayer(Play play) {
        this.play = play;
    }

    /** Starts the game for a returning player; a new process has no level panel left open. */
    public static LevelPlayer start() throws Exception {
        GameScreen.isLevelWon = false;
        return new LevelPlayer(PlayTaps.startReturning());
    }

    /**
     * Picks map point pointId as a tap on its map slot does (selectLevel), taps the level panel's
     * play button once it has slid in, and waits out the loading screen and the Ready/Go banner.
     * Seeded with pointId, the board's fills are the same each run, and so is what the taps reach.
     */
    public void startLevel(int pointId) throws Exception {
        startLevel(pointId, pointId);
    }

    /** As startLevel(pointId), on the board that seed fills. */
    public void startLevel(int pointId, int seed) throws Exception {
        Board.setLevelSeed(seed);
        LevelSlotManager.selectLevel(pointId, true);
        play.frames(2000);
        if (!GameScreen.isLevelWon) {
            // A gift point opens its gift box the first time; the next tap opens the level.
            for (int i = 0; i < 20 && GiftBox.active; i++) {
                play.frames(500);
            }
            LevelSlotManager.selectLevel(pointId, true);
            play.frames(2000);
        }
        PlayTaps.tap(play, MainMenuScreen.playMapButton);
        for (int i = 0; i < 40 && !(GameRenderer.getGameState() == GameRenderer.GAME_STATE_LEVEL_RUNNING
                && Board.getMode() == 3 && Board.levelResult == 0); i++) {
            play.frames(500);
        }
    }

    /** Taps the result screen's retry button once it is up, and waits for the level to run again. */
    public void retry() throws Exception {
        for (int i = 0; i < 120 && !(ResultScreen.active && ResultScreen.phase == 6); i++) {
            play.frames(500);
        }
        PlayTaps.tap(play, MainMenuScreen.retryButton);
        for (int i = 0; i < 40 && !(Board.levelResult == 0 && Board.getMode() == 3 && !ResultScreen.active); i++) {
            play.frames(500);
        }
    }

    /**
     * Ends the level on its last move (a group clear of obstacle pieces), then takes the result
     * screen's way back to the map.
     */
    public void loseAndGoHome() throws Exception {
        Board.movesLeft = 1; // the last move of the level
        playUntilResult(false, CLEAR_OF_PIECES, 5, 1000);
        for (int i = 0; i < 600 && !(ResultScreen.active && ResultScreen.phase == 6); i++) {
            // The achievements a level completes are shown first; the player closes them once
            // their coins are paid.
            play.frames(100);
            if (WheelScreen.getState() == 16 && MainMenuScreen.closeButtons[0].isVisible()
                    && !AchievementManager.pendingUnlock) {
                PlayTaps.tap(play, MainMenuScreen.closeButtons[0]);
            }
        }
        PlayTaps.tap(play, LevelMap.bonusUnlocked || Board.levelResult != 1 ? MainMenuScreen.homeButton
                : MainMenuScreen.goToMapButton);
        for (int i = 0; i < 40 && GameRenderer.getGameState() != GameRenderer.GAME_STATE_RUNNING; i++) {
            play.frames(500);
        }
        play.frames(1000);
    }

    /** Size of the eight-way same-type group of tappable tiles at (row, col). */
    public static int groupSize(int row, int col) {
        return group(row, col).size();
    }

    /** The cells, {row, col}, of the eight-way same-type group of tappable tiles at (row, col). */
    public static java.util.List<int[]> group(int row, int col) {
        java.util.List<int[]> cells = new java.util.ArrayList<int[]>();
        add(row, col, Board.canClear(row, col) ? Board.cells[row][col].tileType : -2, new boolean[9][9], cells);
        return cells;
    }

    private static void add(int row, int col, int type, boolean[][] seen, java.util.List<int[]> cells) {
        if (!Board.canClear(row, col) || seen[row][col] || Board.cells[row][col].tileType != type) {
            return;
        }
        seen[row][col] = true;
        cells.add(new int[] {row, col});
        for (int i = -1; i <= 1; i++) {
            for (int j = -1; j <= 1; j++) {
                add(row + i, col + j, type, seen, cells);
            }
        }
    }

    /**
     * Taps the largest (or smallest) group of two or more whose tapped cell the rule allows, then
     * lets ms of frames pass; false when there is none.
     */
    public boolean tapGroup(boolean largest, CellRule rule, long ms) throws Exception {
        int best = largest ? 1 : 82, row = -1, col = -1;
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                int n = groupSize(i, j);
                if (n >= 2 && (largest ? n > best : n < best) && rule.allows(i, j)) {
                    best = n;
                    row = i;
                    col = j;
                }
            }
        }
        if (row < 0) {
            return false;
        }
        play.tap(Board.columnX(col), Board.rowY(row));
        play.frames(ms);
        return true;
    }

    /** Draws a finger across the row, cell by cell, as the picked knife is drawn. */
    public void cutRow(int row) throws Exception {
        for (int col = 0; col < 9; col++) {
            long now = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(now, now, col == 0 ? MotionEvent.ACTION_DOWN
                    : col == 8 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, Board.columnX(col), Board.rowY(row), 0);
            play.activity.glView.onTouchEvent(event);
            event.recycle();
            play.frames(60);
        }
    }

    /**
     * Lets frames pass until the spell has played out and the board is idle on two checks in a
     * row: the tiles a spell empties start falling only on the frame after it ends.
     */
    public void settle() throws Exception {
        for (int i = 0, idle = 0; i < 40 && idle < 2; i++) {
            play.frames(500);
            idle = SpellPowers.spellCast || !Board.isIdle() ? 0 : idle + 1;
        }
    }

    /** Plays the largest groups the rule allows until the level has a result or tries run out. */
    public int playUntilResult(boolean largest, CellRule rule, int tries, long ms) throws Exception {
        for (int i = 0; i < tries && Board.levelResult == 0; i++) {
            if (!tapGroup(largest, rule, ms)) {
                play.frames(ms);
            }
        }
        for (int i = 0; i < 10 && Board.levelResult == 0; i++) {
            play.frames(500);
        }
        return Board.levelResult;
    }

    public static final CellRule ANY = new CellRule() {
        public boolean allows(int row, int col) {
            return true;
        }
    };

    /** A group with none of the level obstacle's pieces on it. */
    public static final CellRule CLEAR_OF_PIECES = new CellRule() {
        public boolean allows(int row, int col) {
            for (int[] cell : group(row, col)) {
                if (Board.cells[cell[0]][cell[1]].hasNegativePiece) {
                    return false;
                }
            }
            return true;
        }
    };
}
