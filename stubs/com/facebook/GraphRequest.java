// Stand-in for Facebook's SDK class GraphRequest: the request goes to the Graph server that the setting
// igt.graph.url names (a stand-in on this machine, e.g. http://127.0.0.1:<port>/); without the setting
// nothing is sent and each request answers with an error.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    /**
     * The access token is dropped, so no request here carries it, where the SDK sends it as the
     * access_token parameter.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, null, HttpMethod.GET, callback);
    }

    public GraphResponse executeAndWait() {
        GraphResponse response = send(httpMethod, graphPath, parameters);
        if (callback != null) {
            callback.onCompleted(response);
        }
        return response;
    }

    /**
     * Sent on a thread of its own; the callback runs later on the main thread.
     */
    public void executeAsync() {
        // executeAsync returns nothing here, where the SDK returns a GraphRequestAsyncTask.
        new Thread(new Runnable() {
            public void run() {
                final GraphResponse response = send(httpMethod, graphPath, parameters);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        if (callback != null) {
                            callback.onCompleted(response);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The parameters go in the query, or in the form body of a POST. A reply other than 2xx, or
     * none, is an error response.
     */
    static GraphResponse send(HttpMethod method, String path, Bundle parameters) {
        String graphUrl = System.getProperty("igt.graph.url");
        if (graphUrl == null) {
            return new GraphResponse(new FacebookRequestError(method + " " + path + " not sent: no connection to Facebook"));
        }
        try {
            StringBuilder query = new StringBuilder();
            if (parameters != null) {
                for (String key : parameters.keySet()) {
                    query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8"))
                            .append('=').append(URLEncoder.encode(String.valueOf(parameters.get(key)), "UTF-8"));
                }
            }
            // No Graph API version goes before the path, unlike the SDK. A leading slash is
            // dropped and the path is appended as-is, so a path /me becomes me after the setting,
            // which must end in a slash.
            String address = graphUrl + (path.startsWith("/") ? path.substring(1) : path);
            if (method != HttpMethod.POST && query.length() > 0) {
                address += "?" + query;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setRequestMethod(method.name());
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (method == HttpMethod.POST) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(query.toString().getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            InputStream in = status < 300 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            connection.disconnect();
            if (status >= 300) {
                return new GraphResponse(new FacebookRequestError(method + " " + path + ": HTTP " + status + " " + body.toString("UTF-8")));
            }
            return new GraphResponse(body.toString("UTF-8"));
        } catch (IOException e) {
            return new GraphResponse(new FacebookRequestError(method + " " + path + ": " + e));
        }
    }
}
