package com.ralrozo.an.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import com.ralrozo.an.bonus.GameScreen;
import com.ralrozo.an.bonus.GateRenderer;
import com.ralrozo.an.bonus.LevelMap;
import com.ralrozo.an.bonus.MapPoint;
import com.ralrozo.an.bonus.WheelScreen;
import com.ralrozo.an.effects.ResultScreen;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.GameProgress;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.GameState;
import com.ralrozo.tappedgeo.IGT_GameActivity;
import com.ralrozo.tappedgeo.LevelPlayer;
import com.ralrozo.tappedgeo.MainMenuScreen;
import com.ralrozo.tappedgeo.Play;
import com.ralrozo.tappedgeo.PlayTaps;

/** What a player of modes 1 to 7 aims at on the board, and the way from a result back to the map. */
public class ModeRuns {

    /**
     * How much of the mode's goal a cell carries: a bee (2), a gem of a wanted kind (3), a buried
     * gem (5), or in Word Mania the letters shown or waiting at or above it in its column, which
     * taking it brings down or shows.
     */
    public static int goal(int row, int col) {
        GameState cell = Board.cells[row][col];
        int goal = cell.hasBee || cell.filled ? 1 : 0;
        for (int s = 0; Board.levelType == 3 && s < GemManiaModes.slotCount; s++) {
            goal += GemManiaModes.slots[s][0] == cell.tileType ? 1 : 0;
        }
        for (int r = 0; Board.levelType == 4 && r <= row; r++) {
            goal += Board.cells[r][col].isWaiting || Board.cells[r][col].slotA.key != ' ' ? 1 : 0;
        }
        return goal;
    }

    /**
     * Taps the group a player aiming at the goal (well) or away from it would take: the most goal,
     * then the largest; or the least goal, then the smallest. False when no group is left.
     */
    public static boolean tap(Play play, boolean well) throws Exception {
        int best = Integer.MIN_VALUE, row = -1, col = -1;
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                List<int[]> group = LevelPlayer.group(i, j);
                int value = group.size();
                for (int[] cell : group) {
                    value += 100 * goal(cell[0], cell[1]);
                }
                value = well ? value : -value;
                if (group.size() >= 2 && value > best) {
                    best = value;
                    row = i;
                    col = j;
                }
            }
        }
        if (row >= 0) {
            play.tap(Board.columnX(col), Board.rowY(row));
            play.frames(300);
        }
        return row >= 0;
    }

    /** Plays well or badly until the level has a result; returns it. */
    public static int playUntilResult(Play play, boolean well, int tries) throws Exception {
        for (int i = 0; i < tries && Board.levelResult == 0; i++) {
            if (!tap(play, well)) {
                play.frames(500);
            }
        }
        for (int i = 0; i < 30 && Board.levelResult == 0; i++) {
            play.frames(500);
        }
        return Board.levelResult;
    }

    /**
     * After a loss: the result screen comes up and the level keeps one more attempt, not done, the
     * next point still shut.
     */
    public static void lossIsKept(Play play, int point) throws Exception {
        toResultScreen(play);
        assertEquals(6, ResultScreen.phase);
        assertFalse(GameProgress.getLevel(point).completed);
        assertEquals(1, GameProgress.getLevel(point).attempts);
        assertFalse(GameProgress.getLevel(point + 1).unlocked);
    }

    /**
     * After a win: the result screen comes up, the level keeps its stars and score and opens the
     * next point, and back on the map the player walks on to it and its panel opens.
     */
    public static void winIsKept(Play play, int point) throws Exception {
        int score = IGT_GameActivity.preferences.getInt(99, 0, false);
        assertTrue(Board.starCount >= 1 && Board.starCount <= 3);
        toResultScreen(play);
        assertEquals(6, ResultScreen.phase);
        MapPoint level = GameProgress.getLevel(point);
        assertTrue(level.completed);
        assertEquals(Board.starCount, level.bestValue);
        assertEquals(score, level.bestScore);
        assertTrue(GameProgress.getLevel(point + 1).unlocked);
        toMap(play);
        assertEquals(point + 1, GateRenderer.getSelectedLevelId());
        assertTrue(GameScreen.isLevelWon);
    }

    /** Waits for the result screen's buttons, closing the achievements the level unlocked first. */
    public static void toResultScreen(Play play) throws Exception {
        for (int i = 0; i < 120 && !(ResultScreen.active && ResultScreen.phase == 6); i++) {
            play.frames(500);
            if (WheelScreen.getState() == 16 && MainMenuScreen.closeButtons[0].isVisible()) {
                PlayTaps.tap(play, MainMenuScreen.closeButtons[0]);
            }
        }
    }

    /** Taps the result screen's map button and waits for the map (and, after a win, the next level's panel). */
    public static void toMap(Play play) throws Exception {
        boolean won = Board.levelResult == 1;
        PlayTaps.tap(play, LevelMap.bonusUnlocked || !won ? MainMenuScreen.homeButton : MainMenuScreen.goToMapButton);
        for (int i = 0; i < 40 && (GameRenderer.getGameState() != GameRenderer.GAME_STATE_RUNNING
                || won && !GameScreen.isLevelWon); i++) {
            play.frames(500);
        }
    }
}
