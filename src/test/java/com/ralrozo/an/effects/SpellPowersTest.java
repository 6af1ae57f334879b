/*
 * Plays real levels through LevelPlayer and taps the spell bar at y 445, taking each icon's x from
 * powerIconPositions indexed by the spell minus 101. The first test casts each spell once and
 * checks that it is spent and that it scores. The second taps spells held none of and checks that
 * their panel spends coins when there are enough and opens the coin offers otherwise.
 */
package com.ralrozo.an.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.ralrozo.tappedgeo.AdControl;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.CoinManager;
import com.ralrozo.tappedgeo.IGT_GameActivity;
import com.ralrozo.tappedgeo.LevelPlayer;
import com.ralrozo.tappedgeo.MainMenuScreen;
import com.ralrozo.tappedgeo.PlayTaps;

/** The spells on the bar under the board: genie (101), hammer (102) and knife (103). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class SpellPowersTest {

    @Test
    public void eachSpellPickedOnTheBarIsCastOnTheBoardOnce() throws Exception {
        LevelPlayer player = LevelPlayer.start();
        player.startLevel(88);
        // One each of 101, 102 and 103 is added, so each cast below spends the only one held.
        for (int spell = 101; spell <= 103; spell++) {
            MainMenuScreen.addReward(spell, 1); // as the lucky wheel pays a spell
        }
        for (int spell = 101; spell <= 103; spell++) {
            int score = IGT_GameActivity.preferences.getInt(99, 0, false);
            player.play.tap(MainMenuScreen.powerIconPositions[spell - 101].x, 445);
            assertEquals(spell, SpellPowers.getSelectedSpell());
            // The first level of a mode asks for the new spell on the cell at row 4, column 3.
            if (spell < 103) {
                player.play.tap(Board.columnX(3), Board.rowY(4));
            } else {
                player.cutRow(4);
            }
            // The count drops to zero on the cast itself, before the board settles.
            assertEquals(0, SpellPowers.getPowerCount(spell));
            player.settle();
            assertFalse(SpellPowers.spellCast);
            // After settling, the selection returns to 100, the value it also keeps in the second
            // test when a spell with none held is tapped.
            assertEquals(100, SpellPowers.getSelectedSpell());
            assertTrue(IGT_GameActivity.preferences.getInt(99, 0, false) > score);
        }
    }

    @Test
    public void aSpellHeldNoneOfOpensItsPanelWhereCoinsBuyItOrElseTheCoinOffersOpen() throws Exception {
        LevelPlayer player = LevelPlayer.start();
        player.startLevel(1);
        CoinManager.setCoins(100);
        player.play.tap(MainMenuScreen.powerIconPositions[0].x, 445); // the genie, none held
        // With none held, the tap does not select the genie: the selection stays 100 and the panel
        // for item 101 opens instead.
        assertEquals(100, SpellPowers.getSelectedSpell());
        assertTrue(SpellPowers.enabled);
        assertEquals(101, AdControl.selectedItem);
        PlayTaps.tap(player.play, MainMenuScreen.buyButtons[0]); // one for 50 coins
        assertEquals(1, SpellPowers.getPowerCount(101));
        // The 100 coins minus the genie's 50 leave 50, and the panel closes once the spell is
        // bought.
        assertEquals(50, CoinManager.getCoins());
        assertFalse(SpellPowers.enabled);

        player.play.tap(MainMenuScreen.powerIconPositions[1].x, 445); // the hammer, none held
        assertEquals(102, AdControl.selectedItem);
        PlayTaps.tap(player.play, MainMenuScreen.buyButtons[0]); // one for 75 coins: too few
        // Nothing is bought and the 50 coins stay, while AdControl is left busy showing the coin
        // offers (offerMode 1).
        assertEquals(0, SpellPowers.getPowerCount(102));
        assertEquals(50, CoinManager.getCoins());
        assertTrue(AdControl.isBusy());
        assertEquals("the coin offers", 1, AdControl.offerMode);
    }
}
