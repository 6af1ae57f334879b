// Stand-in for Facebook's SDK class ShareOpenGraphObject.
package com.facebook.share.model;

import android.os.Bundle;

public final class ShareOpenGraphObject {

    private final Bundle properties = new Bundle();

    private ShareOpenGraphObject() {
    }

    public static class Builder {

        private final ShareOpenGraphObject object = new ShareOpenGraphObject();

        public Builder putString(String key, String value) {
            object.properties.putString(key, value);
            return this;
        }

        /**
         * Returns this same object, unlike the SDK's new copy.
         */
        public ShareOpenGraphObject build() {
            return object;
        }
    }
}
