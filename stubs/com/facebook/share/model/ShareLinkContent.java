// Stand-in for Facebook's SDK class ShareLinkContent.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {

    private Uri contentUrl;
    private ShareHashtag shareHashtag;

    private ShareLinkContent() {
    }

    public Uri getContentUrl() {
        return contentUrl;
    }

    public ShareHashtag getShareHashtag() {
        return shareHashtag;
    }

    public static class Builder {

        private final ShareLinkContent content = new ShareLinkContent();

        public Builder setContentUrl(Uri contentUrl) {
            content.contentUrl = contentUrl;
            return this;
        }

        public Builder setShareHashtag(ShareHashtag shareHashtag) {
            content.shareHashtag = shareHashtag;
            return this;
        }

        /**
         * Later setters still change the built object, whereas the SDK builds anew.
         */
        public ShareLinkContent build() {
            return content;
        }
    }
}
