/*
 * Tests MusicService's start, fade, stop, suspend and error handling under Robolectric. Before
 * each test, every media source reports a 60 second length, the service's binder is registered for
 * binding, and a first track is started. The main looper is then idled so the connection is made.
 * Fades run on timer threads, so playingSoon polls the playing state instead of expecting a change
 * at once.
 */
package com.ralrozo.gllibrary.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.media.MediaPlayer;
import android.os.Looper;

import java.util.HashSet;

import com.ralrozo.tappedgeo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void bindableService() {
		// MediaInfo(60000, 0) means a 60000 ms duration and no preparation delay, so prepare
		// completes without waiting.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		MusicService service = Robolectric.setupService(MusicService.class);
		// Robolectric hands this binder to any bindService for the MusicService component; without
		// it no connection would receive a service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), service.onBind(null));
		MusicService.resume();
		MusicService.start2(app, R.raw.bg1, 0);
		// Idling delivers the queued connection callback before any test reads
		// MusicServiceConnection.getService.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Fades run on timer threads. */
	private static boolean playingSoon(boolean playing) throws InterruptedException {
		// Up to 1000 polls of 10 ms, about ten seconds. The final read is returned, so after a
		// time-out the caller's assert still sees the real state.
		for (int i = 0; i < 1000 && MusicService.isPlaying() != playing; i++) {
			Thread.sleep(10);
		}
		return MusicService.isPlaying();
	}

	@Test
	public void musicStartsPausesAndResumes() throws Exception {
		assertTrue(MusicService.isPlaying());
		MusicService.start2(app, R.raw.bg1, 0);
		// A set collapses duplicate entries, so a size of one shows the second start reused the
		// same connection instead of adding another.
		assertEquals("a second start binds the same connection", 1, new HashSet<>(shadowOf(app).getBoundServiceConnections()).size());
		MusicServiceConnection.getService().fadeOut(1);
		assertFalse(playingSoon(false));
		MusicServiceConnection.getService().resumeWithFade(1);
		assertTrue(MusicService.isPlaying());
	}

	@Test
	public void aStoppedTrackPlaysAgain() {
		MusicService service = MusicServiceConnection.getService();
		// As on a device, a player started from a wrong state fails instead of playing.
		shadowOf(ReflectionHelpers.<MediaPlayer>getStaticField(MusicService.class, "player"))
				.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		// A zero fade stops at once. With EMULATE set, playing again afterwards shows that
		// resuming goes back through a valid player state instead of starting a stopped one.
		service.stopWithFade(0);
		assertFalse(MusicService.isPlaying());
		service.resumeWithFade(0);
		assertTrue(MusicService.isPlaying());
	}

	@Test
	public void newTracksStoppedTracksSuspendedMusicAndPlayerErrors() throws Exception {
		MusicService service = MusicServiceConnection.getService();
		// Without a fade-in, whose timer would fight the fade-out over the volume.
		service.prepareAndPlay(app, R.raw.bg2, 0);
		assertTrue("a new track plays", playingSoon(true));
		service.stopWithFade(1);
		assertFalse(playingSoon(false));

		// While suspended neither the new track nor the resume may play, so playingSoon(true)
		// waits its full ten seconds and then returns false.
		MusicService.suspend();
		service.prepareAndPlay(app, R.raw.bg1, 0);
		service.resumeWithFade(0);
		assertFalse("nothing plays while suspended", playingSoon(true));
		MusicService.resume();
		service.resumeWithFade(0);
		assertTrue(MusicService.isPlaying());

		// onError is called directly, as the player's error listener would call it; after it,
		// resumeWithFade has no track to start.
		service.onError(null, 1, 0);
		service.resumeWithFade(0);
		assertFalse("a player error releases the track", MusicService.isPlaying());
	}
}
