// Stand-in for Facebook's SDK class LoginManager: a log-in makes a local AccessToken with the permissions asked, no account is reached.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {

    private static LoginManager instance;

    private volatile FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * The last callback registered gets the result of every later log-in.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * Later, on the main thread (as the SDK's log-in screen returns): the permissions asked join
     * those of the current token, the new token becomes current and the callback succeeds.
     */
    private void logIn(Collection<String> permissions) {
        final Set<String> granted = new HashSet<String>(permissions);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
                if (currentAccessToken != null) {
                    granted.addAll(currentAccessToken.getPermissions());
                }
                AccessToken.setCurrentAccessToken(new AccessToken(granted));
                FacebookCallback<LoginResult> loginCallback = callback;
                if (loginCallback != null) {
                    loginCallback.onSuccess(new LoginResult());
                }
            }
        });
    }
}
