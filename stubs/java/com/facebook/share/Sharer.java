// Stand-in for com.facebook.share.Sharer (Facebook Android SDK).
package com.facebook.share;

/** Something that shares content. */
public interface Sharer {

    /** A successful share. */
    class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        @Override
        public String toString() {
            return "{Sharer.Result postId: " + postId + "}";
        }
    }
}
