package com.quadavan.callback;

import java.util.HashMap;
import java.util.List;

/**
 * Listener that receives the messages listed in the inbox.
 */
public interface BKInboxAccessListener {

    void onMessagesAvailable(List<HashMap<String, Object>> messages);
}
