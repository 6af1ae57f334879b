/*
 * Opens the About screen from the settings ring of a returning player's main menu. It checks that
 * wheel state 17 holds while the credits take a touch, and that the second close button returns
 * the state to 0.
 */
package com.ralrozo.an.bonus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.ralrozo.an.menu.GameMenu;
import com.ralrozo.tappedgeo.MainMenuScreen;
import com.ralrozo.tappedgeo.Play;
import com.ralrozo.tappedgeo.PlayTaps;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class AboutPopupTest {

    @Test
    public void aboutOpensFromTheSettingsRingScrollsAndClosesWithItsButton() throws Exception {
        Play p = PlayTaps.startReturning();
        p.tap(20, 460); // the settings button
        p.frames(1500);
        // Taps the ring entry at 360, which the next assertions expect to open About.
        PlayTaps.tapRing(p, 360);
        p.frames(1000);
        assertEquals(17, WheelScreen.getState());
        assertFalse("the ring closes behind About", GameMenu.menuOpen);

        // The touch lands inside the credits, so the screen must stay open rather than treat it as
        // a tap outside.
        p.tap(160, 300); // a touch on the credits goes to their scroller
        assertEquals(17, WheelScreen.getState());

        PlayTaps.tap(p, MainMenuScreen.closeButtons[1]);
        p.frames(1000);
        assertEquals(0, WheelScreen.getState());
    }
}
