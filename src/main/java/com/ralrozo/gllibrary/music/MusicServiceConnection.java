/*
 * Receives the MusicService binding, keeps the service in a static field for getService, and on
 * connection starts the fade-in recorded by start2 when nothing plays, the screen was on and
 * playback isn't suspended.
 */
package com.ralrozo.gllibrary.music;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class MusicServiceConnection implements ServiceConnection  {

		private static MusicService service;
		
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			MusicService.connected = true;
			service = ((MusicService.LocalBinder) binder).getService();
			if (service != null) {
				// Now start playing music if need to
				if (!MusicService.isPlaying()) {
					if (MusicService.screenOn && !MusicService.suspended) {
						service.playWithFadeIn(MusicService.fadeDuration);
					}
				}
			}
		}

		/**
		 * Leaves the stored service and the connected flag unchanged.
		 */
		@Override
		public void onServiceDisconnected(ComponentName className) {
		}
		
		public static MusicService getService() {
			return service;
		}
}
