// Stand-in for Facebook's SDK class ShareDialog: a link is posted, as if the player pressed Post, to the
// feed of the Graph server that the setting igt.graph.url names (a stand-in on this machine); without the
// setting nothing can be posted and the dialog reports a cancel.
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
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphContent;

public class ShareDialog {

    private volatile FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    /**
     * True: the stand-in dialog shows any content.
     */
    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    /**
     * Without a callback there is no one to tell; nothing is posted.
     */
    public static void show(Activity activity, ShareOpenGraphContent content) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    /**
     * The callback (also one registered right after this call) is told later, on the main thread:
     * success with the post id the server answered ({"id": ...}), an error when it refused, or a
     * cancel without a server.
     */
    public void show(ShareLinkContent content) {
        if (System.getProperty("igt.graph.url") == null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    FacebookCallback<Sharer.Result> shareCallback = callback;
                    if (shareCallback != null) {
                        shareCallback.onCancel();
                    }
                }
            });
            return;
        }
        Bundle parameters = new Bundle();
        parameters.putString("link", String.valueOf(content.getContentUrl()));
        if (content.getShareHashtag() != null) {
            parameters.putString("hashtag", content.getShareHashtag().getHashtag());
        }
        new GraphRequest(AccessToken.getCurrentAccessToken(), "me/feed", parameters, HttpMethod.POST,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        FacebookCallback<Sharer.Result> shareCallback = callback;
                        if (shareCallback == null) {
                            return;
                        }
                        if (response.getError() != null || response.getJSONObject() == null) {
                            shareCallback.onError(new FacebookException());
                        } else {
                            shareCallback.onSuccess(new Sharer.Result(response.getJSONObject().optString("id", null)));
                        }
                    }
                }).executeAsync();
    }
}
