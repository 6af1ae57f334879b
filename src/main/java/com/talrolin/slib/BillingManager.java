/*
 * Wraps the billing library's client for one activity. The constructor connects and, once
 * connected, tells the listener setup is done and queries owned purchases. Callers register
 * product IDs with addSkuIDs, then call setSkuDetails, which stores the signature key and fetches
 * product details, caching each price in shared preferences and each detail object in memory for
 * initiatePurchaseFlow. Store callbacks and query results both end in onPurchasesUpdated, which
 * passes each purchase through handlePurchase: a signature check, then a consume for consumable
 * IDs or an acknowledgement for the rest, with a persistent purchased flag. Every request goes
 * through executeServiceRequest, which runs it at once or after reconnecting.
 */
package com.talrolin.slib;

import static com.android.billingclient.api.BillingClient.BillingResponseCode.OK;
import static com.android.billingclient.api.BillingClient.BillingResponseCode.USER_CANCELED;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Handles all the interactions with Play Store (via Billing library), maintains connection to
 * it through BillingClient and caches temporary states/data if needed
 */
public class BillingManager implements PurchasesUpdatedListener{
    private static final String TAG = "BillingManager";
    /**
     * Static, so the key stored by setSkuDetails is shared by every instance and used by
     * verifyValidSignature for each purchase.
     */
    private static String BASE_64_ENCODED_PUBLIC_KEY;
    private BillingClient mBillingClient;
    /**
     * Purchase tokens already sent for consumption or acknowledgement. It is created lazily and
     * shared by both paths, so each token is sent at most once per instance.
     */
    private Set<String> mTokensToBeConsumed;
    private final Activity mActivity;
    private final BillingUpdatesListener mBillingUpdatesListener;
    /**
     * Set true only on an OK setup result and false on disconnect; executeServiceRequest reads it
     * to decide whether to reconnect first.
     */
    private boolean mIsServiceConnected;
    /**
     * Product IDs in registration order, sent as the query list by setSkuDetails; duplicates are
     * kept as added.
     */
    private List<String> skuList;
    /**
     * Maps each registered product ID to whether it is consumable; handlePurchase logs IDs absent
     * from this map as invalid and grants nothing for them.
     */
    private HashMap<String,Boolean> mapIsSkuConusmeable;
    /**
     * Detail objects keyed by product ID, filled by the details query. initiatePurchaseFlow reads
     * its entry from here, so that query must have finished first.
     */
    private HashMap<String, SkuDetails> map_skuDetails;
    /**
     * Purchases handled since the last successful query. Store callbacks append to it without
     * clearing, so it grows until onQueryPurchasesFinished clears it.
     */
    private final List<Purchase> mPurchases = new ArrayList<>();
    // Default value of mBillingClientResponseCode until BillingManager was not yeat initialized
    @BillingResponseCode
    private int mBillingClientResponseCode = BillingResponseCode.SERVICE_DISCONNECTED;
    /**
     * Name of the private preferences file that holds cached prices and the IsPurchased flag.
     */
    private final String IGT_billingPref="billingPref";
    private SharedPreferences.Editor billingEditor;
    private SharedPreferences billingPreference;
    private final Context mContext;

