// Stands in for Play Billing's BillingClient: a client with no store behind it, which answers unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored, where Play Billing keeps it for the client.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {

        private PurchasesUpdatedListener purchasesUpdatedListener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            purchasesUpdatedListener = listener;
            return this;
        }

        /**
         * Nothing to enable: no purchase, pending or not, is ever reported here.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds with no listener and without enablePendingPurchases, where Play Billing throws
         * IllegalArgumentException for either.
         */
        public BillingClient build() {
            return new BillingClient(purchasesUpdatedListener);
        }
    }

    /**
     * The setup always succeeds, reported later on the main thread.
     */
    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(result(BillingResponseCode.OK));
            }
        });
    }

    /**
     * No product is on sale: the details list is empty.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params,
                                     final SkuDetailsResponseListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(result(BillingResponseCode.OK),
                        new ArrayList<SkuDetails>());
            }
        });
    }

    /**
     * Every purchase flow ends cancelled, with no purchase.
     */
    public void launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Returns nothing here, where Play Billing returns a BillingResult for the launch; the
        // cancellation arrives only through the listener.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(
                        result(BillingResponseCode.USER_CANCELED), null);
            }
        });
    }

    /**
     * Every feature, subscriptions included, is reported supported.
     */
    public BillingResult isFeatureSupported(String feature) {
        return result(BillingResponseCode.OK);
    }

    /**
     * Nothing is owned: the list is empty (and may be added to).
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK),
                new ArrayList<Purchase>());
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Answers ITEM_NOT_OWNED for every token, as no purchase exists here.
                listener.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED),
                        params.getPurchaseToken());
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(
                        result(BillingResponseCode.ITEM_NOT_OWNED));
            }
        });
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }
}
