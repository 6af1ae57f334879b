// Stands in for Play Billing's AcknowledgePurchaseResponseListener: told how an acknowledge went.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
