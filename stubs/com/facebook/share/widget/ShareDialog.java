// Stand-in for Facebook's SDK class ShareDialog: nothing can be posted, so each dialog reports a cancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphContent;

public class ShareDialog {

    private volatile FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    /**
     * True: the stand-in dialog shows any content, and answers with a cancel.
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
     * The callback (also one registered right after this call) is told later, on the main thread,
     * that nothing was posted.
     */
    public void show(ShareLinkContent content) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                FacebookCallback<Sharer.Result> shareCallback = callback;
                if (shareCallback != null) {
                    shareCallback.onCancel();
                }
            }
        });
    }
}
