/*
 * Asks a time server, by POST, for the current time and uses it to turn the stored unlimited-life
 * expiry into a device-clock deadline. The URL comes from the igt.servertime.url system property,
 * with a built-in default. The first line of the response is read as seconds and converted to
 * milliseconds. applyServerTime then passes the result to AdControl and updates the unlimited-life
 * keys that LifeManager.isUnlimited checks.
 */
package com.ralrozo.tappedgeo;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ServerTimeTask extends AsyncTask<Object, Integer, Long> {
	/**
	 * Static, so a run that gets an empty response returns whatever value the last run stored.
	 */
	private static long lastServerTime;

	@Override
	protected Long doInBackground(Object[] objects) {
		return fetchServerTime(objects);
	}

	@Override
	protected void onPostExecute(Long l) {
		applyServerTime(l);
	}

	protected Long fetchServerTime(Object... objects) {
		HttpURLConnection urlConnection = null;
		BufferedReader reader = null;
		try {
			URL url = new URL(System.getProperty("igt.servertime.url", "https://www.server.example/fb/android/igt_tapgeo_sertim.php"));
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(10000); // 10 Seconds.
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			InputStream in = urlConnection.getInputStream();
			InputStreamReader isw = new InputStreamReader(in);
			reader = new BufferedReader(isw);
			String one = reader.readLine();
			if (null != one) {
				lastServerTime = Long.parseLong(one) * 1000;
				AdControl.serverTimeValid = true;
			}
			reader.close();
		} catch (IOException e) {
			// On a connection failure the device clock stands in and serverTimeValid is cleared,
			// so applyServerTime leaves the life keys alone.
			lastServerTime = System.currentTimeMillis();
			AdControl.serverTimeValid = false;
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ignored) {
				}
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return lastServerTime;
	}

	protected void applyServerTime(Long result) {
		if(AdControl.adFlag != 0) {
			AdControl.setServerTime(result);
		}
		if(AdControl.serverTimeValid) {
			long unlimitedUntil = LifeManager.loadLong("UnLtdLifeTime");
			// Time left on the unlimited period, measured against server time. For example, an
			// expiry 900,000 ms past the server time gives a local deadline of now + 900,000. An
			// expiry already past clears both keys, but only if one was set.
			long serverDiff = unlimitedUntil - result;
			if(serverDiff > 0){
				LifeManager.saveLong("UnLtdLifeTimeLoacal", System.currentTimeMillis()+serverDiff);
			} else 	if(unlimitedUntil > 0){
				LifeManager.saveLong("UnLtdLifeTime", 0l);
				LifeManager.saveLong("UnLtdLifeTimeLoacal", 0l);
			}
		}
	}
}
