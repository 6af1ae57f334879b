/*
 * Drives level 1 from the map as a player would, then checks the loss and win records. It collects
 * the free spin, lets the flyover finish, and taps point 1's slot. It then fixes the board's seed
 * and presses play. Once the level is running, it wraps the same Play in a LevelPlayer so that
 * retry() acts on this session.
 */
package com.ralrozo.an.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.ralrozo.an.bonus.GameScreen;
import com.ralrozo.an.bonus.MapPoint;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.an.map.Projector;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.GameProgress;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.IGT_GameActivity;
import com.ralrozo.tappedgeo.LevelPlayer;
import com.ralrozo.tappedgeo.MainMenuScreen;
import com.ralrozo.tappedgeo.Play;
import com.ralrozo.tappedgeo.PlayTaps;

/** Mode 1, Classic (map point 1): a target score within a number of moves. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class LevelLoaderTest {

    @Test
    public void levelOnePickedOnTheMapIsLostOutOfMovesThenWonKeptAndTheNextOpened() throws Exception {
        Play play = PlayTaps.start();
        PlayTaps.collectFreeSpin(play);
        play.frames(3000); // the first launch's flyover ends on the current level
        MapPoint one = GameProgress.getLevel(1);
        Projector slot = new Projector();
        // Projects point 1's map position into a slot, then turns its output into device pixels a
        // tenth of the slot's height above its projected y.
        slot.updateRect(one.posX, one.posY, 43, 48, 0.5f, 0.6f);
        float x = SpriteRenderer2.toDeviceX(slot.outX), y = SpriteRenderer2.toDeviceY(slot.outY - slot.outHeight * 0.1f);
        // At the mdpi density set by the test's qualifiers, one dp is one pixel, so the tap must
        // fall inside the 320 by 480 screen.
        assertTrue(x > 0 && x < 320 && y > 0 && y < 480);
        play.tap(x, y);
        for (int i = 0; i < 40 && !GameScreen.isLevelWon; i++) {
            play.frames(500); // the slot's press animation, then the level panel
        }
        Board.setLevelSeed(1); // a board that the taps below lose on, each run
        PlayTaps.tap(play, MainMenuScreen.playMapButton);
        // Waits, for up to 20 steps, until Board.getMode() reports 3, before checking that the
        // level is running.
        for (int i = 0; i < 20 && Board.getMode() != 3; i++) {
            play.frames(500);
        }
        assertEquals(GameRenderer.GAME_STATE_LEVEL_RUNNING, GameRenderer.getGameState());
        assertEquals(1, Board.levelType);
        LevelPlayer player = new LevelPlayer(play);

        // Bad play must use up all 16 taps' worth of moves, so the loss comes with no moves left.
        assertEquals(2, ModeRuns.playUntilResult(play, false, 16));
        assertEquals(0, Board.movesLeft);
        assertTrue(IGT_GameActivity.preferences.getInt(99, 0, false) < Board.targetScore);
        ModeRuns.lossIsKept(play, 1);

        player.retry();
        assertEquals(1, ModeRuns.playUntilResult(play, true, 15));
        int score = IGT_GameActivity.preferences.getInt(99, 0, false);
        assertTrue(score >= Board.targetScore);
        // The stars are read before winIsKept, which leaves the result screen for the map.
        int stars = Board.starCount;
        ModeRuns.winIsKept(play, 1);
        String[] saved = GameProgress.getPointsParts(1); // as stored: completed, best score, stars
        // Joining the three stored fields with spaces lets one assertion compare them all, and a
        // mismatch shows every field at once.
        assertEquals("true " + score + " " + stars, saved[7] + " " + saved[8] + " " + saved[9]);
    }
}
