package com.quadavan.inbox;

import com.quadavan.inbox.pojos.InboxSection;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receives the inbox contents and the state changes of the inbox screen.
 */
public interface InboxListener {
    void onInboxError(String message);

    void onInboxRefreshed();

    /**
     * BKInboxActivity treats status as loading and shows its progress bar while it is true.
     */
    void onInboxStatusChanged(boolean status);

    /**
     * sections holds the group keys in display order; inboxListBySection maps each key to its
     * messages.
     */
    void onInboxLoaded(boolean empty, ArrayList<InboxSection> inboxList, ArrayList<String> sections,
            HashMap<String, ArrayList<InboxSection>> inboxListBySection);

    /** An activity picked from the inbox is being opened (true) or will not be opened (false). */
    default void onActivityLaunching(boolean launching) {
    }

    /** An activity picked from the inbox has been started. */
    default void onActivityLaunched() {
    }
}
