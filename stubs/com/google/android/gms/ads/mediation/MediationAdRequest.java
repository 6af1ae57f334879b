// Stands in for Google Mobile Ads' MediationAdRequest: the request handed to a custom event.
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
}
