/*
 * Keeps one rewarded video ad from the Google Mobile Ads SDK in static state, loads and shows it,
 * and enforces a cool-down between views. init must run first. It stores the context and opens a
 * private SharedPreferences file, then reads the stored cool-down and may fetch a new one from a
 * remote address on a background thread. It also creates a Handler that turns cacheRewardVideo and
 * ShowRewardVideo calls into load and show steps. Load callbacks record the ad and its
 * availability flag. Dismissal reloads the ad and stores the time watched, which
 * getRewardVideoAdStatus and getRemainingTime measure against.
 */
package com.ralrozo.an.adlibrary2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class IGT_Ad_RewardVideoAdManager {

    /**
     * Set true by init; nothing in this class reads it.
     */
    public static boolean videoAdInstatiated= false;
    /**
     * init replaces this with its ad unit before any load is requested.
     */
    private static String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    /**
     * Key for the time the last shown ad was dismissed, in epoch milliseconds.
     */
    protected static String LAST_VIDEO_WATCHED_TIME_PREF_MS = "lastVideoWatchedTimePrefKey";
    /**
     * Despite the key name, the value stored here is minutes: assignValues writes the fetched
     * minutes, and every reader multiplies by 60.
     */
    private static final String TIME_INTERVAL_IN_SECS_PREF = "timeIntervalInSecsPrefKey";

    private static SharedPreferences videoPref;
    public static String ZONE_ID;

    private static RewardedAd mRewardedAd;
    private static boolean bRewardVideoAdLoaded = false;
    /**
     * Counts reloads after show failures. It is capped at 3 and reset on dismissal and on each
     * load message.
     */
    private static int onFailedToLoadAdCount;

    private static int videoDefaultTimeInMins;
    /**
     * Cool-down in seconds used by the status and remaining-time checks, always derived as stored
     * minutes times 60.
     */
    private static int videoTimeIntervalInSecs;

    static Context context;

    protected static SharedPreferences.Editor videoEdit;
    private static String phplink;

    /**
     * Null until init runs, so cacheRewardVideo and ShowRewardVideo do nothing before then.
     */
    private static Handler RewardVideoHandler;
    private static int MSG_REWARD_SHOW_AD = 1;
    private static int MSG_REWARD_LOAD_AD = 2;
    private static IGT_Ad_RewardVideoAdManager.VideoRewardListener videoRewardListener;

    public interface VideoRewardListener
    {
        void rewardForVideoAd(RewardItem rewardItem);
        void rewardedVideoAdClosed();
    }
    public static void setVideoRewardListner(IGT_Ad_RewardVideoAdManager.VideoRewardListener listner)
    {
        videoRewardListener = listner;
    }

    public static void cacheRewardVideo(){
        if(RewardVideoHandler!=null)
            RewardVideoHandler.sendEmptyMessage(MSG_REWARD_LOAD_AD);
    }

    public static void ShowRewardVideo(){
        if(RewardVideoHandler!=null) {
            Log.d("Ads", "" + RewardVideoHandler);
            RewardVideoHandler.sendEmptyMessage(MSG_REWARD_SHOW_AD);
        }
    }

    /**
     * True from onAdLoaded until a show fails or the ad is dismissed.
     */
    public static boolean isRewardVideoAvailable() {
        return bRewardVideoAdLoaded;
    }

    /**
     * Runs on the background thread started by init. A URL or I/O failure falls back to the stored
     * interval. Lines are joined with no separator, so only spaces inside lines divide fields.
     */
    private static void readValuesFromPhp(String phplink) {
        BufferedReader in = null;
        HttpURLConnection connection = null;

        try {
            final URL url = new URL(phplink);
            connection = (HttpURLConnection) url.openConnection();
            in = new BufferedReader(
                    new InputStreamReader(connection.getInputStream()));

            String inputLine;
            String wholeString = "";
            while ((inputLine = in.readLine()) != null) {
                wholeString += inputLine;
            }
            assignValues(wholeString);

        } catch (MalformedURLException e) {
            e.printStackTrace();
            readValuesFromPref();
        } catch (IOException e) {
            e.printStackTrace();
           readValuesFromPref();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

    }

    // The response is space-separated; the position of the interval depends on the number of fields.
    private static void assignValues(String wholeString) {
        // Example: "a b c 15" has four fields, so 15 minutes comes from index 3. Five or six
        // fields use index 2, and any other count uses index 0. A non-number or empty field lands
        // in the catch.
        String[] outputArray = wholeString.split(" ");
        int intervalIdx=0;
        try {
            if (outputArray.length == 4) {
                intervalIdx = 3;
            }
            else if (outputArray.length == 5 || outputArray.length == 6) {
                intervalIdx = 2;
            }
            int timeIntervalInMins = Integer.parseInt(outputArray[intervalIdx]);
            System.out.println("reward:time from php ====" + timeIntervalInMins);

            // Only the preference changes here. The in-memory seconds pick it up when
            // readValuesFromPref or onAdShowedFullScreenContent next runs.
            videoEdit.putInt(TIME_INTERVAL_IN_SECS_PREF, (timeIntervalInMins));
            videoEdit.commit();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("reward:time from php Exception occurs ====");

            readValuesFromPref();
        }
    }

    private static void readValuesFromPref(){
        // Falls back to the minutes given to init when nothing is stored; 5 stored minutes give
        // 300 seconds.
        int timeIntervalPrefInSecs = videoPref.getInt(TIME_INTERVAL_IN_SECS_PREF, videoDefaultTimeInMins);
        videoTimeIntervalInSecs = timeIntervalPrefInSecs*60;
        System.out.println("reward:read value from pref is ====" + videoTimeIntervalInSecs);
    }

    private static void loadRewardVideoAD(){
        Bundle extras = new Bundle();
        extras.putBoolean("_noRefresh", true);

        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();

        RewardedAd.load(context,
                AD_UNIT_ID,
                adRequest,
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        // The rewardedAd variable is defined in the class's declaration.
                        mRewardedAd = rewardedAd;
                        Log.d("Ads","onRewardAdLoaded");

                        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.d("Ads","RewardAd failed to show");
                                bRewardVideoAdLoaded = false;
                                // Retries a load at most 3 times in a row, and only while the
                                // connectivity check passes.
                                if(onFailedToLoadAdCount < 3  && (IGT_Ad_IntsData.getIntsDataObj().hasInternetConn()==true)) {
                                    onFailedToLoadAdCount++;
                                    loadRewardVideoAD();
                                }
                            }


                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                Log.d("Ads","RewardAd Shown");
                                mRewardedAd = null;
                                // Re-reads the stored minutes, so a value fetched after init
                                // applies to the next wait.
                                videoTimeIntervalInSecs = videoPref.getInt(TIME_INTERVAL_IN_SECS_PREF, videoDefaultTimeInMins)*60;
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d("Ads","RewardAd was dismissed");
                                if(videoRewardListener!=null){
                                    videoRewardListener.rewardedVideoAdClosed();
                                }

                                // Starts loading the next ad at once; onAdLoaded sets the
                                // availability flag again when it arrives.
                                loadRewardVideoAD();

                                onFailedToLoadAdCount=0;
                                bRewardVideoAdLoaded = false;
                                // getRewardVideoAdStatus and getRemainingTime measure from this
                                // timestamp.
                                videoEdit.putLong(LAST_VIDEO_WATCHED_TIME_PREF_MS,
                                        System.currentTimeMillis());
                                videoEdit.commit();
                            }


                        });
                        bRewardVideoAdLoaded = true;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error.
                        mRewardedAd = null;
                        // No retry is made here; the next cacheRewardVideo or ShowRewardVideo call
                        // starts a new load.
                        Log.d("Ads",loadAdError.getMessage());
                    }
                });
    }

    private static void showRewardAd() {
        if (mRewardedAd != null) {
            Log.d("Ads","Reward Ad Obj = "+mRewardedAd);
            // The context given to init must be an Activity, or this cast throws.
            mRewardedAd.show((Activity) context, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    if(videoRewardListener!=null)
                    {
                        videoRewardListener.rewardForVideoAd(rewardItem);
                    }
                }
            });
        } else {
            // With no ad ready, a show request only starts a load and nothing is shown.
            loadRewardVideoAD();
        }
    }

    /**
     * Must be called on a thread with a Looper, since the Handler created below binds to the
     * calling thread's Looper and handles load and show there.
     */
    protected static void init(Context mCtx, String adUnitId, int timeIntervalInMin, String link) {
        context = mCtx;
        videoTimeIntervalInSecs = timeIntervalInMin*60;
        videoDefaultTimeInMins = timeIntervalInMin;
        AD_UNIT_ID = adUnitId;
        videoPref = context.getSharedPreferences("lastVideoWatchdTimePref", Context.MODE_PRIVATE);
        videoEdit = videoPref.edit();
        videoAdInstatiated = true;
        onFailedToLoadAdCount = 0;
        phplink = link;

        readValuesFromPref();
        // The network fetch runs off the calling thread; its result only reaches the stored
        // preference.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                System.out.println("reward: thread starts");
                readValuesFromPhp(phplink);
            }
        });
        // Without an address the stored interval read above stays.
        if (link != null) {
            thread.start();
        }

        RewardVideoHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                if (msg.what == MSG_REWARD_SHOW_AD) {
                    showRewardAd();
                }
                if (msg.what == MSG_REWARD_LOAD_AD) {
                    // Each load message restores the full retry budget before loading.
                    onFailedToLoadAdCount=0;
                    loadRewardVideoAD();
                }
            }
        };
        cacheRewardVideo();
    }

    public static boolean getRewardVideoAdStatus() {
        long currentTimeInMilliSecs = System.currentTimeMillis();
        // If no ad was ever watched, the default makes the elapsed time exactly one interval, so
        // the check passes.
        long lastVideoWatchedTime = videoPref.getLong(LAST_VIDEO_WATCHED_TIME_PREF_MS , currentTimeInMilliSecs-(videoTimeIntervalInSecs*1000));
        long timeDiff = currentTimeInMilliSecs-lastVideoWatchedTime;
        long availableTimeInMilliSecs = videoTimeIntervalInSecs*1000;
        // Example: with a 600 s interval the threshold is 599997 ms; an ad dismissed 300 s ago
        // gives 300000 ms and returns false.
        if(timeDiff >= availableTimeInMilliSecs-3) {

            return true;

        } else {

            return false;
        }
    }


    public static String getRemainingTime() {
        long currentTimeInMilliSecs = System.currentTimeMillis();
        long lastVideoWatchedTime = videoPref.getLong(LAST_VIDEO_WATCHED_TIME_PREF_MS,
                currentTimeInMilliSecs-(videoTimeIntervalInSecs*1000));
        // Example: a 600 s interval with 125 s elapsed gives 475 s, returned as "7m 55s". Elapsed
        // time past the interval clamps to "0m 0s".
        long timeInSecs = videoTimeIntervalInSecs-(currentTimeInMilliSecs-lastVideoWatchedTime)/1000;
        long secs = timeInSecs>=0?timeInSecs:0;
        int remainingTimeInMins = (int) (secs/60);
        int remainingTimeInSecs = (int) (secs%60);
        return remainingTimeInMins + "m " + remainingTimeInSecs + "s";
    }
}
