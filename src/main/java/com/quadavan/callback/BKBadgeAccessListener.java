package com.quadavan.callback;

import java.util.HashMap;
import java.util.List;

/**
 * Listener that receives the stored badges.
 */
public interface BKBadgeAccessListener {

    void onBadgesAvailable(List<HashMap<String, Object>> badges);
}
