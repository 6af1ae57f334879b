/*
 * Feeds LevelMap.completePoint one result at a time through result(), which first writes the score
 * into preference slot 99 and the stars into Board.starCount. The test then reads back the stored
 * point, its unlocks, its attempts and the lives. A second test taps map slots at positions a
 * Projector computes and checks for the level panel or the locked toast.
 */
package com.ralrozo.an.bonus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.an.map.Projector;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.GameProgress;
import com.ralrozo.tappedgeo.IGT_GameActivity;
import com.ralrozo.tappedgeo.LevelPlayer;
import com.ralrozo.tappedgeo.LifeManager;
import com.ralrozo.tappedgeo.MainMenuScreen;
import com.ralrozo.tappedgeo.Play;
import com.ralrozo.tappedgeo.PlayTaps;

/** What the map keeps of a level's result (completePoint, run at each level's end). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class LevelMapTest {

    private static void result(int point, boolean won, int score, int stars) {
        // completePoint takes the score and stars from these two places, so both are set before
        // the call.
        IGT_GameActivity.preferences.setInt(99, score, true);
        Board.starCount = stars;
        LevelMap.completePoint(point, won);
    }

    @Test
    public void winsKeepTheBestStarsAndScoreAndOpenTheNextLossesCountAndCostALifePastLevelSeven() throws Exception {
        LevelPlayer.start();
        assertFalse(GameProgress.getLevel(2).unlocked);
        result(1, true, 900, 2);
        result(1, true, 500, 1); // a poorer replay
        String[] saved = GameProgress.getPointsParts(1); // as stored: completed, best score, stars
        // The replay scored 500 with 1 star, below 900 with 2, so the stored best stays 900 and 2.
        assertEquals("true 900 2", saved[7] + " " + saved[8] + " " + saved[9]);
        assertTrue(GameProgress.getLevel(2).unlocked);
        assertFalse(GameProgress.getLevel(3).unlocked);

        int lives = LifeManager.getLives();
        // A loss on point 2 costs no life, counts one attempt and leaves point 3 locked.
        result(2, false, 100, 0);
        assertEquals(lives, LifeManager.getLives());
        assertEquals(1, GameProgress.getLevel(2).attempts);
        assertFalse(GameProgress.getLevel(2).completed);
        assertFalse(GameProgress.getLevel(3).unlocked);
        result(8, false, 100, 0);
        // The same loss on point 8 costs one life.
        assertEquals(lives - 1, LifeManager.getLives());
    }

    /** A finger down and up on the middle of point's slot, where its Button2 answers. */
    private static void tapSlot(Play play, int point) throws Exception {
        MapPoint slot = GameProgress.getLevel(point);
        Projector area = new Projector();
        // The rectangle is built from the slot's position with a 43 by 48 size. The tap goes a
        // tenth of its height above outY and is then converted to device coordinates.
        area.updateRect(slot.posX, slot.posY, 43, 48, 0.5f, 0.6f);
        play.tap(SpriteRenderer2.toDeviceX(area.outX), SpriteRenderer2.toDeviceY(area.outY - area.outHeight * 0.1f));
    }

    @Test
    public void aTappedSlotOpensItsLevelPanelAndALockedSlotSaysSoWithinASecond() throws Exception {
        Play play = LevelPlayer.start().play;
        play.frames(3000); // the view settles on the current level
        tapSlot(play, 1); // its press animation, then the click, within the tap's second of frames
        assertTrue(GameScreen.isLevelWon);
        assertEquals(1, GateRenderer.getSelectedLevelId());
        PlayTaps.tap(play, MainMenuScreen.closeButtons[5]);
        play.frames(1500);
        assertFalse(GameScreen.isLevelWon);

        assertFalse(GameProgress.getLevel(2).unlocked);
        tapSlot(play, 2);
        // Point 2 was never won, so the tap shows this toast and opens no panel.
        assertEquals("Level locked", ShadowToast.getTextOfLatestToast());
        assertFalse(GameScreen.isLevelWon);
    }
}
