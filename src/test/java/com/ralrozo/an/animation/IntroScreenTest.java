/*
 * Robolectric test that plays the game through PlayTaps on a fixed screen and follows the intro
 * screen's state: 1 once the intro has ended, 2 while it plays and 3 while the skip prompt waits.
 * backAndAnswer presses back during the video, checks the "Skip Video" dialog and clicks the
 * chosen button.
 */
package com.ralrozo.an.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.ralrozo.an.menu.GameMenu;
import com.ralrozo.tappedgeo.IGT_GameActivity;
import com.ralrozo.tappedgeo.Play;
import com.ralrozo.tappedgeo.PlayTaps;
import com.ralrozo.tappedgeo.R;

/**
 * A fixed 320×480 dp mdpi screen keeps the tapped coordinates on the same buttons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class IntroScreenTest {

    /** Back during the video asks whether to skip it; the answer is clicked. */
    private static void backAndAnswer(Play p, int button) throws Exception {
        p.activity.onBackPressed();
        assertEquals("paused for the answer", 3, IGT_GameActivity.introScreen.state);
        // The newest dialog is taken as the skip prompt, and its title is checked before clicking.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Skip Video", ((TextView) dialog.findViewById(R.id.ld_top_title)).getText().toString());
        dialog.findViewById(button).performClick();
    }

    @Test
    public void firstLaunchPlaysTheIntroWhichTheMenuReplaysAndBackSkips() throws Exception {
        Play p = PlayTaps.start(); // waits until the first launch's intro has ended
        assertEquals(1, IGT_GameActivity.introScreen.state);
        assertTrue(IGT_GameActivity.preferences.getBoolean("VideoPlayed", false, false));

        PlayTaps.collectFreeSpin(p);
        p.tap(20, 460); // the settings button
        p.frames(1500); // the settings panel slides in
        // The point is given in the fbAlertTall layout's coordinates and converted to screen
        // position.
        p.tap(AlertLayouts.fbAlertTall.toX(142), AlertLayouts.fbAlertTall.toY(220)); // "Intro video"
        assertEquals("the intro plays again", 2, IGT_GameActivity.introScreen.state);

        // "No" resumes the video, so the state returns to 2.
        backAndAnswer(p, R.id.ld_btn_no);
        assertEquals("it goes on", 2, IGT_GameActivity.introScreen.state);
        backAndAnswer(p, R.id.ld_btn_yes);
        // After "yes", the closing may take several steps; the loop polls for up to 20 × 500
        // frames instead of relying on one fixed wait.
        for (int i = 0; i < 20 && IGT_GameActivity.introScreen.state != 1; i++) {
            p.frames(500);
        }
        assertEquals("skipped to its closing", 1, IGT_GameActivity.introScreen.state);
        // The same tap that opened settings now closes the ring, which stayed open while the intro
        // played.
        p.tap(20, 460); // the settings ring, still open, closes
        assertFalse(GameMenu.menuOpen);
    }
}
