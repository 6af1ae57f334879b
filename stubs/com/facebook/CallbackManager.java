// Stand-in for Facebook's SDK class CallbackManager: the stand-in starts no Facebook activity, so no activity result is its own.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private CallbackManager() {
    }

    /**
     * Returns false: the result never belongs to a Facebook log-in or dialog.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
