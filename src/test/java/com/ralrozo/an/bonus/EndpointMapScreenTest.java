/*
 * Opens the Classic ladder from map dock 901 after points 1 to 14 are recorded as won, then taps
 * its cells at fixed screen points. The tests check that an unlocked cell closes the ladder and
 * opens the level panel with id 10101, and that a locked cell leaves the ladder open. They also
 * check that a ladder level does not carry its mode over to map levels, and that a ladder win is
 * saved and survives a new start. backToTheMap returns home through the pause dialog after each
 * level is started.
 */
package com.ralrozo.an.bonus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.ralrozo.an.board.ModeRuns;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.GameProgress;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.MainMenuScreen;
import com.ralrozo.tappedgeo.Play;
import com.ralrozo.tappedgeo.PlayTaps;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class EndpointMapScreenTest {

    /** The ladder's first cell, level 1 of the mode, and the cell right of it. */
    private static final float[] FIRST_CELL = { 48, 90 }, SECOND_CELL = { 104, 90 };

    @Test
    public void theClassicDockOpensItsLadderWhoseFirstLevelStarts() throws Exception {
        Play p = openClassicLadder();

        // The first cell closes the ladder and opens its level's panel, selecting the id that
        // makeId(1, 1) builds.
        p.tap(FIRST_CELL[0], FIRST_CELL[1]);
        assertFalse(GameRenderer.endpointMapScreen.open);
        assertTrue(GameScreen.isLevelWon);
        assertEquals(EndpointMapScreen.makeId(1, 1), GateRenderer.getSelectedLevelId());
        p.frames(1000);
        PlayTaps.tap(p, MainMenuScreen.playMapButton);
        for (int i = 0; i < 20 && Board.getMode() != 3; i++) {
            p.frames(500);
        }
        assertEquals(GameRenderer.GAME_STATE_LEVEL_RUNNING, GameRenderer.getGameState());
        assertEquals(1, Board.levelType);
        // Starting the level keeps the selection at 10101, the same value makeId(1, 1) gave above.
        assertEquals(10101, GateRenderer.getSelectedLevelId());
        backToTheMap(p);
    }

    @Test
    public void aLockedLadderLevelWaitsAndBackOnTheMapALevelStartsInItsOwnMode() throws Exception {
        Play p = openClassicLadder();
        // Level 10102 is still locked, so the ladder stays open and no panel appears.
        p.tap(SECOND_CELL[0], SECOND_CELL[1]);
        assertTrue(GameRenderer.endpointMapScreen.open);
        assertFalse(GameScreen.isLevelWon);

        PlayTaps.tap(p, MainMenuScreen.closeButtons[2]);
        assertFalse(GameRenderer.endpointMapScreen.open);

        // A ladder level played, then back on the map: level 8 starts in its own mode (8).
        GameRenderer.levelSlotManager.onClick(GameProgress.getLevel(901).button);
        p.frames(3000);
        p.tap(FIRST_CELL[0], FIRST_CELL[1]);
        p.frames(1000);
        PlayTaps.tap(p, MainMenuScreen.playMapButton);
        p.frames(3000);
        assertEquals(1, Board.levelType);
        backToTheMap(p);
        // After a ladder level of type 1, map level 8 must start with levelType 8 and keep id 8
        // rather than the ladder's mode.
        GateRenderer.selectedLevelId = 8;
        MainMenuScreen.startLevel();
        assertEquals(8, Board.levelType);
        assertEquals(8, GateRenderer.getSelectedLevelId());
        backToTheMap(p);
    }

    @Test
    public void aLadderLevelWonByTapsStaysWonAndOpensTheNextAlsoAfterARestart() throws Exception {
        Play p = openClassicLadder();
        p.tap(FIRST_CELL[0], FIRST_CELL[1]);
        p.frames(1000);
        PlayTaps.tap(p, MainMenuScreen.playMapButton);
        for (int i = 0; i < 20 && Board.getMode() != 3; i++) {
            p.frames(500);
        }
        // Here playUntilResult returns 1 for a win. toResultScreen then lets the level's end
        // record it, so 10101 is completed and 10102 unlocked.
        assertEquals(1, ModeRuns.playUntilResult(p, true, 40));
        ModeRuns.toResultScreen(p);
        assertTrue(GameProgress.getLevel(10101).completed);
        assertTrue(GameProgress.getLevel(10102).unlocked);

        p = openClassicLadder(); // a new start reads both back
        assertTrue(GameProgress.getLevel(10101).completed);
        // With 10102 now unlocked, the second cell opens its panel instead of leaving the ladder
        // open.
        p.tap(SECOND_CELL[0], SECOND_CELL[1]);
        assertFalse(GameRenderer.endpointMapScreen.open);
        assertEquals(10102, GateRenderer.getSelectedLevelId());
    }

    /** Levels 1 to 14 won, as their ends record them, and the Classic dock they open clicked. */
    private static Play openClassicLadder() throws Exception {
        Play p = PlayTaps.startReturning();
        for (int level = 1; level <= 14; level++) {
            // Recording points 1 to 14 as won leaves dock 901 unlocked, as asserted below.
            LevelMap.completePoint(level, true);
        }
        p.frames(500);
        MapPoint dock = GameProgress.getLevel(901);
        assertTrue(dock.unlocked);
        GameRenderer.levelSlotManager.onClick(dock.button);
        // This waits up to 20 frames of 250 ms for the ladder to open after the dock's click.
        for (int i = 0; i < 20 && !GameRenderer.endpointMapScreen.open; i++) {
            p.frames(250);
        }
        assertTrue(GameRenderer.endpointMapScreen.open);
        assertEquals(1, EndpointMapScreen.currentWorld);
        return p;
    }

    /** Home, as the pause menu's home button leaves a level. */
    private static void backToTheMap(Play p) throws Exception {
        MainMenuScreen.openDialog(true, false, 1, 1);
        // Two seconds of frames let the level close before the game state is checked as running.
        p.frames(2000);
        assertEquals(GameRenderer.GAME_STATE_RUNNING, GameRenderer.getGameState());
    }
}
