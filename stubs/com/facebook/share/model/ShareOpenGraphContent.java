// Stand-in for Facebook's SDK class ShareOpenGraphContent.
package com.facebook.share.model;

public final class ShareOpenGraphContent {

    private String previewPropertyName;
    private ShareOpenGraphAction action;

    private ShareOpenGraphContent() {
    }

    public static class Builder {

        private final ShareOpenGraphContent content = new ShareOpenGraphContent();

        public Builder setPreviewPropertyName(String previewPropertyName) {
            content.previewPropertyName = previewPropertyName;
            return this;
        }

        public Builder setAction(ShareOpenGraphAction action) {
            content.action = action;
            return this;
        }

        /**
         * Later setters still change this content; the SDK's build makes a new one.
         */
        public ShareOpenGraphContent build() {
            return content;
        }
    }
}
