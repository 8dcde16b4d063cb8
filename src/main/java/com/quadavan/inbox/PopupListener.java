package com.quadavan.inbox;

/**
 * Receives the choice made in the popup listing the activities of an inbox message.
 */
public interface PopupListener {
    /**
     * position indexes the activities listed by PopupAdapter.
     */
    void onItemClick(int position);

    void onDismiss();
}