    public BillingManager(Context _Context, Activity from, BillingUpdatesListener updatesListener) {
        Log.d(TAG, "Creating Billing client.");
        mActivity = from;
        mContext = _Context;
        mBillingUpdatesListener = updatesListener;
        // Passing this object as the listener routes every store purchase result into
        // onPurchasesUpdated below.
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).enablePendingPurchases().build();
        skuList = new ArrayList<>();
        map_skuDetails = new HashMap<>();
        mapIsSkuConusmeable = new HashMap<>();
        Log.d(TAG, "Starting setup.");
        // The preferences and editor are ready before the connection starts, because the success
        // callback's purchase query writes through billingEditor in handlePurchase.
        billingPreference = mContext.getSharedPreferences(IGT_billingPref, Context.MODE_PRIVATE);
        billingEditor= billingPreference.edit();
        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        // It also starts to report all the new purchases through onPurchasesUpdated() callback.
        try{
            // The runnable runs only on an OK setup result; after a failed setup the listener is
            // never told, and the code is only kept in mBillingClientResponseCode.
            startServiceConnection(new Runnable() {
                @Override
                public void run() {
                    // Notifying the listener that billing client is ready
                    mBillingUpdatesListener.onBillingClientSetupFinished();
                    // IAB is fully set up. Now, let's get an inventory of stuff we own.
                    Log.d(TAG, "Setup successful. Querying inventory.");
                    // Querying right after setup sends previously owned purchases through
                    // handlePurchase as well, not only ones bought in this session.
                    queryPurchases();
                }});
        }catch (Exception e)
        {
            Log.d(TAG,"Setup "+e);
        }

    }

    /**
     * Start a set up of BillingClient and establish a connection to Billing library service.
     * @param executeOnSuccess useful action to re-run after successful set up
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        try{
            // startConnection reports asynchronously, so the callback decides whether
            // executeOnSuccess runs, not this method.
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    int billingResponseCode = billingResult.getResponseCode();
                    Log.d(TAG, "Setup finished. Response code: " + billingResponseCode);

                    if (billingResponseCode == OK) {
                        mIsServiceConnected = true;
                        if (executeOnSuccess != null) {
                            executeOnSuccess.run();
                        }
                    }
                    // Stored for every setup result, after the success runnable has run, so
                    // resumeBilling re-queries only once an attempt has returned OK. A later
                    // disconnect does not reset it.
                    mBillingClientResponseCode = billingResponseCode;
                }
                @Override
                public void onBillingServiceDisconnected() {
                    // Only the flag is cleared here; reconnecting waits until the next
                    // executeServiceRequest call.
                    mIsServiceConnected = false;
                }
            });
        }catch (Exception e)
        {
            Log.d(TAG,"Start Connection"+e);
        }

    }

    /**
     * Must be called before setSkuDetails, which sends skuList as it stands. Adding an ID again
     * appends a duplicate and overwrites its consumable flag.
     */
    public void addSkuIDs(String skuid,boolean isconsumable)
    {
        skuList.add(skuid);
        mapIsSkuConusmeable.put(skuid,isconsumable);
    }

    /**
     * Stores the given string as the signature key, then queries in-app details for every
     * registered ID.
     */
    public void setSkuDetails(String token)
    {
        BASE_64_ENCODED_PUBLIC_KEY=token;

        try{
            executeServiceRequest(new Runnable() {
                @Override
                public void run() {
                    SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
                    // Only the in-app type is queried, so subscription IDs get no details and no
                    // cached price.
                    skuDetailsParamsBuilder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    mBillingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                    // Process the result.
                                    Log.d(TAG, "Setup SkuDetails finished. Response code: " + billingResult.getResponseCode());
                                    if (billingResult.getResponseCode() == OK && skuDetailsList != null) {
                                        for (SkuDetails skuDetails : skuDetailsList) {
                                            String sku = skuDetails.getSku();
                                            String price = skuDetails.getPrice();

                                            // Prices are saved under "productprice" plus the ID,
                                            // for example ID coins10 gives key
                                            // productpricecoins10, which getProductPrice reads
                                            // back. Each price is committed inside the loop.
                                            billingEditor.putString("productprice"+sku,price);
                                            billingEditor.commit();
                                            map_skuDetails.put(sku,skuDetails);
                                            Log.d(TAG, "Sku Deatils "+sku+" Price "+price);
                                        }

                                    } else {
                                        Log.d(TAG, "Setup SkuDetails finished. Response code: " + billingResult.getResponseCode());
                                    }
                                }
                            });
                }});
        }catch (Exception e)
        {
            Log.d(TAG,"SetSku"+e);
        }

    }

    /**
     * Returns the last cached price, or inAppPrice when no details query has ever succeeded for
     * this ID; cached prices persist across restarts.
     */
    public String getProductPrice(String skuid,String inAppPrice){
        return billingPreference.getString("productprice"+skuid,inAppPrice);
    }

    /**
     * Initiate the billing flow for an SKU.
     * @param skuid SKU of the product.
     */
    public void initiatePurchaseFlow(final String skuid) {
        try{
            executeServiceRequest(new Runnable() {
                @Override
                public void run() {
                    // The entry exists only after a successful setSkuDetails query that returned
                    // this ID.
                    final SkuDetails skuDetails = map_skuDetails.get(skuid) ;
                    Log.d(TAG, "Launching in-app purchase flow");
                    BillingFlowParams purchaseParams =
                            BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                    mBillingClient.launchBillingFlow(mActivity, purchaseParams);
                    // The listener is told the flow started as soon as launch is requested; the
                    // outcome arrives later through onPurchasesUpdated.
                    mBillingUpdatesListener.PurchaseStarted(skuid);
                }});
        }catch (Exception e)
        {
            Log.d(TAG,"InitPurchaseFlow"+e);
        }

    }

    /**
     * Runs given runnable using BillingClient. Assumes that connection was already established.
     * Will create one if needed.
     *
     * @param executeOnConnectionEstablished runnable to be run after connection to BillingClient
     * is established.
     */
    private void executeServiceRequest(Runnable executeOnConnectionEstablished) {
        // When disconnected, the request becomes the success runnable of a single reconnect, so it
        // runs only if that attempt returns OK; otherwise it is dropped with no callback.
        if (mIsServiceConnected) {
            executeOnConnectionEstablished.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time
            startServiceConnection(executeOnConnectionEstablished);
        }
    }


    /**
     * Asks the client synchronously; any non-OK code counts as unsupported and is logged as a
     * warning.
     */
    public boolean areSubscriptionsSupported() {
        int responseCode = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode();
        if (responseCode != OK) {
            Log.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == OK;
    }
    /**
     * Shows a cancelable dialog on mContext whose OK button only dismisses it; mContext must be
     * able to host a dialog.
     */
    private void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(mContext);
        bld.setMessage(message);
        bld.setCancelable(true);
        bld.setPositiveButton("OK", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id){
                dialog.dismiss();
            }
        });

        bld.create().show();
    }

    /**
     * Query purchases across various use cases and deliver the result in a formalized way through
     * a listener
     */
    public void queryPurchases() {
        try{
            executeServiceRequest(new Runnable() {
                @Override
                public void run() {
                    long time = System.currentTimeMillis();
                    // queryPurchases returns its result directly, so the logged time covers the
                    // whole call.
                    Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    Log.i(TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - time)
                            + "ms");
                    // If there are subscriptions supported, we add subscription rows as well
                    if (areSubscriptionsSupported()) {
                        Purchase.PurchasesResult subscriptionResult
                                = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                        Log.i(TAG, "Querying purchases and subscriptions elapsed time: "
                                + (System.currentTimeMillis() - time) + "ms");
                        Log.i(TAG, "Querying subscriptions result code: "
                                + subscriptionResult.getResponseCode()
                                + " res: " + subscriptionResult.getPurchasesList().size());

                        if (subscriptionResult.getResponseCode() == OK) {
                            // Subscription purchases are appended to the in-app result's own list,
                            // so one result carries both types onward while keeping the in-app
                            // response code.
                            purchasesResult.getPurchasesList().addAll(
                                    subscriptionResult.getPurchasesList());
                        } else {
                            Log.e(TAG, "Got an error response trying to query subscription purchases");
                        }
                    } else if (purchasesResult.getResponseCode() == OK) {
                        Log.i(TAG, "Skipped subscription purchases query since they are not supported");
                    } else {
                        Log.w(TAG, "queryPurchases() got an error response code: " +
                                purchasesResult.getResponseCode());
                    }
                    // Reached in every branch; onQueryPurchasesFinished discards results whose
                    // in-app code is not OK.
                    onQueryPurchasesFinished(purchasesResult);
                }});
        }catch (Exception e)
        {
            Log.d(TAG,"QueryPurchase"+e);
        }

    }

    /**
     * Handle a result from querying of purchases and report an updated list to the listener
     */
    private void onQueryPurchasesFinished(Purchase.PurchasesResult result) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (mBillingClient == null || result.getResponseCode() != OK) {
            Log.w(TAG, "Billing client was null or result code (" + result.getResponseCode()
                    + ") was bad - quitting");
            return;
        }
        Log.d(TAG, "Query inventory was successful.");
        // Update the UI and purchases inventory with new list of purchases
        mPurchases.clear();
        // After mPurchases is cleared, this synthetic OK result lets queried purchases take the
        // same path as store callbacks, so the listener receives only this query's verified
        // purchases.
        BillingResult billingResult = BillingResult.newBuilder().setResponseCode(OK).build();
        onPurchasesUpdated(billingResult, result.getPurchasesList());
    }

    /**
     * Re-queries only when the last connection attempt returned OK; otherwise it does nothing.
     */
    public void resumeBilling(){
        if(mBillingClientResponseCode== OK)
        {
            queryPurchases();
        }
    }

    /**
     * Reads the persisted flag that handlePurchase sets after scheduling a consume or
     * acknowledgement; returns false when it was never set.
     */
    public boolean getisAnyPurchaseMade()
    {
        if(billingPreference.getBoolean("IsPurchased",false))
        {
            return true;
        }else
        {
            return false;
        }
    }


    /**
     * Consume the given purchase.
     * @param purchase An item being consumed
     */
    public void consumeAsync(final Purchase purchase) {
        // If we've already scheduled to consume this token - no action is needed
        if (mTokensToBeConsumed == null) {
            // The token is recorded before the request is sent, so a second call for the same
            // purchase returns early even if the first consume later fails.
            mTokensToBeConsumed = new HashSet<>();
        } else if (mTokensToBeConsumed.contains(purchase.getPurchaseToken())) {
            Log.i(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }
        mTokensToBeConsumed.add(purchase.getPurchaseToken());

        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                // Only an OK consume shows the success dialog and notifies the listener, passing
                // the purchase's product ID as the first argument; other codes produce no
                // callback.
                if (billingResult.getResponseCode() == OK) {
                    // Successfully consumed, so the listener is told about the consumed SKU
                    alert("Your Purchase is Successfull!");
                    mBillingUpdatesListener.onConsumeFinished(purchase.getSku(), billingResult.getResponseCode());
                }
            }
        };

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                mBillingClient.consumeAsync(consumeParams, onConsumeListener);
                Log.i(TAG, "ConsumeAsyn Called");
            }
        });
    }

    /**
     * Uses the same deduplication and the same token set as consumeAsync, so a token recorded by
     * either method is skipped by both.
     */
    public void acknowledgeAsync(final String purchaseToken) {
        // If we've already scheduled to acknowledge this token - no action is needed
        if (mTokensToBeConsumed == null) {
            mTokensToBeConsumed = new HashSet<>();
        } else if (mTokensToBeConsumed.contains(purchaseToken)) {
            Log.i(TAG, "Token was already scheduled to be acknowleged - skipping...");
            return;
        }
        mTokensToBeConsumed.add(purchaseToken);

        final AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener=  new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                Log.i(TAG,"Acknowleged Succesfully");
            }
        } ;
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchaseToken)
                                .build();
                // The success dialog appears when the request is sent, before any acknowledgement
                // result; the response listener only logs, whatever the code.
                alert("Your Purchase is Successfull!");
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                Log.i(TAG, "acknowledge Purchaase Called");
            }
        });
    }


    // Handle a new purchase
    private void handlePurchase(final Purchase purchase) {
        // Purchases that fail the signature check are neither granted nor added to mPurchases.
        if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
            Log.i(TAG, "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
            return;
        }

        Log.d(TAG, "Got a verified purchase: " + purchase);

        // Only PURCHASED items are consumed or acknowledged; PENDING ones are just logged and
        // still added to mPurchases.
        if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if(mapIsSkuConusmeable!=null)
            {
                // Consumable IDs are consumed so they can be bought again, registered
                // non-consumables are acknowledged, and unregistered IDs are logged without
                // setting the flag.
                if(mapIsSkuConusmeable.containsKey(purchase.getSku())&&mapIsSkuConusmeable.get(purchase.getSku())) {
                    // Grant entitlement to the user.
                    Log.i(TAG, "onhandlePurchase() PURCHASED");
                    consumeAsync(purchase);
                    billingEditor.putBoolean("IsPurchased",true);
                }else
                {
                    if(mapIsSkuConusmeable.containsKey(purchase.getSku()))
                    {
                        acknowledgeAsync(purchase.getPurchaseToken());
                        billingEditor.putBoolean("IsPurchased",true);
                    }else
                    {
                        Log.i(TAG, "onhandlePurchase() INVALID KEY ");
                    }
                }
            }
            // One commit covers either flag write; it runs for every PURCHASED item, even when
            // nothing was written.
            billingEditor.commit();
        }else if(purchase.getPurchaseState() == Purchase.PurchaseState.PENDING)
        {
            Log.i(TAG, "onhandlePurchase() PENDING");
        }
        // Added once verified, whatever its state.
        mPurchases.add(purchase);
    }


    /**
     * An IOException from verification counts as invalid, so the purchase is skipped.
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        try {
            // Uses the key last passed to setSkuDetails.
            return Security.verifyPurchase(BASE_64_ENCODED_PUBLIC_KEY, signedData, signature);
        } catch (IOException e) {
            Log.e(TAG, "Got an exception trying to validate a purchase: " + e);
        }
        return false;
    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // Any exception is only logged, so the listener gets no call for that batch.
        try{
            // An OK result with purchases handles each one, then reports the accumulated
            // mPurchases once. An OK result with null purchases falls through to the unknown-code
            // branch and its alert.
            if (billingResult.getResponseCode() == OK
                    && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
                mBillingUpdatesListener.onPurchasesUpdated(mPurchases);
            } else if (billingResult.getResponseCode() == USER_CANCELED) {
                mBillingUpdatesListener.PurchaseStatusFailed("user cancelled the purchase flow");
                Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
            } else {
                mBillingUpdatesListener.PurchaseStatusFailed("Got unknown resultCode");
                Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: " + billingResult.getResponseCode());
                alert("Purchase Failed");
            }
        }catch (Exception e)
        {
            Log.d(TAG,"onPurchasesUpdated()"+e);
        }
    }

    /**
     * Listener to the updates that happen when purchases list was updated or consumption of the
     * item was finished
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();
        /**
         * Receives the product ID right after launchBillingFlow is requested.
         */
        void PurchaseStarted(String message);
        /**
         * Receives a fixed message for cancellation or for any other failed update.
         */
        void PurchaseStatusFailed(String message);
        /**
         * Receives the whole mPurchases list after each successful batch.
         */
        void onPurchasesUpdated(List<Purchase> purchases);
        /**
         * The first argument carries the consumed purchase's product ID, and the second is always
         * OK because only successful consumes call it.
         */
        void onConsumeFinished(String token, @BillingResponseCode int result);
    }


}
