// Stand-in for com.google.android.gms.common.api.Api (Google Play services).
package com.google.android.gms.common.api;

/** An API a GoogleApiClient connects to. */
public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
