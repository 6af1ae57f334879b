/*
 * Plays map point 4 badly, then well. In mode 4, ModeRuns.goal counts the letters shown or waiting
 * at or above a cell in its column, so the good run brings letters down. The bad run of at most 21
 * taps avoids them and must end out of moves with the word unfound.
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

/** Mode 4, Word Mania (map point 4): letters brought down to the bottom row spell the level's word. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class WordManiaGameTest {

    @Test
    public void lettersLeftUpTheBoardLoseThenBringingThemDownSpellsTheWordAndIsKept() throws Exception {
        LevelPlayer player = LevelPlayer.start();
        player.startLevel(4);
        assertEquals(4, Board.levelType);
        assertEquals(2, ModeRuns.playUntilResult(player.play, false, 21));
        assertTrue(!WordManiaGame.allWordsFound() && Board.movesLeft <= 0);
        ModeRuns.lossIsKept(player.play, 4);

        player.retry();
        // One tap fewer than the losing run must be enough to find every word.
        assertEquals(1, ModeRuns.playUntilResult(player.play, true, 20));
        assertTrue(WordManiaGame.allWordsFound());
        ModeRuns.winIsKept(player.play, 4);
    }
}
