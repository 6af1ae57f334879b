// Stand-in for Facebook's SDK class AccessToken: a local token, held only after a log-in through LoginManager.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {

    private static volatile AccessToken currentAccessToken;

    private final Set<String> permissions;

    public AccessToken(Collection<String> permissions) {
        this.permissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
    }

    /**
     * Null until the game logs in through LoginManager, and again after logOut.
     */
    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * Tells the started trackers on the main thread afterwards, as the SDK's broadcast does.
     */
    public static void setCurrentAccessToken(final AccessToken accessToken) {
        final AccessToken oldAccessToken = currentAccessToken;
        currentAccessToken = accessToken;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                AccessTokenTracker.notifyTrackers(oldAccessToken, accessToken);
            }
        });
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
