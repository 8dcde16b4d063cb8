/*
 * Runs network requests one at a time, in arrival order. enqueue appends a request and its
 * listener to a static list that all callers share, then tries to start one. A request starts only
 * when none is in flight. Each completion hands the result to that caller's listener and then
 * starts the next request.
 */
package com.quadavan.apirequests;

import android.support.v4.util.Pair;

import com.quadavan.networking.NetworkClient;
import com.quadavan.networking.NetworkRequest;
import com.quadavan.networking.NetworkResponseListener;

import java.util.ArrayList;
import java.util.List;

public class RequestQueue2 {

    private static List<Pair<NetworkRequest,NetworkResponseListener>> pendingRequests = new ArrayList<>();
    private static boolean busy = false;

    public static void enqueue(final NetworkRequest request, final NetworkResponseListener listener) {
        pendingRequests.add(new Pair<>(request, listener));
        processNext();
    }

    private static void processNext() {
        //make request
        if (!busy && pendingRequests.size() > 0) {
            busy = true;
            Pair<NetworkRequest, NetworkResponseListener> pair = pendingRequests.remove(0);

            NetworkClient.execute(pair.first, new NetworkResponseListener() {
                @Override
                public void onResponse(int requestType, String response, int responseStatus, Object object, String errorMessage) {
                    pair.second.onResponse(requestType, response, responseStatus, object, errorMessage);
                    // Cleared only after the caller's listener returns, so a request enqueued from
                    // inside that listener waits in the list and is started by the following call.
                    busy = false;
                    processNext();
                }
            });

        }
    }
}
