// Stand-in for Facebook's SDK class GameRequestContent.
package com.facebook.share.model;

import java.util.List;

public final class GameRequestContent {

    public enum Filters {
        APP_NON_USERS
    }

    private String data;
    private Filters filters;
    private String message;
    private String title;
    private List<String> recipients;

    private GameRequestContent() {
    }

    public String getData() {
        return data;
    }

    public Filters getFilters() {
        return filters;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getRecipients() {
        return recipients;
    }

    public static class Builder {

        private final GameRequestContent content = new GameRequestContent();

        public Builder setData(String data) {
            content.data = data;
            return this;
        }

        public Builder setFilters(Filters filters) {
            content.filters = filters;
            return this;
        }

        public Builder setMessage(String message) {
            content.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            content.title = title;
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            content.recipients = recipients;
            return this;
        }

        /**
         * Returns this builder's one object, so later setter calls still change content already
         * built; the SDK's build makes a new object.
         */
        public GameRequestContent build() {
            return content;
        }
    }
}
