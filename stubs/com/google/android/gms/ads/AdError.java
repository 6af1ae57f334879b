// Stands in for Google Mobile Ads' AdError: an error with its message.
package com.google.android.gms.ads;

public class AdError {

    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    /**
     * An error with its code and the domain that raised it; the stand-in keeps the message.
     */
    public AdError(int code, String message, String domain) {
        this(message);
    }

    public String getMessage() {
        return message;
    }
}
