// Stand-in for Facebook's SDK class ShareHashtag.
package com.facebook.share.model;

public final class ShareHashtag {

    private String hashtag;

    private ShareHashtag() {
    }

    public String getHashtag() {
        return hashtag;
    }

    public static class Builder {

        private final ShareHashtag shareHashtag = new ShareHashtag();

        public Builder setHashtag(String hashtag) {
            shareHashtag.hashtag = hashtag;
            return this;
        }

        /**
         * Returns this same object; the SDK's build makes a copy.
         */
        public ShareHashtag build() {
            return shareHashtag;
        }
    }
}
