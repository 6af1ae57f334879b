// Stands in for androidx appcompat's AlertDialog: its Builder hands on to android.app.AlertDialog.
package androidx.appcompat.app;

import android.content.Context;
import android.view.View;

public class AlertDialog {

    private AlertDialog() {
    }

    public static class Builder {

        private final android.app.AlertDialog.Builder builder;

        public Builder(Context context, int themeResId) {
            builder = new android.app.AlertDialog.Builder(context, themeResId);
        }

        public Context getContext() {
            return builder.getContext();
        }

        public Builder setView(View view) {
            builder.setView(view);
            return this;
        }

        /**
         * Returns the platform android.app.AlertDialog, unlike appcompat, whose create returns its
         * own AlertDialog.
         */
        public android.app.AlertDialog create() {
            return builder.create();
        }
    }
}
