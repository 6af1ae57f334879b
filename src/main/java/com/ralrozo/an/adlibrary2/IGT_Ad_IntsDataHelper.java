/*
 * Base class holding the ad interval settings and the preference access for the interstitial
 * controller. It fetches one line of space-separated integers from uri on a background thread and
 * writes them to preferences and to the interval field. The listener is static, so every instance
 * shares it. initPreference must run before getAdInfoFromHttp, because storing a fetched result
 * uses adMonthEditor.
 */
package com.ralrozo.an.adlibrary2;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class IGT_Ad_IntsDataHelper {
	public static IGT_IntsAdListener igtIntsAdListener;

	public static String uri;
	public final int SKIP_AD_MAX_SECS = 10;
	final int nMiniTimeIntervalMinForAds = 2;
	final int nMaxTimeIntervalMinForAds = 60;

	public long intsAdBgScrStartTime = System.currentTimeMillis() / 1000L;

	/**
	 * Used when preferences hold no interval yet.
	 */
	int nDefTimeIntervalMinForNextAd = 3;
	int nTimeIntervalMinForNextAd = 3;

	SharedPreferences adMonthPref;
	SharedPreferences.Editor adMonthEditor;

	String key_startUp = "startUpStatusKey";
	String key_mins = "adIntervalMinsKey";
	String key_exitAd = "exitAdStatusKey";

	private boolean bShowingAdBgScr = false;

	public static void setIgtAdListener(IGT_IntsAdListener igtAdListener) {
		igtIntsAdListener = igtAdListener;
	}

	public interface IGT_IntsAdListener {

		public void IntsAdDisplayed();

	}

	/**
	 * Mode 0 is private mode; this must run before any read or write of the interval settings.
	 */
	public void initPreference(Context aContext) {

		adMonthPref = aContext.getSharedPreferences("admonthpref", 0);
		adMonthEditor = adMonthPref.edit();

	}

	public boolean setAdBgScreenStatus(boolean bAdBgscreen) {
		bShowingAdBgScr = bAdBgscreen;
		return bAdBgscreen;
	}

	public void getAdInfoFromHttp(final Context aContext) {
	// Without an address the stored settings stay as they are.
	if (uri == null) {
		return;
	}

	System.out.println("thiint in getadinfophp");
	// Background thread: reads the ad settings from the server
			new Thread(new Runnable() {
				public void run() {
					HttpURLConnection urlConnection = null;
					try {

						URL url = new URL(uri);

						urlConnection = (HttpURLConnection) url
								.openConnection();
						
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(urlConnection.getInputStream()));
						String result = "";
						String tmp;
						// Lines are joined with no separator, so a reply of "5" and "3" on two
						// lines reads as "53".
						while ((tmp = reader.readLine()) != null) {
							result += tmp;
						}
						// For a reply "1 4", two tokens store startup 1 and interval 4. Three or
						// four tokens also store the third token as the exit flag, five or six
						// tokens store exit 0, and any other count stores nothing.
						String[] strSplit = result.split(" ");

						if (strSplit.length == 2)
						{
							int nStartUp = Integer.parseInt(strSplit[0]);
							int nMin = Integer.parseInt(strSplit[1]);
							putValuesInPref(nStartUp, nMin);
						} else if(strSplit.length==3||strSplit.length==4){
							int nStartUp = Integer.parseInt(strSplit[0]);
							int nMin = Integer.parseInt(strSplit[1]);
							int nExitAd = Integer.parseInt(strSplit[2]);
							putValuesInPref(nStartUp, nMin, nExitAd);

						}
						else if(strSplit.length==5||strSplit.length==6){
							int nStartUp = Integer.parseInt(strSplit[0]);
							int nMin = Integer.parseInt(strSplit[1]);
							putValuesInPref(nStartUp, nMin,0);
						}
						

						

					} catch (MalformedURLException e) {
						
						e.printStackTrace();
					} 
					
					catch (IOException | NumberFormatException e) {
						e.printStackTrace();
					} 
					finally {
						if (urlConnection != null)
							urlConnection.disconnect();
					}
				}
			}).start();

		
	}
	
	/**
	 * An interval below 2 is raised to 2, while 60 or more is rejected and leaves both the field
	 * and the preferences unchanged; for example, 0 stores 2 and 75 stores nothing.
	 */
	private void putValuesInPref(int nStartUp, int nMin, int exitAd) {
		
		if (nMin < nMiniTimeIntervalMinForAds){
			nMin = nTimeIntervalMinForNextAd=nMiniTimeIntervalMinForAds;
		}

		if (nMin >= nMaxTimeIntervalMinForAds){
			return;
		}
		nTimeIntervalMinForNextAd=nMin;
		adMonthEditor.putInt(key_startUp, nStartUp);
		adMonthEditor.putInt(key_mins, nMin);
		adMonthEditor.putInt(key_exitAd, exitAd);
		adMonthEditor.commit();
		
		System.out.println("thiinttestvaluefromphp start  "+ nStartUp);
		System.out.println("thiinttestvaluefromphp time  "+ nTimeIntervalMinForNextAd);
		System.out.println("thiinttestvaluefromphp exit  "+ exitAd);
		
		
		
	}
	/**
	 * Same interval rules as the three-argument form, but the stored exit flag is left as it was.
	 */
	private void putValuesInPref(int nStartUp, int nMin) {
		
		
		if (nMin < nMiniTimeIntervalMinForAds){
			nMin = nTimeIntervalMinForNextAd=nMiniTimeIntervalMinForAds;
		}

		if (nMin >= nMaxTimeIntervalMinForAds){
			return;
		}
		nTimeIntervalMinForNextAd=nMin;
		adMonthEditor.putInt(key_startUp, nStartUp);
		adMonthEditor.putInt(key_mins, nMin);
		adMonthEditor.commit();
		
		System.out.println("seladtestvaluefromphp"+ nTimeIntervalMinForNextAd);
		
		
	}
}
