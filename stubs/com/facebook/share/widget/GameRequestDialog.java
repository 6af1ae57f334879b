// Stand-in for Facebook's SDK class GameRequestDialog: the request is sent, as if the player pressed Send,
// to the Graph server that the setting igt.graph.url names (a stand-in on this machine), which answers
// with the request id and its recipients; without the setting nothing can be sent and the dialog reports
// a cancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.share.model.GameRequestContent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog {

    public static final class Result {

        private final String requestId;
        private final List<String> requestRecipients;

        Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }

    private volatile FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    /**
     * The callback is told later, on the main thread: success with the server's answer
     * {"request": id, "to": [ids]}, an error when the server refused, or a cancel without a server.
     */
    public void show(GameRequestContent content) {
        if (System.getProperty("igt.graph.url") == null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    FacebookCallback<Result> requestCallback = callback;
                    if (requestCallback != null) {
                        requestCallback.onCancel();
                    }
                }
            });
            return;
        }
        Bundle parameters = new Bundle();
        parameters.putString("data", content.getData());
        parameters.putString("message", content.getMessage());
        parameters.putString("title", content.getTitle());
        if (content.getRecipients() != null) {
            parameters.putString("to", android.text.TextUtils.join(",", content.getRecipients()));
        }
        if (content.getFilters() != null) {
            parameters.putString("filters", content.getFilters().name());
        }
        new GraphRequest(AccessToken.getCurrentAccessToken(), "me/apprequests", parameters, HttpMethod.POST,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        FacebookCallback<Result> requestCallback = callback;
                        if (requestCallback == null) {
                            return;
                        }
                        JSONObject answer = response.getJSONObject();
                        if (response.getError() != null || answer == null) {
                            requestCallback.onError(new FacebookException());
                            return;
                        }
                        List<String> recipients = new ArrayList<String>();
                        JSONArray to = answer.optJSONArray("to");
                        for (int i = 0; to != null && i < to.length(); i++) {
                            recipients.add(to.optString(i));
                        }
                        requestCallback.onSuccess(new Result(answer.optString("request", null), recipients));
                    }
                }).executeAsync();
    }
}
