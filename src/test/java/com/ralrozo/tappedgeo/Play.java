package com.ralrozo.tappedgeo;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * The program's start under Robolectric, its host here: launches IGT_GameActivity, calls the
 * renderer as the GL thread would and delivers the taps of -Dtaps ("x,y x,y ...", in the game's
 * 320x480 screen) through GameSurfaceView, printing what the program shows after each step.
 * mvn -q test -Dtest=Play -Dtaps="160,240 160,300"
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class Play {

    IGT_GameActivity activity;

    @Test
    public void play() throws Exception {
        start();
        for (String tap : System.getProperty("taps", "").trim().split("\\s+")) {
            if (!tap.isEmpty()) {
                String[] xy = tap.split(",");
                tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
                System.out.println("tap " + tap + ": " + shows());
            }
        }
    }

    /** Creates the activity and runs the GL loop until the loading has ended. */
    void start() throws Exception {
        activity = Robolectric.buildActivity(IGT_GameActivity.class).setup().get();
        activity.gameState.onSurfaceCreated(null, null);
        activity.gameState.onSurfaceChanged(null, IGT_GameActivity.measuredWidth,
                IGT_GameActivity.measuredHeight);
        System.out.println("start: " + shows());
        for (int i = 0; i < 100 && !IGT_GameActivity.startupDone; i++) {
            frames(500);
        }
        System.out.println("loaded: " + shows());
    }

    /** Draws frames for ms of real time, running the main thread's messages between them. */
    void frames(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            activity.gameState.onDrawFrame(null);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(16);
        } while (System.currentTimeMillis() < end);
    }

    /** A finger down and up at (x, y), then a second of frames. */
    void tap(float x, float y) throws Exception {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            activity.glView.onTouchEvent(event);
            event.recycle();
            frames(100);
        }
        frames(1000);
    }

    static String shows() {
        return "screen " + GameRenderer.gameState + ", map state " + MainMenuScreen.getState()
                + ", mode " + Board.levelType + ", level " + Board.levelNumber
                + ", score " + IGT_GameActivity.preferences.getInt(99, 0, false)
                + ", moves " + Board.movesLeft + ", result " + Board.levelResult
                + ", lives " + LifeManager.getLives() + ", coins " + CoinManager.getCoins();
    }
}
