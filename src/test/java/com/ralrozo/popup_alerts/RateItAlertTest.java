/*
 * Walks the rating prompt that a won level's result screen raises. rate opens it through
 * checkRatePrompt, waits for it to slide in and taps a star by panel coordinates. Two stars start
 * SendEmailActivity with the rating and put the next prompt about two days off. After the shown
 * time is cleared, five stars set rate_it_clicked and show a banner whose button reports the
 * missing store. Once the player has rated, clearing the time no longer brings the prompt back.
 */
package com.ralrozo.popup_alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.ralrozo.an.animation.AlertLayouts;
import com.ralrozo.an.effects.ResultScreen;
import com.ralrozo.tappedgeo.IGT_GameActivity;
import com.ralrozo.tappedgeo.Play;
import com.ralrozo.tappedgeo.PlayTaps;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class RateItAlertTest {

    /** A won level's result asks for a rating; the stars sit 30 apart from x 65 on the panel. */
    private static void rate(Play p, int stars) throws Exception {
        ResultScreen.checkRatePrompt();
        assertTrue(RateItAlert.rateInProgress);
        p.frames(1500);
        // Star n sits at x 35 + 30n, so star 1 is at 65, two stars at 95 and five stars at 185.
        p.tap(AlertLayouts.rateItAlert.xAt(35 + 30 * stars), AlertLayouts.rateItAlert.yAt(105));
        p.frames(2500); // the stars stay lit a second, then the panel slides out
    }

    @Test
    public void fewStarsOpenTheMailFormAndFiveTheStorePage() throws Exception {
        Play p = PlayTaps.startReturning();
        rate(p, 2);
        Intent form = shadowOf(p.activity).getNextStartedActivity();
        assertEquals(SendEmailActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("2", form.getStringExtra("stars"));
        assertFalse(RateItAlert.rateInProgress);
        assertEquals("asked again in two days", 1, RateItAlert.getRateItAlertShownCount());
        // The stored time lies more than 47 hours ahead, a margin under two days that allows for
        // the time the test itself takes.
        assertTrue(IGT_GameActivity.preferences.getLong("rateItAlertShownTime", 0, false)
                > System.currentTimeMillis() + 47L * 3600 * 1000);

        // Two days on, five stars lead to the "Rate Now" banner; the store page cannot open here.
        RateItAlert.setRateItAlertShownTime(0);
        // With checkActivities on, startActivity throws when no activity resolves the intent, so
        // the store link fails and the game shows its toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        rate(p, 5);
        assertTrue(IGT_GameActivity.preferences.getBoolean("rate_it_clicked", false, false));
        p.tap(AlertLayouts.fbAlertBanner.xAt(160), AlertLayouts.fbAlertBanner.yAt(162));
        p.frames(1000);
        assertEquals("Play Store not installed", ShadowToast.getTextOfLatestToast());
        assertFalse(RateItAlert.rateInProgress);

        // The time is cleared again so that only the rate_it_clicked flag can keep the prompt
        // away.
        RateItAlert.setRateItAlertShownTime(0);
        ResultScreen.checkRatePrompt();
        assertFalse("not asked again once rated", RateItAlert.rateInProgress);
    }
}
