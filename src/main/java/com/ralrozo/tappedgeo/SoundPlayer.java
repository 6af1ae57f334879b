/*
 * Plays sound resources through two SoundPools of 20 streams each, loading each resource on first
 * use. playSound loads into the primary pool and playSoundOn into the secondary pool. Each records
 * the load id against the resource id; when the load reports success, the pair is cached in
 * loadedSounds and the sound plays. Later calls for a cached resource skip loading and go straight
 * to playLoaded, which plays on a background task. initPools must run before any sound is played.
 */
package com.ralrozo.tappedgeo;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;

import java.util.HashMap;

public class SoundPlayer {
	/**
	 * Maps resource id to SoundPool sample id; both pools share this map, and only successful
	 * loads add to it.
	 */
	public static HashMap<Integer, Integer> loadedSounds = new HashMap<Integer, Integer>();
	private static SoundPool primaryPool;
	private static SoundPool secondaryPool;
	/**
	 * Maps load id to resource id for loads still in progress, with one map per pool.
	 */
	private static HashMap<Integer, Integer> pendingPrimary = new HashMap<Integer, Integer>();
	private static HashMap<Integer, Integer> pendingSecondary = new HashMap<Integer, Integer>();

	public static void initPools() {
		// API 21 and later build pools with AudioAttributes; older versions use the deprecated
		// constructor with the music stream.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			AudioAttributes primaryAttribs = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_GAME).build();
			AudioAttributes secondaryAttribs = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_GAME).build();
			primaryPool = new SoundPool.Builder().setMaxStreams(20).setAudioAttributes(primaryAttribs).build();// primary pool
			secondaryPool = new SoundPool.Builder().setMaxStreams(20).setAudioAttributes(secondaryAttribs).build();// secondary pool
		} else {
			primaryPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 1);
			secondaryPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 1);

		}
	}

	public static void playSound(final int soundId) {
		if (!MainMenuScreen.isSoundOn()) {
			return;
		}
		if (SoundPlayer.loadedSounds.get(soundId) == null) {
			int loadId = SoundPlayer.primaryPool.load(AppContext.getContext(), soundId, 1);
			SoundPlayer.pendingPrimary.put(loadId, soundId);
			// Replacing the listener on each load does no harm: the listener finds the resource
			// through pendingPrimary, so one listener serves every outstanding load.
			SoundPlayer.primaryPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
					Integer resId = SoundPlayer.pendingPrimary.remove(sampleId);
					if (resId == null) {
						return;
					}
					// Status 0 means success. A failed load is removed from the pending map and
					// never cached, so the next call loads it again.
					if (status == 0) {
						SoundPlayer.loadedSounds.put(resId, sampleId);
						playLoaded(resId, false);
					}
				}
			});
		} else {
			playLoaded(soundId, false);
		}
	}

	public static void playSoundOn(final int soundId, final boolean isSecondaryPool) {
		if (!MainMenuScreen.isSoundOn()) {
			return;
		}
		if (SoundPlayer.loadedSounds.get(soundId) == null) {
			int loadId = secondaryPool.load(AppContext.getContext(), soundId, 1);
			SoundPlayer.pendingSecondary.put(loadId, soundId);
			secondaryPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
					Integer resId = SoundPlayer.pendingSecondary.remove(sampleId);
					if (resId == null) {
						return;
					}
					if (status == 0) {
						SoundPlayer.loadedSounds.put(resId, sampleId);
						playLoaded(resId, true);
					}
				}
			});
		} else {
			playLoaded(soundId, true);
		}
	}

	public static void releaseSound(final int soundId) {
	}

	/**
	 * soundId must already be in loadedSounds, because the lookup unboxes the value; both callers
	 * in this class reach here only after caching it. looped only selects the secondary pool: the
	 * loop argument to play is 0 in both branches, with full volume, priority 1 and normal rate.
	 */
	public static void playLoaded(final int soundId, final boolean looped) {
		new AsyncTask<String, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(String... params) {
				int spId = SoundPlayer.loadedSounds.get(soundId);
				if (spId != 0) {
					if (looped) {
						SoundPlayer.secondaryPool.play(spId, 1f, 1f, 1, 0, 1f);
					} else {
						SoundPlayer.primaryPool.play(spId, 1f, 1f, 1, 0, 1f);
					}
				}
				return true;
			}
		}.execute(new String[0]);
	}
}
