// Stand-in for com.twitter.sdk.android.core.SessionManager (Twitter Kit).
package com.twitter.sdk.android.core;

/** Keeps the signed-in session. */
public class SessionManager<T> {

    /**
     * Held in memory only; Twitter Kit persists the active session across runs.
     */
    private T activeSession;

    public synchronized T getActiveSession() {
        return activeSession;
    }

    public synchronized void setActiveSession(T session) {
        activeSession = session;
    }
}
