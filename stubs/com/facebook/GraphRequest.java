// Stand-in for Facebook's SDK class GraphRequest: there is no network to Facebook, so each request answers with an error.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.graphPath = graphPath;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, null, HttpMethod.GET, callback);
    }

    public GraphResponse executeAndWait() {
        GraphResponse response = new GraphResponse(
            new FacebookRequestError(httpMethod + " " + graphPath + " not sent: no connection to Facebook"));
        if (callback != null) {
            callback.onCompleted(response);
        }
        return response;
    }

    /**
     * The callback runs later on the main thread.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                executeAndWait();
            }
        });
    }
}
