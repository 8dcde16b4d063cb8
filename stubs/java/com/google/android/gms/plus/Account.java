// Stand-in for com.google.android.gms.plus.Account (Google Play services).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

/** The signed-in Google account. */
public class Account {

    Account() {
    }

    public String getAccountName(GoogleApiClient client) {
        return client.isConnected() ? Plus.getAccountName() : null;
    }
}
