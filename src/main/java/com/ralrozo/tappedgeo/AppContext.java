/*
 * Keeps one process-wide holder for the first context given to getInstance(), which must be an
 * IGT_GameActivity because the constructor casts it; the static getters need getInstance() to have
 * run first.
 */
package com.ralrozo.tappedgeo;

import android.content.Context;

public class AppContext {
    private static AppContext instance;
    private final Context context;
    private final IGT_GameActivity activity;

    private AppContext(Context context) {
        this.context = context;
        this.activity = (IGT_GameActivity) context;
    }
    public static AppContext getInstance(Context context) {
        if (instance == null) {
            instance = new AppContext(context);
        }
        return instance;
    }

    public static Context getContext() {
        return instance.context;
    }

    public static IGT_GameActivity getActivity() {
        return instance.activity;
    }

    public static GameRenderer getRenderer() {
        return instance.activity.renderer;
    }
}
