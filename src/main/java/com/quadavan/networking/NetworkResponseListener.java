package com.quadavan.networking;

/**
 * Receives the result of a request run by NetworkClient: status 0 on success, else the HTTP code
 * (-1 when no response came); response is the body text, or a Bitmap for image requests.
 */
public interface NetworkResponseListener {

    /**
     * url carries the request's tag, else its file name, else its URL. Called on the network
     * thread.
     */
    void onResponse(int requestId, String url, int status, Object response, String error);
}
