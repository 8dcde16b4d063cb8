/*
 * Links one banner pager view to its activity type and the tags it is filed under, so AdManager
 * can pick views by type and tag and remove them by view identity.
 */
package com.quadavan.activity.ads.pojos;

import com.quadavan.activity.ads.BKBannerPagerView;
import com.quadavan.activitymanager.BKActivityTypes;

import java.util.ArrayList;

public class AdViewEntry {

    private BKBannerPagerView view;
    /**
     * Must be non-null when AdManager scans entries, as it calls contains on it.
     */
    private ArrayList<String> tags;
    private BKActivityTypes type;
    private String key;

    public BKBannerPagerView getView() {
        return view;
    }

    public void setView(BKBannerPagerView view) {
        this.view = view;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public BKActivityTypes getType() {
        return type;
    }

    public void setType(BKActivityTypes type) {
        this.type = type;
    }
}
