/*
 * Drives the game's settings ring and pause ring through taps on a 320x480 screen. The first test
 * turns sound, music and notifications off. It checks that each switch is saved and then obeyed by
 * the music and by notification jobs. The second test opens the pause ring during level 1 and
 * checks that play stops until the ring closes. It then leaves through the home slot back to the
 * map.
 */
package com.ralrozo.an.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.app.job.JobScheduler;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.ralrozo.an.board.LevelBanner;
import com.ralrozo.gllibrary.music.MusicService;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.LifeManager;
import com.ralrozo.tappedgeo.MainMenuScreen;
import com.ralrozo.tappedgeo.Play;
import com.ralrozo.tappedgeo.PlayTaps;
import com.talrolin.slib.IGT_Preference;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class GameMenuTest {

    /**
     * Ring slots, as the values passed to PlayTaps.tapRing.
     */
    private static final int SOUND = 270, MUSIC = 300, NOTIFICATIONS = 330, HOME = 360;

    /**
     * Counts the jobs queued with the JobScheduler; a scheduled notification would show up in this
     * count.
     */
    private static int pendingJobs() {
        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication()
                .getSystemService(Context.JOB_SCHEDULER_SERVICE);
        return scheduler.getAllPendingJobs().size();
    }

    @Test
    public void settingsRingSwitchesSoundMusicAndNotificationsOffForGood() throws Exception {
        // Instrumentation calls the activity's pause and resume directly, the calls that leaving
        // and returning to the game make.
        Instrumentation lifecycle = new Instrumentation();
        Play p = PlayTaps.startReturning();
        p.tap(20, 460); // the settings button
        p.frames(1500);
        assertTrue(GameMenu.menuOpen);
        PlayTaps.tapRing(p, SOUND);
        PlayTaps.tapRing(p, MUSIC);
        PlayTaps.tapRing(p, NOTIFICATIONS);
        assertFalse(MainMenuScreen.isSoundOn() || MainMenuScreen.isMusicOn() || MainMenuScreen.isNotificationOn());
        IGT_Preference kept = new IGT_Preference(RuntimeEnvironment.getApplication());
        // A fresh IGT_Preference reads the stored values with a default of true, so false means
        // each switch was written to storage and not only held in memory.
        assertFalse(kept.getBoolean("soundOn", true, false) || kept.getBoolean("musicOn", true, false)
                || kept.getBoolean("notificationOn", true, false));

        // Obeyed: the music stays off when the map asks for it again, and neither a lost life
        // nor leaving the game schedules a notification.
        GameRenderer.requestMusicUpdate();
        p.frames(1000);
        assertFalse(MusicService.isPlaying());
        LifeManager.consumeLife();
        // consumeLife runs first, so a life is lost by the time the activity pauses, and the job
        // count must still be 0.
        lifecycle.callActivityOnPause(p.activity);
        assertEquals(0, pendingJobs());
        lifecycle.callActivityOnResume(p.activity);
        // After resuming, a second tap on the settings button closes the ring opened at the start.
        p.tap(20, 460);
        assertFalse(GameMenu.menuOpen);
    }

    @Test
    public void pauseRingStopsPlayUntilClosedAndLeadsHome() throws Exception {
        Play p = PlayTaps.startReturning();
        MainMenuScreen.startLevel(); // what a tap on the map's level 1 does
        int wait = 0;
        do {
            p.frames(500);
        } while (++wait < 20 && (Board.state != 0 || LevelBanner.mode != 0));
        p.frames(1500); // the power bar, which carries the pause button, slides in
        assertTrue("the pause button shows while the board plays", GameMenu.pauseButton.isVisible());
        PlayTaps.tap(p, GameMenu.pauseButton);
        p.frames(1500);
        assertTrue(GameMenu.menuOpen);
        assertTrue("play stops while the pause ring is up", Board.paused);

        // A tap at (250, 100) falls outside the ring and closes it.
        p.tap(250, 100); // outside the ring
        p.frames(1000);
        assertFalse(GameMenu.menuOpen);
        assertFalse("play goes on once the ring has closed", Board.paused);

        PlayTaps.tap(p, GameMenu.pauseButton);
        p.frames(1500);
        PlayTaps.tapRing(p, HOME);
        p.frames(2000);
        // Leaving through home ends on the map: the renderer is running and MainMenuScreen is in
        // state 1.
        assertEquals(GameRenderer.GAME_STATE_RUNNING, GameRenderer.gameState);
        assertEquals(1, MainMenuScreen.getState());
    }
}
