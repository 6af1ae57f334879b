/*
 * Plays one looping track through a static MediaPlayer shared by all instances, fading by timer
 * tasks that step a 0 to 100 volume percentage mapped onto a logarithmic player volume. start2
 * prepares the track silently and binds the service; MusicServiceConnection then starts the
 * fade-in once bound, if the screen was on and playback isn't suspended. Fade-out pauses,
 * stopWithFade stops and re-prepares, and onError drops the player so the next start2 creates a
 * new one.
 */
package com.ralrozo.gllibrary.music;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import java.util.Timer;
import java.util.TimerTask;

public class MusicService extends Service implements
		MediaPlayer.OnErrorListener {

	private static int musicResId;
	/**
	 * Shared by every fade timer and by adjustVolume.
	 */
	private static int volumePercent;
	private static MediaPlayer player;
	private static MusicServiceConnection connection;
	/**
	 * While true, playWithFadeIn returns without starting anything; it does not pause current
	 * playback.
	 */
	static boolean suspended = false;
	/**
	 * Sampled by start2 and read by the connection callback.
	 */
	static boolean screenOn;
	static boolean connected;
	static int fadeDuration;

	private final IBinder binder = new LocalBinder();

	/**
	 * Lets an in-process client reach this instance from the binder returned by onBind.
	 */
	public class LocalBinder extends Binder {
		MusicService getService() {
			return MusicService.this;
		}
	}

	public static void start2(Context context, int musicId, int fadeInDuration) {

		// One connection for every call, so binding again adds no second connection.
		if (connection == null)
			connection = new MusicServiceConnection();

		// get values
		musicResId = musicId;
		fadeDuration = fadeInDuration;
		// Checked once here, so the later callback uses the state at the time of the call.
		screenOn = ((PowerManager) context
				.getSystemService(Context.POWER_SERVICE)).isScreenOn();
		// if need, prepare track
		if (player == null) {
			prepareTrack(context, musicResId, fadeDuration);
			// Paused only if playing, so nothing plays before the service connection decides.
			if (isPlaying())
				player.pause();

		}

		// make a service connection
		bindMusicService(context);
	}

	private static void bindMusicService(Context context) {
		try {
			// BIND_AUTO_CREATE creates the service if needed; a failure is only logged, so the
			// caller carries on without music.
			context.bindService(new Intent(context, MusicService.class),
					connection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			System.err.println("--Music Service Initialization Error");
		}
	}

	/**
	 * Returning false makes MediaPlayer go on to call its completion listener.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (player != null) {
			try {
				try {
					player.stop();
				} catch (IllegalStateException e) {
					// A player in the error state cannot be stopped; it is released below.
				}
				player.release();
			} finally {
				// Nulling in finally makes isPlaying report false and lets start2 prepare a new
				// player.
				player = null;
			}
		}
		return false;
	}

	private static void prepareTrack(Context context, int musicId,
			int fadeInDuration) {
		// prepare media
		if (player != null)
			player.release();
		// MediaPlayer.create returns an already prepared player, so start can follow without
		// prepare.
		player = MediaPlayer.create(context, musicId);
		player.setLooping(true);
	}

	public void resumeWithFade(int fadeInDuration) {
		if (player != null && !(isPlaying()))
			playWithFadeIn(fadeInDuration);
	}

	public void prepareAndPlay(Context context, int musicId,
			final int fadeInDuration) {
		prepareTrack(context, musicId, fadeInDuration);
		(new Thread(new Runnable() {
			@Override
			public void run() {
				playWithFadeIn(fadeInDuration);
			}
		})).start();
	}

	/**
	 * Each timer step adds 1 percent at fadeInDuration/100 ms; 2000 ms gives 20 ms steps, while 50
	 * ms rounds to 0 and is raised to 1 ms, so the fade lasts about 100 ms.
	 */
	void playWithFadeIn(final int fadeInDuration) {
		if (suspended)
			return;

		// set start volume
		if (fadeInDuration > 0)
			volumePercent = 0;
		else
			volumePercent = 100;
		adjustVolume(0);

		// start playing
		try {
			if (player != null && !(isPlaying())) {
				// Registered before start so errors during playback reach onError.
				player.setOnErrorListener(this);
				player.start();
			}
		} catch (Exception exception) {
			System.err.println("--Music Play Timer Thread Error");
		}

		// start change volume
		if (fadeInDuration > 0) {
			// start increasing volume
			final Timer timer = new Timer(true);
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					try {
						adjustVolume(+1);

						if (volumePercent == 100) {
							// stop task
							timer.cancel();
							timer.purge();
						}
					} catch (Exception exception) {
						System.err.println("--Music Play Timer Thread Error");
					}
				}
			};
			int delay = fadeInDuration / 100;
			if (delay == 0) {
				delay = 1;
			}
			timer.schedule(timerTask, delay, delay);
		}
	}

	/**
	 * Pausing at zero volume keeps the position, so resumeWithFade continues the track.
	 */
	public void fadeOut(final int fadeOutDuration) {

		// set start volume
		if (fadeOutDuration > 0)
			volumePercent = 100;
		else
			volumePercent = 0;
		adjustVolume(0);

		// start change volume
		if (fadeOutDuration > 0) {
			final Timer timer = new Timer(true);
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					try {
						adjustVolume(-1);
						if (volumePercent == 0) {
							// pause playing
							if ((player != null) && isPlaying())
								player.pause();
							// stop task
							timer.cancel();
							timer.purge();
						}
					} catch (Exception exception) {
						System.err.println("--Music Pause Timer Thread Error");
					}
				}
			};
			int delay = fadeOutDuration / 100;
			if (delay == 0)
				delay = 1;

			timer.schedule(timerTask, delay, delay);
		} else if ((player != null) && isPlaying()) {
			player.pause();
		}
	}

	/**
	 * Clamps the percentage, then maps it to 1 - ln(100 - p)/ln(100): 0 gives 0, 50 gives about
	 * 0.15, 90 gives 0.5, and 100 gives ln(0), negative infinity, so the result is clamped to 1.
	 */
	private static void adjustVolume(int percent) {
		volumePercent += percent;
		if (volumePercent < 0) {
			volumePercent = 0;
		} else if (volumePercent > 100) {
			volumePercent = 100;
		}

		float logVolume = (1 - (float) Math.log(100 - volumePercent)
				/ (float) Math.log(100));
		if (logVolume < 0) {
			logVolume = 0;
		} else if (logVolume > 1) {
			logVolume = 1;
		}
		

		if (player != null)
			try {
				player.setVolume(logVolume, logVolume);
			} catch (Exception exception) {
				System.err.println("--Music Stop Play Timer Thread Error");
			}
	}

	public void stopWithFade(final int fadeOutDuration) {

		try {

			// set start volume
			if (fadeOutDuration > 0)
				volumePercent = 100;
			else
				volumePercent = 0;
			adjustVolume(0);

			// start change volume
			if (fadeOutDuration > 0) {
				final Timer timer = new Timer(true);
				TimerTask timerTask = new TimerTask() {
					@Override
					public void run() {
						adjustVolume(-1);
						if (volumePercent == 0) {
							// stop playing
							try {
								if ((player != null) && isPlaying()) {
									// After stop, the player must be prepared again before it can
									// start, so the next play begins from the start of the track.
									player.stop();
									player.prepare();
								}
								
							} catch (Exception e) {
								e.printStackTrace();
							}
							// stop task
							timer.cancel();
							timer.purge();
						}
					}
				};
				int delay = fadeOutDuration / 100;
				if (delay == 0) {
					delay = 1;
				}
				timer.schedule(timerTask, delay, delay);
			} else if ((player != null) && isPlaying()) {
				player.stop();
				player.prepare();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}

	public static void suspend() {
		suspended = true;
	}

	public static void resume() {
		suspended = false;
	}

	/**
	 * Any exception from the player, such as after release, counts as not playing.
	 */
	public static boolean isPlaying() {

		if (player != null) {

			try {
				return player.isPlaying();

			} catch (Exception e) {

			}
		}

		return false;
	}

}
