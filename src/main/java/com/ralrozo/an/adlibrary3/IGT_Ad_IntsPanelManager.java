/*
 * Serves as a Google Mobile Ads custom-event interstitial that forwards load and show calls to the
 * panel object held by IGT_Ad_IntsData. requestInterstitialAd binds the request's listener to that
 * panel and passes on the server parameters. It reports a load only when the panel type is top or
 * bottom and the panel says it is ready for that type; every other path reports a failure.
 * showInterstitial shows the panel and reports it opened, and the lifecycle callbacks do nothing.
 */
package com.ralrozo.an.adlibrary3;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.ralrozo.an.adlibrary2.IGT_Ad_IntsData;

public class IGT_Ad_IntsPanelManager implements CustomEventInterstitial {


    /**
     * Panel type codes compared with getPanelType and passed to isPanelAdReady.
     */
    public static int PanelType_Bottom = 2;
    public static int PanelType_Top = 1;


    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener listener,
                                      String serverParams, MediationAdRequest mediationAdRequest,
                                      Bundle customEventExtras) {

        System.out.println("Adscustom igtadtest PanelAdReached V3 serverparams = "+serverParams);

        // The listener is set whenever a panel object exists, so each branch below reports to this
        // request's listener.
        if (IGT_Ad_IntsData.getIntsDataObj().getPanelDataObjV3() != null) {
            IGT_Ad_IntsData.getIntsDataObj().getPanelDataObjV3().setAdListener(listener);
        }

        // A load can succeed only with both a panel object and a connection.
        if(IGT_Ad_IntsData.getIntsDataObj().getPanelDataObjV3() != null
            && IGT_Ad_IntsData.getIntsDataObj().hasInternetConn() == true) {

            if (serverParams != null) {
                IGT_Ad_IntsData.getIntsDataObj().getPanelDataObjV3().setServerParams(serverParams);
            }
            // A null serverParams, or a panel type other than 1 or 2, reaches the final else and
            // fails.
            if ((serverParams != null)
                    && IGT_Ad_IntsData.getIntsDataObj().getPanelDataObjV3().getPanelType() == PanelType_Bottom) {
                if (IGT_Ad_IntsData.getIntsDataObj().getPanelDataObjV3().isPanelAdReady(PanelType_Bottom)) {
                    System.out.println("Adscustom notify to admob bottom received");
                    IGT_Ad_IntsData.getIntsDataObj().getPanelDataObjV3().notifyAdLoaded();
                }
                else {
                    IGT_Ad_IntsData.getIntsDataObj().getPanelDataObjV3().notifyAdFailedToLoad();
                }
            } else if ((serverParams != null)
                    && IGT_Ad_IntsData.getIntsDataObj().getPanelDataObjV3().getPanelType() == PanelType_Top) {
                if (IGT_Ad_IntsData.getIntsDataObj().getPanelDataObjV3().isPanelAdReady(PanelType_Top) ) {
                    System.out.println("Adscustom notify to admob top received");
                    IGT_Ad_IntsData.getIntsDataObj().getPanelDataObjV3().notifyAdLoaded();
                }
                else {
                    IGT_Ad_IntsData.getIntsDataObj().getPanelDataObjV3().notifyAdFailedToLoad();
                }
            }
            else {
                IGT_Ad_IntsData.getIntsDataObj().getPanelDataObjV3().notifyAdFailedToLoad();
            }
        }
        else if (IGT_Ad_IntsData.getIntsDataObj().getPanelDataObjV3() != null) {
                // Panel present but no connection: fail through the panel, which now holds this
                // request's listener.
                IGT_Ad_IntsData.getIntsDataObj().getPanelDataObjV3().notifyAdFailedToLoad();
        }
        else {
                // With no panel object no listener was bound, so the failure goes straight to the
                // SDK's listener as an internal error.
                listener.onAdFailedToLoad(new AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, "No panel ad data", IGT_Ad_IntsPanelManager.class.getName()));
        }
    }


    @Override
    public void showInterstitial() {


        // Does nothing when no panel object exists, so no opened event is sent.
        if(IGT_Ad_IntsData.getIntsDataObj().getPanelDataObjV3()!=null) {
            IGT_Ad_IntsData.getIntsDataObj().getPanelDataObjV3().showPanelAd();
            // Opened is reported only after showPanelAd has been called.
            IGT_Ad_IntsData.getIntsDataObj().getPanelDataObjV3().notifyAdOpened();
            System.out.println("Adscustom igtadtest PanelAdShownType v3 = " + IGT_Ad_IntsData.getIntsDataObj().getPanelDataObjV3().getPanelType());
        }


    }

    /**
     * These lifecycle callbacks are left empty, so the panel gets no destroy, pause or resume
     * signal from here.
     */
    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }
}
