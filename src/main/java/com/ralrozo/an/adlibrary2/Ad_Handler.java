/*
 * Static entry points a game calls to set up and drive its ads. They forward reward-video setup,
 * create the single interstitial controller and queue its first load, attach a panel to that
 * controller, and route show requests and back presses to it. ad_ints_init must run before
 * ad_panelints_initV3, because that method dereferences the controller without a null check.
 * ad_all_InitialInAppStatus sets a static flag that every interstitial load and show step reads.
 */
package com.ralrozo.an.adlibrary2;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.RelativeLayout;

public class Ad_Handler {

    public static void ad_RewardVideo_init(Activity activity,
                                           String adUnit,
                                           int timesOfShow,
                                           String host) {
        IGT_Ad_RewardVideoAdManager.init(activity, adUnit, timesOfShow, host);
    }

    public static void ad_ints_init(final Context gameActivityContext, final String adMobInterstitialId, final String url) {
        // The URL is set before the controller is built because its constructor calls
        // getAdInfoFromHttp, which returns without fetching when uri is null.
        IGT_Ad_IntsDataHelper.uri = url;
        IGT_Ad_IntsData.createIntsDataObj(gameActivityContext, adMobInterstitialId);
        // This builds the message handler and queues the first load; until it runs, show requests
        // send nothing.
        IGT_Ad_IntsData.getIntsDataObj().infoAdMobMedInts(gameActivityContext);
    }

    public static void ad_panelints_initV3(Context gameActivityContext, int id,
                                           RelativeLayout ral, String keyWrd, int ierrortime) {
        // Requires ad_ints_init to have run first, since getIntsDataObj returns null before that.
        IGT_Ad_IntsData.getIntsDataObj().createPanelobjV3(gameActivityContext, id, ral, keyWrd, ierrortime);
    }

    /**
     * The show request is only queued as a message; the handler later checks whether an ad is
     * loaded and whether the interval has passed.
     */
    public static void ad_ints_displayAd() {
        // No interstitial while the panel is showing
        if (IGT_Ad_IntsData.getIntsDataObj() != null && IGT_Ad_IntsData.getIntsDataObj().getPanelDataObjV3() != null) {
            if(IGT_Ad_IntsData.getIntsDataObj().getPanelDataObjV3().isShowing)
                return;
        }
        if (IGT_Ad_IntsData.getIntsDataObj() != null) {
            IGT_Ad_IntsData.getIntsDataObj().showOrLoadIntsByHandler();
        }
    }

    /**
     * When this runs before ad_ints_init with true, infoAdMobMedInts skips creating the handler,
     * so no interstitial is loaded for that controller.
     */
    public static void ad_all_InitialInAppStatus(boolean bAdFreeAppStatus) {
        if (bAdFreeAppStatus) {
            IGT_Ad_IntsData.bShowIntsAd = false;
        } else {
            IGT_Ad_IntsData.bShowIntsAd = true;
        }
    }

    /**
     * Returns true only when a visible panel consumed the press, as its own onBackPressed decides;
     * false tells the caller to handle back normally.
     */
    public static boolean ad_all_onBackPressed() {
        if (IGT_Ad_IntsData.getIntsDataObj() != null && IGT_Ad_IntsData.getIntsDataObj().getPanelDataObjV3() != null) {
            if (IGT_Ad_IntsData.getIntsDataObj().getPanelDataObjV3().isShowing) {
                return IGT_Ad_IntsData.getIntsDataObj().getPanelDataObjV3().onBackPressed();
            }
        }
        return false;
    }

    /**
     * The listener is stored statically and called right after each interstitial show.
     */
    public static void ad_ints_setIgtAdListener(IGT_Ad_IntsDataHelper.IGT_IntsAdListener igtAdListener) {
        IGT_Ad_IntsDataHelper.setIgtAdListener(igtAdListener);
    }

    public static boolean hasInternetConn(Context context) {

        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True when an active network exists and is connected or still connecting.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
}
