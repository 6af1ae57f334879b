package com.ralrozo.an.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.ralrozo.an.board.ButterflyMode;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.IGT_GameActivity;
import com.talrolin.slib.IGT_Preference;

/** The stars a level is worth: its score against the level's best, and how early it was made. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class StarRatingsTest {

    private static int stars(int mode, int score, int movesUsed) {
        Board.ratingMode = mode;
        Board.maxScore = 2000;
        Board.maxHeight = 15;
        Board.fillHeight = movesUsed;
        IGT_GameActivity.preferences.setInt(99, score, true);
        StarRatings.updateStarRating();
        return Board.starCount;
    }

    @Test
    public void scoreGivesUpToThreeStarsFewerTheLaterItIsMadeAndBeesCountLives() throws Exception {
        IGT_GameActivity.preferences = new IGT_Preference(RuntimeEnvironment.getApplication());
        StarRatings.initStarSprites(); // as the game's loading does
        assertEquals(3, stars(1, 2000, 3));
        assertEquals(3, stars(1, 5000, 9)); // past the best score counts as the best
        assertEquals(2, stars(1, 1000, 3)); // half the best: 1.5 rounds up
        assertEquals(2, stars(1, 2000, 11)); // in the last third of the moves: two at most
        assertEquals(1, stars(1, 2000, 13)); // in the last two moves: one at most
        assertEquals(0, stars(1, 100, 13));
        ButterflyMode.lives = 2;
        assertEquals(2, stars(2, 0, 0));
    }

    @Test
    public void anIdleEasedValueStaysAtZero() {
        GameRenderer.lastFrameTime = 0;
        GameRenderer.currentFrameTime = 16; // every update is one 16 ms frame
        EasedValue timer = new EasedValue(); // driven as the loading screen drives its timer
        timer.forward = true;
        for (int i = 0; i < 200 && timer.getValue() < 1f; i++) timer.update(3f);
        timer.forward = false;
        for (int i = 0; i < 200 && timer.isActive(); i++) timer.update(3f);
        assertEquals("eased back", 0f, timer.getValue(), 0f);
        for (int i = 0; i < 60; i++) {
            timer.update(3f); // still backward while idle
            assertEquals("idle frame " + i, 0f, timer.getValue(), 0f);
        }
        assertFalse(timer.isActive());
    }
}
