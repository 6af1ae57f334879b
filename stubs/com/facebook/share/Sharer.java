// Stand-in for Facebook's SDK interface Sharer.
package com.facebook.share;

public interface Sharer {

    /**
     * A post made; the stand-in posts nothing, so none is ever made.
     */
    final class Result {
        private Result() {
        }
    }
}
