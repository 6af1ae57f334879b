package com.ralrozo.tappedgeo;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

import com.ralrozo.an.bonus.EndpointMapScreen;
import com.ralrozo.an.bonus.GameScreen;
import com.ralrozo.an.bonus.LuckyWheel;
import com.ralrozo.an.bonus.WheelScreen;
import com.ralrozo.an.effects.FruitSlicer;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.an.menu.GameMenu;
import com.ralrozo.an.menu.Sprite;
import com.talrolin.slib.IGT_Preference;

/** Taps on the game's buttons for tests that run it through Play. */
public class PlayTaps {

    /**
     * Starts the game for a returning player, who saw the first-launch intro before and took the
     * day's free spin.
     */
    public static Play startReturning() throws Exception {
        IGT_Preference preferences = new IGT_Preference(RuntimeEnvironment.getApplication());
        preferences.setBoolean("VideoPlayed", true, true);
        preferences.setLong("luckyWheelFreeSpinTime", System.currentTimeMillis() + 86400000L, true);
        return start();
    }

    /**
     * Starts the game. What a new process would start without is cleared first, since static
     * fields keep an earlier test's game: AppContext's activity, the loading stage and its end,
     * the open settings ring, invite panel and free spin alert, the overlays that take every
     * touch (the offers, the wheel or achievement list, a level's panel), the map not yet up
     * nor a ladder level played, and no result screen's fruit slicer running.
     */
    public static Play start() throws Exception {
        Field appContext = AppContext.class.getDeclaredField("instance");
        appContext.setAccessible(true);
        appContext.set(null, null);
        GameRenderer.loadingStage = 0;
        IGT_GameActivity.startupDone = false;
        GameMenu.menuOpen = false;
        InviteFriendsScreen.inviteVisible = false;
        LuckyWheel.freeSpinAlertVisible = false;
        AdControl.open = AdControl.closing = false;
        WheelScreen.setState(0, 0);
        LuckyWheel.buyPanelVisible = false;
        GameScreen.isLevelWon = false;
        MainMenuScreen.setState(0);
        EndpointMapScreen.mapActive = false;
        FruitSlicer.active = false;
        Play p = new Play();
        p.start();
        return p;
    }

    /** Taps the middle of the area a Sprite answers to (Sprite.onTouch). */
    public static void tap(Play p, Sprite s) throws Exception {
        float[] unit = SpriteRenderer2.toWorldPoint(1.2f, 1.2f);
        float w = Math.round(s.width * unit[0]), h = Math.round(s.height * unit[1]);
        p.tap(s.posX - s.scaleX * w + w / 2, s.posY - s.scaleY * h + h / 2);
    }

    /** The settings or pause ring's button at the given angle around the corner button. */
    public static void tapRing(Play p, int degrees) throws Exception {
        float[] xy = SpriteRenderer2.toWorldPoint((float) Math.cos(Math.toRadians(degrees)) * 70,
                (float) Math.sin(Math.toRadians(degrees)) * 70);
        p.tap(xy[0] + 20, xy[1] + 460);
    }

    /** The day's free spin alert takes every touch on the map until its gift is collected. */
    public static void collectFreeSpin(Play p) throws Exception {
        for (int i = 0; i < 3 && LuckyWheel.freeSpinAlertVisible; i++) {
            p.frames(1500); // the alert slides in; its button moves until then
            tap(p, MainMenuScreen.collectButton);
            p.frames(3000);
        }
    }
}
