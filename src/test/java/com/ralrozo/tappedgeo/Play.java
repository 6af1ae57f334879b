package com.ralrozo.tappedgeo;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.ralrozo.an.effects.ResultScreen;
import com.ralrozo.an.friends.FriendsPanel;
import com.ralrozo.an.friends.server.LeaderboardServerStandIn;
import com.ralrozo.facebook.FacebookManager;
import com.ralrozo.facebook.server.GraphServerStandIn;
import com.ralrozo.gllibrary.music.MusicService;
import com.talrolin.slib.server.GameServerStandIn;

/**
 * The program's start under Robolectric, its host here: launches IGT_GameActivity, calls the
 * renderer as the GL thread would and delivers the taps of -Dtaps ("x,y x,y ...", in the game's
 * 320x480 screen) through GameSurfaceView, printing what the program shows after each step. The
 * stand-in servers run on this machine, unless -Doffline=true leaves them unreachable.
 * mvn -q test -Dtest=Play -Dtaps="160,240 160,300"
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class Play {

    public IGT_GameActivity activity;

    @Test
    public void play() throws Exception {
        if (!Boolean.getBoolean("offline")) {
            servers();
        }
        start();
        for (String tap : System.getProperty("taps", "").trim().split("\\s+")) {
            if (!tap.isEmpty()) {
                String[] xy = tap.split(",");
                tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
                System.out.println("tap " + tap + ": " + shows());
            }
        }
    }

    /**
     * Starts the leaderboard (with the server time), Graph and game-server stand-ins on free ports
     * of this machine and points the igt.* settings at them.
     */
    static void servers() throws Exception {
        LeaderboardServerStandIn leaderboard = new LeaderboardServerStandIn(0);
        GraphServerStandIn graph = new GraphServerStandIn(0);
        GameServerStandIn gameServer = new GameServerStandIn(0, 5);
        leaderboard.start();
        graph.start();
        gameServer.start();
        String url = "http://127.0.0.1:" + leaderboard.getPort() + "/";
        System.setProperty("igt.leaderboard.url", url);
        System.setProperty("igt.servertime.url", url + "time");
        System.setProperty("igt.reachability.port", "" + leaderboard.getPort());
        System.setProperty("igt.graph.url", "http://127.0.0.1:" + graph.getPort() + "/");
        System.setProperty("igt.gameserver.port", "" + gameServer.getPort());
    }

    /** Creates the activity and runs the GL loop until the loading has ended. */
    public void start() throws Exception {
        // Robolectric plays no media: each sound and track is given a length, an hour, so that no
        // looping track comes round in a run (Robolectric's player queues each next loop twice).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5a3c0de5e11a0001");
        // The host binds the music service as Android would.
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class),
                Robolectric.setupService(MusicService.class).onBind(null));
        activity = Robolectric.buildActivity(IGT_GameActivity.class).setup().get();
        activity.renderer.onSurfaceCreated(null, null);
        activity.renderer.onSurfaceChanged(null, IGT_GameActivity.measuredWidth,
                IGT_GameActivity.measuredHeight);
        System.out.println("start: " + shows());
        // Loading, then the intro on a first launch, until the map is up.
        for (int i = 0; i < 200 && !(IGT_GameActivity.startupDone
                && IGT_GameActivity.introScreen.state == 1 && MainMenuScreen.getState() == 1); i++) {
            frames(500);
        }
        System.out.println("loaded: " + shows());
    }

    /**
     * Draws frames for ms of real time, running the main thread's messages between them; the main
     * thread's clock moves on by the real time each frame took, as on a device.
     */
    public void frames(long ms) throws Exception {
        long last = System.currentTimeMillis(), end = last + ms, now;
        do {
            activity.renderer.onDrawFrame(null);
            Thread.sleep(16);
            now = System.currentTimeMillis();
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        } while (now < end);
    }

    /** A finger down and up at (x, y), then a second of frames (or -Dpause ms). */
    public void tap(float x, float y) throws Exception {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            activity.glView.onTouchEvent(event);
            event.recycle();
            frames(100);
        }
        frames(Long.getLong("pause", 1000));
    }

    public static String shows() {
        int friends = 0, pictures = 0;
        for (String id : FacebookManager.getFriendMap().keySet()) {
            friends++;
            pictures += FacebookManager.getCachedBitmap(id) != null ? 1 : 0;
        }
        return "screen " + GameRenderer.gameState + ", intro " + IGT_GameActivity.introScreen.state
                + ", map state " + MainMenuScreen.getState()
                + ", mode " + Board.levelType + ", level " + Board.levelNumber
                + ", score " + IGT_GameActivity.preferences.getInt(99, 0, false)
                + ", moves " + Board.movesLeft + ", result " + Board.levelResult
                + (ResultScreen.active ? " (result screen)" : "")
                + ", lives " + LifeManager.getLives() + ", coins " + CoinManager.getCoins()
                + (AdControl.open ? " (offers open)" : "")
                + ", facebook " + (FacebookManager.isLoggedIn() ? FacebookManager.getCurrentUserId() : "off")
                + ", friends " + friends + " (pictures " + pictures + "), friends strip "
                + (FriendsPanel.friends == null ? 0 : FriendsPanel.friends.size());
    }
}
