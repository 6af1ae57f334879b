package com.ralrozo.an.bonus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.ralrozo.an.animation.AlertLayouts;
import com.ralrozo.an.effects.SpellPowers;
import com.ralrozo.tappedgeo.AdControl;
import com.ralrozo.tappedgeo.CoinManager;
import com.ralrozo.tappedgeo.IGT_GameActivity;
import com.ralrozo.tappedgeo.LifeManager;
import com.ralrozo.tappedgeo.MainMenuScreen;
import com.ralrozo.tappedgeo.Play;
import com.ralrozo.tappedgeo.PlayTaps;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class LuckyWheelTest {

    @Test
    public void theFreeSpinIsCollectedSpunAndItsPrizeCredited() throws Exception {
        // A first start: the day's free spin is offered as the map comes up.
        Play p = PlayTaps.start();
        assertTrue(LuckyWheel.freeSpinAlertVisible);
        PlayTaps.tap(p, MainMenuScreen.collectButton);
        p.frames(3000);
        assertEquals(1, SpellPowers.getPowerCount(3));

        PlayTaps.tap(p, MainMenuScreen.firstHudButton);
        p.frames(1000);
        assertEquals(15, WheelScreen.getState());
        int coins = CoinManager.getCoins(), lives = LifeManager.getLives();
        int powers = SpellPowers.getPowerCount(101) + SpellPowers.getPowerCount(102) + SpellPowers.getPowerCount(103);
        spin(p);
        assertEquals(0, SpellPowers.getPowerCount(3));
        int coinsWon = CoinManager.getCoins() - coins, livesWon = LifeManager.getLives() - lives;
        int powersWon = SpellPowers.getPowerCount(101) + SpellPowers.getPowerCount(102)
                + SpellPowers.getPowerCount(103) - powers;
        assertEquals(1, (coinsWon > 0 ? 1 : 0) + (livesWon > 0 ? 1 : 0) + (powersWon > 0 ? 1 : 0));
        assertEquals(coinsWon, LuckyWheel.getPrize(0));
        assertEquals(livesWon, LuckyWheel.getPrize(1));
        // Spending the last spin starts the day's countdown to the next free one.
        assertEquals(86400000L, LuckyWheel.getFreeSpinRemaining(), 60000);

        PlayTaps.tap(p, MainMenuScreen.closeButtons[3]);
        p.frames(1000);
        assertEquals(0, WheelScreen.getState());
    }

    @Test
    public void withoutSpinsTheWheelSellsThemForCoinsAndAFreeSpinComesOnlyToAPlayerWithout() throws Exception {
        // A returning player took today's free spin and holds none.
        Play p = PlayTaps.startReturning();
        LuckyWheel.checkFreeSpin();
        assertFalse(LuckyWheel.freeSpinAlertVisible);

        // With no spins a touch on the wheel opens the spin packs.
        PlayTaps.tap(p, MainMenuScreen.firstHudButton);
        p.frames(3000);
        CoinManager.setCoins(250);
        p.tap(160, 240);
        p.frames(3000);
        assertTrue(LuckyWheel.buyPanelVisible);
        // 5 spins cost 300 coins: short of them, the coin offers open and nothing is spent.
        PlayTaps.tap(p, MainMenuScreen.buyButtons[0]);
        p.frames(1000);
        assertTrue(AdControl.open);
        assertEquals(1, AdControl.offerMode);
        assertEquals(250, CoinManager.getCoins());
        assertEquals(0, SpellPowers.getPowerCount(3));
        p.tap(AlertLayouts.commonAlert.xAt(262), AlertLayouts.commonAlert.yAt(18));
        p.frames(1000);
        assertFalse(AdControl.open);

        CoinManager.setCoins(350);
        PlayTaps.tap(p, MainMenuScreen.buyButtons[0]);
        p.frames(2000);
        assertEquals(5, SpellPowers.getPowerCount(3));
        assertEquals(50, CoinManager.getCoins());
        assertFalse(LuckyWheel.buyPanelVisible);

        // Once the day has passed the free spin is offered only to a player without spins.
        IGT_GameActivity.preferences.setLong("luckyWheelFreeSpinTime", System.currentTimeMillis() - 1, true);
        LuckyWheel.checkFreeSpin();
        assertFalse(LuckyWheel.freeSpinAlertVisible);
        SpellPowers.consumePower(3, 5);
        LuckyWheel.checkFreeSpin();
        assertTrue(LuckyWheel.freeSpinAlertVisible);
    }

    /** A clockwise flick across the wheel, then frames until the wheel has stopped and paid. */
    private static void spin(Play p) throws Exception {
        float[][] path = { { 250, 180 }, { 265, 240 }, { 250, 300 }, { 220, 340 } };
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < path.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == path.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(now, now, action, path[i][0], path[i][1], 0);
            p.activity.glView.onTouchEvent(event);
            event.recycle();
            p.frames(16);
        }
        assertEquals(4, LuckyWheel.spinState);
        for (int i = 0; i < 40 && (LuckyWheel.spinState != -1 || LuckyWheel.rewardAnimating); i++) {
            p.frames(500);
        }
    }
}
