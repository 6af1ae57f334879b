// Stands in for Google Mobile Ads' AdError: an error with its message.
package com.google.android.gms.ads;

public class AdError {

    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    /**
     * The message, under the short name the callers use.
     */
    public String b() {
        return message;
    }
}
