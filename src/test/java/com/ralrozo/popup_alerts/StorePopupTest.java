/*
 * Checks that a coin pack bought from the start-up store offer pays nothing when the purchase flow
 * is cancelled. The offer's last-shown time is zeroed so that it is due. The popup instance is
 * reached through two reflected fields and forced to the coin-pack variant. The outcome is then
 * read from the newest IGT_Billing log line, the coin count and the purchase flag, and closing the
 * popup clears shouldShowAlert.
 */
package com.ralrozo.popup_alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import com.ralrozo.tappedgeo.CoinManager;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.IGT_GameActivity;
import com.ralrozo.tappedgeo.Play;
import com.ralrozo.tappedgeo.PlayTaps;
import com.talrolin.slib.IGT_Preference;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class StorePopupTest {

    private static String lastBillingLog() {
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("IGT_Billing");
        // Reads the newest entry. With nothing logged under the tag, get(-1) throws
        // IndexOutOfBoundsException.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void aCoinPackBoughtFromTheStartupOfferEndsUnpaid() throws Exception {
        // A returning player whose six-hourly offer is due.
        new IGT_Preference(RuntimeEnvironment.getApplication()).setLong("fb_connect_show_alert", 0L, true);
        Play p = PlayTaps.startReturning();
        assertTrue(StorePopup.shouldShowAlert);
        Field popups = GameRenderer.class.getDeclaredField("popupManager");
        popups.setAccessible(true);
        Field view = PopupManager.class.getDeclaredField("storePopup");
        view.setAccessible(true);
        // get(null) works because popupManager is static; the storePopup read from it is the
        // instance the renderer draws and taps reach.
        StorePopup store = (StorePopup) view.get(popups.get(null));
        store.variant = 2; // the offer is drawn at random: here the coin packs
        p.frames(1000);
        // A second of frames lets billing connect. The price query below then returns the given
        // fallback because the store supplies no price.
        assertTrue(IGT_GameActivity.billingReady);
        assertEquals("no price from the store: the fallback",
                "$0.99", p.activity.billingManager.getProductPrice("igt.500coins", "$0.99"));

        PlayTaps.tap(p, store.purchaseButtons[0]);
        assertEquals("purchase failed: user cancelled the purchase flow", lastBillingLog());
        assertEquals(0, CoinManager.getCoins());
        assertFalse(p.activity.billingManager.getisAnyPurchaseMade());

        PlayTaps.tap(p, store.closeButton);
        p.frames(1000);
        assertFalse(StorePopup.shouldShowAlert);
    }
}
