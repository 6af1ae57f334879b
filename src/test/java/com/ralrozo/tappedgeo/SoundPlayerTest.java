package com.ralrozo.tappedgeo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.media.SoundPool;

import com.ralrozo.an.menu.GameMenu;
import com.ralrozo.gllibrary.music.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/**
 * The map's music (MusicService) and the button sounds (SoundPlayer) as the game plays them and
 * as the settings ring turns them off and on again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class SoundPlayerTest {

	private static final int SOUND = 270, MUSIC = 300;

	/** Fades run on timer threads. */
	private static boolean playingSoon(Play p, boolean playing) throws Exception {
		for (int i = 0; i < 20 && MusicService.isPlaying() != playing; i++) {
			p.frames(100);
		}
		return MusicService.isPlaying();
	}

	@Test
	public void musicFollowsTheGameAndTheRingAndButtonsSoundOnlyWhileSoundIsOn() throws Exception {
		Instrumentation lifecycle = new Instrumentation();
		Play p = PlayTaps.startReturning();
		PlayTaps.collectFreeSpin(p);
		assertTrue("the map's music", MusicService.isPlaying());
		lifecycle.callActivityOnPause(p.activity);
		assertFalse("silent while the game is away", playingSoon(p, false));
		lifecycle.callActivityOnResume(p.activity);
		assertTrue("back with the game", playingSoon(p, true));

		if (!GameMenu.menuOpen) {
			p.tap(20, 460);
			p.frames(1500);
		}
		PlayTaps.tapRing(p, MUSIC);
		assertFalse(playingSoon(p, false));
		// The platform reports the button sound loaded, on the first tap's load, while a coin
		// sound asked for after it is still loading.
		ShadowSoundPool pool = shadowOf(ReflectionHelpers.<SoundPool>getStaticField(SoundPlayer.class, "primaryPool"));
		SoundPlayer.playSound(R.raw.coin_sud);
		pool.notifyResourceLoaded(R.raw.button_sud, true);
		p.frames(500);
		assertTrue("a button sounds", pool.wasResourcePlayed(R.raw.button_sud));
		assertTrue("the button keeps its sample", SoundPlayer.loadedSounds.containsKey(R.raw.button_sud));
		assertFalse("the coin keeps its own sample", SoundPlayer.loadedSounds.containsKey(R.raw.coin_sud));
		PlayTaps.tapRing(p, MUSIC);
		assertTrue("music on again plays a track", playingSoon(p, true));

		PlayTaps.tapRing(p, SOUND);
		pool.clearPlayed();
		PlayTaps.tapRing(p, MUSIC);
		p.frames(500);
		assertFalse("no sound once it is off", pool.wasResourcePlayed(R.raw.button_sud));
	}
}
