// Stand-in for Facebook's SDK interface Sharer.
package com.facebook.share;

public interface Sharer {

    /**
     * A post made, with the id the Graph server gave it.
     */
    final class Result {

        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
