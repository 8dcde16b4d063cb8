// Stand-in for com.twitter.sdk.android.core.Result (Twitter Kit).
package com.twitter.sdk.android.core;

/** Data a successful Twitter call returns. */
public class Result<T> {
    /**
     * Twitter Kit's Result also carries the HTTP response; this one has data only.
     */
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
