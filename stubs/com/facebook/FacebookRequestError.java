// Stand-in for Facebook's SDK class FacebookRequestError: the error every Graph request answers with, since nothing is sent.
package com.facebook;

public final class FacebookRequestError {

    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return errorMessage;
    }
}
