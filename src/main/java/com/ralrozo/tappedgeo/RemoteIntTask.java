/*
 * On a background thread, reads one integer from the URL passed as the first argument. Then, on
 * the main thread, stores it as IGT_GameActivity.latestVersionCode and asks that activity to show
 * an update alert if needed.
 */
package com.ralrozo.tappedgeo;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class RemoteIntTask extends AsyncTask<String, Integer, Integer> {
	@Override
	protected Integer doInBackground(String... strings) {
		return fetchRemoteInt(strings);
	}

	@Override
	protected void onPostExecute(Integer i) {
		applyResult(i);
	}

	protected Integer fetchRemoteInt(String... strings) {
		// Stays -1 when the connection fails, the body is empty or the first line is not a number.
		Integer result = -1;
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(strings[0]);
			urlConnection = (HttpURLConnection) url.openConnection();
			InputStream in = urlConnection.getInputStream();
			InputStreamReader isw = new InputStreamReader(in);
			BufferedReader reader = new BufferedReader(isw);
			String one = reader.readLine();
			if (null != one) {
				result = Integer.parseInt(one);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} finally {
			// Disconnects on every path, including after a caught exception.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return result;
	}

	protected void applyResult(Integer p) {
		IGT_GameActivity.latestVersionCode = p;
		IGT_GameActivity.showUpdateAlertIfNeeded();
	}
}
